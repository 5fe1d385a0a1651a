/*
 * Drives the main file panel with key and mouse input to check three behaviours. The first is that
 * the "!" find prompt and Ctrl+S incremental search move the cursor to a matching name. The second
 * is that a right click below the file rows shows a help text that depends on which panel was
 * opened last. The third is the exit confirmation, reached by Escape or by a click in the
 * top-right cell. Each test builds a listing with start and then reads the statics of panel,
 * KeyControler, CmdManager and Util.
 */
package jfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.Test;

public class MainKeysTest extends JfdCase {
    @Test
    public void findFromTheCursorAndIncrementalSearch() throws Exception {
        start("abc.txt", "xbc.txt", "zz.txt");
        type(panel, "!");
        // Searching "bc" lands on abc.txt, but after one step right the same search lands on
        // xbc.txt, so the search begins at the cursor rather than at the top of the list.
        prompt("bc");
        assertEquals("abc.txt", cursor());
        press(panel, KeyEvent.VK_RIGHT);
        type(panel, "!");
        prompt("bc");
        assertEquals("xbc.txt", cursor());
        press(panel, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        // In incremental search each typed letter moves to a match, so "z" reaches zz.txt; the
        // next plain letter, "q", ends the mode.
        type(panel, "\u0013z");
        assertEquals("zz.txt", cursor());
        type(panel, "q");
        assertFalse(KeyControler.incSearchMode);
        press(panel, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        type(panel, "\u0013");
        press(panel, KeyEvent.VK_LEFT);
        assertFalse(KeyControler.incSearchMode);
        press(panel, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        type(panel, "\u0013a");
        press(panel, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        assertFalse(KeyControler.incSearchMode);
        assertEquals("abc.txt", cursor());
    }

    /**
     * Assumes the help window's first content component is a scroll pane whose view is a
     * JTextArea; any other layout makes one of these casts throw ClassCastException.
     */
    String help() {
        return ((JTextArea) ((JScrollPane) panel.help.getContentPane().getComponent(0)).getViewport().getView()).getText();
    }

    @Test
    public void rightClickOffTheListTogglesThePanesHelp() throws Exception {
        start("a.txt", "b.txt");
        // Three font heights above the bottom edge is a point below the file rows, so this right
        // click counts as off the list.
        int y = panel.getHeight() - panel.fh * 3;
        mouse(panel, MouseEvent.MOUSE_CLICKED, 20, y, 1, MouseEvent.BUTTON3);
        assertTrue(panel.help.isVisible());
        assertEquals(MainPanel.MAIN_TOOLTIP, help());
        mouse(panel, MouseEvent.MOUSE_CLICKED, 20, y, 1, MouseEvent.BUTTON3);
        assertFalse(panel.help.isVisible());
        // Opening the menu ("0"), the command input ("1") or "k" before the click changes which
        // tooltip is shown; each opened panel is closed with Escape before the next one is tried.
        type(panel, "0");
        mouse(panel, MouseEvent.MOUSE_CLICKED, 20, y, 1, MouseEvent.BUTTON3);
        assertEquals(MainPanel.MENU_TOOLTIP, help());
        mouse(panel, MouseEvent.MOUSE_CLICKED, 20, y, 1, MouseEvent.BUTTON3);
        press(CmdManager.menuPanel, KeyEvent.VK_ESCAPE);
        type(panel, "1");
        mouse(panel, MouseEvent.MOUSE_CLICKED, 20, y, 1, MouseEvent.BUTTON3);
        assertEquals(MainPanel.CMD_TOOLTIP, help());
        mouse(panel, MouseEvent.MOUSE_CLICKED, 20, y, 1, MouseEvent.BUTTON3);
        press(CmdManager.cominPanel.txt, KeyEvent.VK_ESCAPE);
        type(panel, "k");
        mouse(panel, MouseEvent.MOUSE_CLICKED, 20, y, 1, MouseEvent.BUTTON3);
        assertEquals(MainPanel.LIST_TOOLTIP, help());
    }

    @Test
    public void exitOnYesOrTheCloseCell() throws Exception {
        start("a.txt", "b.txt");
        // A one-element array lets the anonymous listener count calls, because it can only capture
        // an effectively final local.
        final int[] calls = { 0 };
        // Swapping in a counting listener keeps the test JVM running and records each exit request
        // instead of exiting.
        Util.exitAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                calls[0]++;
            }
        };
        // Escape puts the exit question into the command input panel and attaches that panel;
        // answering "y" runs the exit action once.
        postKey(panel, KeyEvent.VK_ESCAPE, '\u001b');
        assertEquals(" EXIT? (Y or N) ", CmdManager.cominPanel.cmdLabel.getText());
        assertNotNull(CmdManager.cominPanel.getParent());
        type(CmdManager.cominPanel.txt, "y");
        assertEquals(1, calls[0]);
        type(panel, "\t");
        // Answering "n" detaches the prompt without calling the exit action, so the count stays at
        // 1 until the click below.
        type(CmdManager.cominPanel.txt, "n");
        assertNull(CmdManager.cominPanel.getParent());
        // x = (ncol - 1) * fw + 1 lies in the last column of the first row; clicking there exits
        // at once with no prompt, which raises the count to 2.
        click(panel, (panel.ncol - 1) * panel.fw + 1, 1, 1);
        assertEquals(2, calls[0]);
        type(panel, "0");
        // Escape while the menu panel has focus does not bring up the exit prompt.
        postKey(CmdManager.menuPanel, KeyEvent.VK_ESCAPE, '\u001b');
        assertNull(CmdManager.cominPanel.getParent());
    }
}
