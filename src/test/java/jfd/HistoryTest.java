/*
 * Tests the push stack (keys p, o, l), the folder history (k) and the command history. Some tests
 * use the shared list panel CmdManager.histList, others call HistoryList and Histories directly.
 * Saving with Ctrl+W and reading back with Ctrl+R go through files in HOME.
 */
package jfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.RepaintManager;

import org.junit.Test;

public class HistoryTest extends JfdCase {
    ListPanel list = CmdManager.histList;

    String path(String name) throws Exception {
        // Entries in the histories take FileUtil.getPath's form, so expected values are built the
        // same way.
        return FileUtil.getPath(new File(top, name));
    }

    @Test
    public void pushPopAndPickFromTheLists() throws Exception {
        start("s1/", "s2/");
        type(panel, "p");
        idle();
        go(1);
        type(panel, "\n");
        type(panel, "p");
        idle();
        press(panel, KeyEvent.VK_BACK_SPACE);
        go(2);
        type(panel, "\n");
        // o goes to s1 and then to TOP, yet l still lists both, so popping moves through the list
        // without removing entries.
        type(panel, "o");
        waitCur(new File(top, "s1"));
        type(panel, "o");
        waitCur(top);
        type(panel, "l");
        assertEquals(Arrays.asList(path(""), path("s1")), list.list);
        press(list, KeyEvent.VK_DOWN);
        type(list, "\n");
        waitCur(new File(top, "s1"));
        // k lists every visited folder, oldest first. Ctrl+R removes the line under the caret,
        // which here is TOP.
        type(panel, "k");
        assertEquals(Arrays.asList(path(""), path("s1"), path("s2")), list.list);
        press(list, KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
        assertEquals(Arrays.asList(path("s1"), path("s2")), Histories.directory.list);
        // A double click two and a half rows down picks s2.
        click(list, list.fw * 2, list.fh * 5 / 2, 2);
        waitCur(new File(top, "s2"));
        type(panel, "k");
        press(list, KeyEvent.VK_ESCAPE);
        assertNull(list.getParent());
        // deleting the last entry keeps the caret, the window and the pops on entries
        type(panel, "l");
        press(list, KeyEvent.VK_END);
        press(list, KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
        assertEquals(path(""), list.getLine(list.idx).trim());
        press(list, KeyEvent.VK_END);
        assertEquals(path(""), list.getLine(0).trim());
        final boolean[] dirty = new boolean[1];
        // After the dirty region is wiped, one wheel notch must leave part of the list marked for
        // repaint.
        edt(new Runnable() {
            public void run() {
                RepaintManager rm = RepaintManager.currentManager(list);
                rm.markCompletelyClean(list);
                list.dispatchEvent(new MouseWheelEvent(list, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
                        MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
                dirty[0] = !rm.getDirtyRegion(list).isEmpty();
            }
        });
        assertTrue(dirty[0]);
        press(list, KeyEvent.VK_ESCAPE);
        type(panel, "o");
        waitCur(top);
        // Fifty extra entries overflow the window. Deleting the last one checks that the caret
        // moves to /x48 and that /x48 sits on the bottom body row rather than above a blank line.
        for (int i = 0; i < 50; i++) {
            Histories.pushed.push("/x" + i);
        }
        type(panel, "l");
        press(list, KeyEvent.VK_END);
        press(list, KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
        assertEquals("/x48", list.getLine(list.idx).trim());
        assertEquals("/x48", list.getLine(list.bodyRows - 1).trim());
    }

    @Test
    public void ctrlWSavesAndCtrlRReadsTheHistories() throws Exception {
        start("a.txt");
        Histories.command.add("ls -l");
        type(panel, "p");
        idle();
        press(panel, KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
        idle();
        String p = path("");
        // Ctrl+W writes fdhist.txt with one "cmd:", "dir:" or "psh:" line per entry, and writes
        // fdcmd.txt, whose first line the test fixes.
        assertEquals("cmd:ls -l\ndir:" + p + "\npsh:" + p + "\n", read(new File(home, "fdhist.txt")));
        assertEquals("a:ant clean;ant jar", read(new File(home, "fdcmd.txt")).split("\n")[0]);
        Histories.command.clear();
        Histories.directory.clear();
        Histories.pushed.clear();
        press(panel, KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
        idle();
        assertEquals(Arrays.asList("ls -l"), Histories.command.list);
        assertEquals(Arrays.asList(p), Histories.directory.list);
        assertEquals(Arrays.asList(p), Histories.pushed.list);
    }

    @Test
    public void readingSkipsUnknownLines() throws Exception {
        home.mkdirs();
        // An unknown prefix, a line without a colon and an empty line are all skipped.
        Files.write(new File(home, "fdhist.txt").toPath(), "cmd:ls\nxyz:1\ncmd\n\npsh:/a\n".getBytes());
        // No panel is started here, so HOME is set by hand before reading.
        Util.FD_HOME = home.getPath();
        Histories.read();
        assertEquals(Arrays.asList("ls"), Histories.command.list);
        assertEquals(Arrays.asList("/a"), Histories.pushed.list);
        assertEquals(0, Histories.directory.list.size());
    }

    @Test
    public void historyListWrapsKeepsOneOfEachAndPops() {
        HistoryList h = new HistoryList();
        assertEquals("", h.pop());
        h.push("a");
        h.push("b");
        h.push("c");
        // After pushing a, b and c the current entry is c; next wraps to a and prev wraps back to
        // c. Pushing a again keeps the list as a, b, c. pop returns a and moves back to c, and
        // removing c leaves a current.
        h.next();
        assertEquals("a", h.cur());
        h.prev();
        assertEquals("c", h.cur());
        h.push("a");
        assertEquals(Arrays.asList("a", "b", "c"), h.list);
        assertEquals("a", h.pop());
        assertEquals("c", h.cur());
        h.remove("c");
        assertEquals("a", h.cur());
    }

    @Test
    public void listMovesPastEitherEndWrap() throws Exception {
        start("s1/", "s2/");
        go(1);
        type(panel, "\n");
        press(panel, KeyEvent.VK_BACK_SPACE);
        type(panel, "k");
        // Up and Ctrl+P step across the ends of the two-line list, while End and Ctrl+A reach its
        // last and first lines.
        press(list, KeyEvent.VK_UP);
        assertEquals(path("s1"), list.getLine(list.idx).trim());
        press(list, KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK);
        assertEquals(path(""), list.getLine(list.idx).trim());
        press(list, KeyEvent.VK_END);
        assertEquals(path("s1"), list.getLine(list.idx).trim());
        press(list, KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
        assertEquals(path(""), list.getLine(list.idx).trim());
    }
}
