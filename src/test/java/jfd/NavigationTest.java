/*
 * Exercises cursor movement, opening entries, the pager, sort orders and marking in the main
 * panel. Tests create files under top, reread the listing with "r" or with start, press keys, and
 * compare mng's index, page, current directory or list. pagerEnds polls the output panel until it
 * waits for input and stores that panel in out for later assertions.
 */
package jfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

public class NavigationTest extends JfdCase {
    OutputPanel out;

    /**
     * Presses one key with the given modifiers on the panel and checks the resulting cursor index.
     */
    void at(int code, int mods, int idx) throws Exception {
        press(panel, code, mods);
        assertEquals(idx, mng.getIndex());
    }

    @Test
    public void keysWheelAndMouseMoveTheCursor() throws Exception {
        start();
        // names a third of the grid wide give two or three columns and several pages
        String fmt = "%0" + (panel.ncol / 3 - 2) + "d";
        for (int i = 0; i < 100; i++) {
            new File(top, String.format(fmt, i)).createNewFile();
        }
        type(panel, "r");
        paint();
        // pageCol is the number of columns and pageNum the number of entries per page. maxPage is
        // ceil(size / pg), written as (last + pg) / pg; for example, 101 entries with pg = 40
        // gives (100 + 40) / 40 = 3.
        int col = mng.pageCol, pg = mng.pageNum, last = mng.fileList.size() - 1;
        assertTrue(col > 1 && mng.maxPage == (last + pg) / pg && mng.maxPage > 1);
        int c = InputEvent.CTRL_DOWN_MASK;
        at(KeyEvent.VK_END, 0, last);
        assertEquals(mng.maxPage - 1, mng.page);
        at(KeyEvent.VK_HOME, 0, 0);
        // Right and Ctrl+L step one entry forward, Left and Ctrl+K step back, Down and Ctrl+P move
        // by col entries, and Up and Ctrl+O move back by col.
        at(KeyEvent.VK_RIGHT, 0, 1);
        at(KeyEvent.VK_L, c, 2);
        at(KeyEvent.VK_K, c, 1);
        at(KeyEvent.VK_LEFT, 0, 0);
        at(KeyEvent.VK_DOWN, 0, col);
        at(KeyEvent.VK_P, c, 2 * col);
        at(KeyEvent.VK_O, c, col);
        at(KeyEvent.VK_UP, 0, 0);
        // Ctrl+F moves ten entries and Ctrl+B returns to 0; Page Down and the "f" key both move to
        // index pg, the first entry of page 1.
        at(KeyEvent.VK_F, c, 10);
        at(KeyEvent.VK_B, c, 0);
        at(KeyEvent.VK_PAGE_DOWN, 0, pg);
        assertEquals(1, mng.page);
        at(KeyEvent.VK_PAGE_UP, 0, 0);
        type(panel, "f");
        assertEquals(pg, mng.getIndex());
        type(panel, "b");
        at(KeyEvent.VK_Z, c, last);
        at(KeyEvent.VK_A, c, 0);
        // Starting from index 0, the three wheel notches (plain, with Shift, then reversed with
        // Ctrl) add up to index 1 + pg - col.
        wheel(panel, 1, 0);
        wheel(panel, 1, InputEvent.SHIFT_DOWN_MASK);
        wheel(panel, -1, c);
        assertEquals(1 + pg - col, mng.getIndex());
        // A mouse press inside a cell moves the cursor to that cell's index without opening the
        // entry.
        mouse(panel, java.awt.event.MouseEvent.MOUSE_PRESSED, cellX(4), cellY(4), 1, 1);
        assertEquals(4, mng.getIndex());
    }

    @Test
    public void enterBackSpaceAndDoubleClickOpen() throws Exception {
        start("a/", "b/", "f.txt=hi");
        // The list is "../", a/, b/, f.txt, so two steps right reach b/ and Enter opens it.
        press(panel, KeyEvent.VK_RIGHT);
        press(panel, KeyEvent.VK_RIGHT);
        type(panel, "\n");
        assertEquals(new File(top, "b").getCanonicalFile(), mng.cur);
        // Backspace returns to the parent and leaves the cursor on the directory just left.
        press(panel, KeyEvent.VK_BACK_SPACE);
        paint();
        assertEquals(top.getCanonicalFile(), mng.cur);
        assertEquals("b/", cursor());
        click(panel, cellX(1), cellY(1), 2);
        assertEquals(new File(top, "a").getCanonicalFile(), mng.cur);
        paint();
        // Double-clicking "../" in cell 0 goes back up with the cursor on a/; double-clicking the
        // file in cell 3 opens it in the pager.
        click(panel, cellX(0), cellY(0), 2);
        paint();
        assertEquals("a/", cursor());
        click(panel, cellX(3), cellY(3), 2);
        pagerEnds(false);
        assertTrue(out.text.getText().contains("hi"));
    }

    /** Waits for the pager to stop at a page, or at the end when atEnd. */
    void pagerEnds(final boolean atEnd) throws Exception {
        out = Util.output;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A page break sets pagerWaitMode and the end of the text sets waitMode, so with
                // atEnd true only the end of the text stops the wait.
                return out.waitMode || out.pagerWaitMode && !atEnd;
            }
        });
        assertTrue(out.isVisible());
    }

    @Test
    public void pagerTurnsPagesAndQuits() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            sb.append("line").append(i).append('\n');
        }
        start("p.txt=" + sb);
        press(panel, KeyEvent.VK_RIGHT);
        type(panel, "\n");
        pagerEnds(false);
        assertEquals(OutputPanel.PAGER_CONTINUE, out.intext.getText());
        // A page shows nrow - 1 lines; with nrow = 25 it holds line0 to line23, and line24 is not
        // shown yet.
        int rows = panel.nrow - 1;
        assertTrue(out.text.getText().contains("line" + (rows - 1) + "\n"));
        assertFalse(out.text.getText().contains("line" + rows + "\n"));
        type(out.intext, "x");
        pagerEnds(true);
        assertTrue(out.text.getText().endsWith("line59\n"));
        assertEquals(OutputPanel.HIT_KEY, out.intext.getText());
        type(out.intext, " ");
        assertTrue(panel.isVisible());
        type(panel, "\n");
        pagerEnds(false);
        type(out.intext, "q");
        assertTrue(panel.isVisible());
        assertTrue(out.pagerEnd);
    }

    @Test
    public void detailsRedrawAndSortOrders() throws Exception {
        start("a.txt=1", "b.txt=333", "c.txt=22");
        // The timestamps make b.txt the oldest and a.txt the newest, so a time sort puts b, c, a
        // in order; "../" stays first in every order.
        new File(top, "b.txt").setLastModified(1000000000000L);
        new File(top, "c.txt").setLastModified(1000000001000L);
        new File(top, "a.txt").setLastModified(1000000002000L);
        type(panel, ".");
        assertEquals(Arrays.asList("../", "b.txt", "c.txt", "a.txt"), mng.fileList);
        // "*" reverses the time order, and the last footer line then ends with "(time dsc)";
        // pressing "." restores the ascending order and ".*" restores the name order.
        type(panel, "*");
        assertEquals(Arrays.asList("../", "a.txt", "c.txt", "b.txt"), mng.fileList);
        paint();
        assertTrue(panel.footers.get(panel.footers.size() - 1).endsWith("(time dsc)"));
        type(panel, ".");
        assertEquals(Arrays.asList("../", "b.txt", "c.txt", "a.txt"), mng.fileList);
        type(panel, ".*");
        assertEquals(Arrays.asList("../", "a.txt", "b.txt", "c.txt"), mng.fileList);
        type(panel, "q");
        // "q" switches to detail rows, which hold the name, the size and the last-modified time.
        assertEquals("a.txt 1 " + Util.getLastTime(new File(top, "a.txt")), mng.getDetail(1));
        new File(top, "d.txt").createNewFile();
        type(panel, "r");
        assertEquals("d.txt", mng.fileList.get(4));
        // Once top and its files are deleted, rereading leaves only the "../" entry.
        for (File f : top.listFiles()) {
            f.delete();
        }
        top.delete();
        type(panel, "r");
        assertEquals(Arrays.asList("../"), mng.fileList);
    }

    @Test
    public void spaceAndHMarkFiles() throws Exception {
        start("a.txt", "b c.txt", "d ");
        // Space on "../" marks nothing, space on a.txt marks only that file, and a second space
        // unmarks it.
        type(panel, " ");
        assertTrue(mng.selected.isEmpty());
        press(panel, KeyEvent.VK_RIGHT);
        type(panel, " ");
        assertTrue(mng.isSelected("a.txt") && !mng.isSelected("b c.txt"));
        type(panel, " ");
        assertTrue(mng.selected.isEmpty());
        // "h" marks every file, including names with spaces; isSelected and isDirectory also
        // accept detail rows, and "../" in row 0 is reported as a directory.
        type(panel, "h");
        assertTrue(mng.isSelected("a.txt") && mng.isSelected("b c.txt") && !mng.isDirectory("b c.txt"));
        type(panel, "q");
        String row = mng.getDetail(2);
        assertTrue(mng.isSelected(row) && !mng.isDirectory(row) && mng.isDirectory(mng.getDetail(0)));
        row = mng.getDetail(3);
        assertTrue(mng.isSelected(row) && !mng.isDirectory(row));
        type(panel, "h");
        assertTrue(mng.selected.isEmpty());
    }
}
