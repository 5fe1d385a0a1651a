/*
 * Runs shell commands through the exec prompt (key 2) and tests the prompt's own editing keys,
 * using synthetic events from JfdCase. A command's output and stdin go through the OutputPanel in
 * Util.output. The tests poll static state in Functions and OutputPanel to learn when a command
 * has started or ended. Histories.command is both seeded and checked.
 */
package jfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.Test;

public class ExecTest extends JfdCase {
    ComInPanel cp = CmdManager.cominPanel;
    OutputPanel out;

    /**
     * For done false, polls until OutputPanel has an input stream for the command. For done true,
     * polls until no process is left and the output panel is waiting for a key. Util.output is
     * read afresh on each call.
     */
    void waitOut(final boolean done) throws Exception {
        out = Util.output;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done ? Functions.currentProc == null && out.waitMode : OutputPanel.cmdOutputStream != null;
            }
        });
    }

    @Test
    public void execRunsTheLineInTheFolderWithTypedInput() throws Exception {
        start("a.txt", "b.txt", "c.txt");
        // Marking entries 1 and 3 (a.txt and c.txt) makes the exec prompt open with " a.txt
        // c.txt". The typed command lands ahead of those names, as the history entry checked below
        // shows.
        mark(1, 3);
        type(panel, "2");
        assertEquals(" a.txt c.txt", cp.getValue());
        prompt("read x; echo got $x; ls");
        waitOut(false);
        // The typed line reaches the running process's stdin, which is what the shell's read is
        // waiting on.
        type(out.text, "hi\n");
        waitOut(true);
        assertTrue(out.text.getText().endsWith("got hi\na.txt\nc.txt\n"));
        assertEquals(OutputPanel.HIT_KEY, out.intext.getText());
        type(out.intext, " ");
        assertTrue(panel.isVisible());
        assertEquals("read x; echo got $x; ls a.txt c.txt", Histories.command.list.get(0));
    }

    @Test
    public void ctrlCKillsTheCommand() throws Exception {
        start("a.txt");
        command("2", "while :; do echo x; sleep 0.1; done");
        waitOut(false);
        // The loop never ends on its own, so only Ctrl+C in the output area stops it; afterwards
        // no process is left and the status is false.
        press(out.text, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        waitOut(true);
        assertNull(Functions.currentProc);
        assertFalse(Functions.cmdStatus);
    }

    @Test
    public void builtinsSetAPropertyAndGoToAnAbsoluteFolder() throws Exception {
        start("sub/", "a.txt");
        command("2", "setProperty pager.enc=EUC-JP");
        assertEquals("EUC-JP", Util.getProperty("pager.enc"));
        command("2", "chdir " + new File(top, "sub").getAbsolutePath());
        assertEquals(new File(top, "sub").getCanonicalFile(), mng.cur);
        assertTrue(panel.isVisible());
    }

    @Test
    public void promptWalksSearchesAndDropsHistory() throws Exception {
        start();
        for (String c : new String[] { "echo one", "echo two", "ls" }) {
            Histories.command.add(c);
        }
        type(panel, "2");
        // Up walks back from the newest entry, first to "ls" and then to "echo two"; Down steps
        // forward again.
        press(cp.txt, KeyEvent.VK_UP);
        press(cp.txt, KeyEvent.VK_UP);
        assertEquals("echo two", cp.getValue());
        press(cp.txt, KeyEvent.VK_DOWN);
        assertEquals("ls", cp.getValue());
        press(cp.txt, KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
        assertEquals(Arrays.asList("echo one", "echo two"), Histories.command.list);
        press(cp.txt, KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
        type(cp.txt, "echo");
        // Ctrl+S lists the entries matching "echo", and one Down then Enter puts "echo two" in the
        // prompt.
        press(cp.txt, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        press(cp.txt, KeyEvent.VK_DOWN);
        press(cp.txt, KeyEvent.VK_ENTER);
        assertEquals("echo two", cp.getValue());
        // After Ctrl+Z the next typed char goes at the end of the text.
        press(cp.txt, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        type(cp.txt, "!");
        assertEquals("echo two!", cp.getValue());
        assertTrue(cp.isShowing());
    }

    @Test
    public void cdIsRelativeToTheShownFolder() throws Exception {
        start("many/");
        // Right moves the cursor from "../" to many/ and Enter opens it, so "cd .." must resolve
        // against that folder to land back in TOP.
        press(panel, KeyEvent.VK_RIGHT);
        type(panel, "\n");
        command("2", "cd ..");
        assertEquals(top.getCanonicalFile(), mng.cur);
    }

    @Test
    public void enterAndTabInThePromptDoNotReachTheList() throws Exception {
        start("sub/");
        type(panel, "9");
        type(cp.txt, "sub");
        // The key goes through the system event queue, so a focus change between the press and the
        // typed char counts as it would for a user.
        postKey(cp.txt, KeyEvent.VK_ENTER, '\n');
        assertEquals(new File(top, "sub").getCanonicalFile(), mng.cur);
        type(panel, "2");
        postKey(cp.txt, KeyEvent.VK_TAB, '\t');
        assertNull(cp.getParent());
    }

    @Test
    public void escCancelsThePrompt() throws Exception {
        start();
        type(panel, "1");
        type(cp.txt, "new");
        press(cp.txt, KeyEvent.VK_ESCAPE);
        assertNull(cp.getParent());
        assertFalse(new File(top, "new").exists());
    }

    @Test
    public void ctrlGCompletesFileNames() throws Exception {
        start("alpha.txt", "alps.txt");
        type(panel, "2");
        press(cp.txt, KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
        type(cp.txt, "alph");
        press(cp.txt, KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
        assertEquals("alpha.txt", cp.getValue());
        press(cp.txt, KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
        press(cp.txt, KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
        type(cp.txt, "al");
        press(cp.txt, KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
        // The ambiguous "al" opens a popup whose list sits in a scroll pane. The double click
        // lands 2 pixels inside row 1, which is "alps.txt".
        JList list = (JList) ((JScrollPane) cp.popup.getContentPane().getComponent(0)).getViewport().getView();
        Point p = list.indexToLocation(1);
        click(list, p.x + 2, p.y + 2, 2);
        assertEquals("alps.txt", cp.getValue());
        // an empty word, at 0 or after a space, matches every name
        press(cp.txt, KeyEvent.VK_HOME);
        press(cp.txt, KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
        press(cp.txt, KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
        // One Down then Enter gives alpha.txt; after a space, two Downs give alps.txt.
        press(cp.txt, KeyEvent.VK_DOWN);
        press(cp.txt, KeyEvent.VK_ENTER);
        type(cp.txt, " ");
        press(cp.txt, KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
        press(cp.txt, KeyEvent.VK_DOWN);
        press(cp.txt, KeyEvent.VK_DOWN);
        press(cp.txt, KeyEvent.VK_ENTER);
        assertEquals("alpha.txt alps.txt", cp.getValue());
    }
}
