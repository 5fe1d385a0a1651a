/*
 * Checks the command menu that is read from fdcmd.txt in home. Picking an entry fills the command
 * prompt with its text after placeholder substitution. The menu cursor wraps at both ends, Ctrl+W
 * edits and saves an entry, and MenuMap reads and writes the file. cmds must run before start or
 * MenuMap.initialize, so that the file exists when it is read.
 */
package jfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MenuTest extends JfdCase {
    /**
     * These field initializers run when JUnit builds the test object, before start, so they hold
     * whatever the CmdManager statics held at that moment.
     */
    MenuPanel menu = CmdManager.menuPanel;
    ComInPanel cp = CmdManager.cominPanel;

    void cmds(String text) throws Exception {
        home.mkdirs();
        Files.write(new File(home, "fdcmd.txt").toPath(), text.getBytes());
    }

    @Test
    public void pickedCommandGoesFilledToTheExecPrompt() throws Exception {
        // With a.txt and b.txt marked, entry b's "%0 %1" becomes the two marked names. Typing "1"
        // in the menu picks nothing and the menu stays showing, even though the file contains a
        // "1:" line.
        cmds("a:cat %s\nb:cp %0 %1\n1:not a key\n");
        start("a.txt", "b.txt");
        mark(1, 2);
        type(panel, "0");
        type(menu, "1");
        assertTrue(menu.isShowing());
        type(menu, "b");
        assertEquals("cp a.txt b.txt", cp.getValue());
        press(cp.txt, KeyEvent.VK_ESCAPE);
        type(panel, "0");
        press(menu, KeyEvent.VK_DOWN);
        press(menu, KeyEvent.VK_UP);
        // Down then Up returns to entry a; with two names marked, "cat %s" becomes "cat  a.txt
        // b.txt", with two spaces after cat.
        type(menu, "\n");
        assertEquals("cat  a.txt b.txt", cp.getValue());
        press(cp.txt, KeyEvent.VK_ESCAPE);
        type(panel, "0");
        press(menu, KeyEvent.VK_ESCAPE);
        assertNull(menu.getParent());
        type(panel, "0");
        // A click on the second-to-last column of the first row closes the menu without opening
        // the command prompt.
        click(menu, (menu.ncol - 2) * menu.fw + 1, 1, 1);
        assertNull(menu.getParent());
        assertNull(cp.getParent());
    }

    @Test
    public void doubleClickOnTheRightColumn() throws Exception {
        cmds("a:echo left\nn:echo right\n");
        start("x.txt");
        type(panel, "0");
        // x = (bodyHalf + 3) * fw falls in the right-hand half of the menu, so a double click
        // there at one and a half font heights picks entry n rather than a.
        click(menu, (menu.bodyHalf + 3) * menu.fw, menu.fh * 3 / 2, 2);
        assertEquals("echo right", cp.getValue());
    }

    @Test
    public void ctrlWEditsAndSavesTheEntry() throws Exception {
        start("x.txt");
        type(panel, "0");
        press(menu, KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
        type(menu.txt, " -q\n");
        // With no fdcmd.txt written, entry a holds the default "ant clean;ant jar". Ctrl+W edits
        // it, " -q" is appended, and Enter saves the file while the menu stays open.
        assertEquals("a:ant clean;ant jar -q", read(new File(home, "fdcmd.txt")).split("\n")[0]);
        assertTrue(menu.isShowing());
    }

    @Test
    public void mappingFillsCursorNameOrLeavesTheTemplate() throws Exception {
        start("a.txt");
        // Before the cursor moves the template comes back unchanged; after go(1) puts the cursor
        // on a.txt with nothing marked, %s, %0 and %9 each become that name.
        assertEquals("cat %s %0", CmdManager.mappingString("cat %s %0"));
        go(1);
        assertEquals("cat a.txt a.txt a.txt", CmdManager.mappingString("cat %s %0 %9"));
    }

    @Test
    public void movingPastEitherEndWraps() throws Exception {
        start();
        type(panel, "0");
        press(menu, KeyEvent.VK_UP);
        // The menu has 26 slots, 0 to 25: Up from 0 and Left from 0 both wrap to 25, and Down or
        // Right from 25 wraps to 0.
        assertEquals(25, menu.idx);
        press(menu, KeyEvent.VK_DOWN);
        assertEquals(0, menu.idx);
        press(menu, KeyEvent.VK_LEFT);
        assertEquals(25, menu.idx);
        press(menu, KeyEvent.VK_RIGHT);
        assertEquals(0, menu.idx);
        press(menu, KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK);
        // Two Ctrl+K presses starting from 0 land on 12, and Ctrl+L from there lands on 25.
        press(menu, KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK);
        assertEquals(12, menu.idx);
        press(menu, KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK);
        assertEquals(25, menu.idx);
    }

    @Test
    public void readingSkipsShortLinesAndSavingWritesWhatReadingTakes() throws Exception {
        // "x", the blank line and "c:" fill no slot, "b:ls" fills slot 1, and slot 0 keeps its
        // default command.
        cmds("b:ls\nx\n\nc:\n");
        Util.FD_HOME = home.getPath();
        MenuMap.initialize();
        assertEquals("ant clean;ant jar", MenuMap.getValue(0));
        assertEquals("ls", MenuMap.getValue(1));
        // The padded value comes back trimmed after saving and rereading, and the saved file holds
        // 27 line breaks, counted as the split length minus one.
        MenuMap.put(25, " date ");
        MenuMap.save();
        MenuMap.initialize();
        assertEquals("date", MenuMap.getValue(25));
        assertEquals(27, read(new File(home, "fdcmd.txt")).split("\n", -1).length - 1);
    }
}
