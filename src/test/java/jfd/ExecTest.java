package jfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.Test;

public class ExecTest extends JfdCase {
    ComInPanel cp = CmdManager.cominPanel;

    @Test
    public void cdIsRelativeToTheShownFolder() throws Exception {
        start("many/");
        press(panel, KeyEvent.VK_RIGHT);
        type(panel, "\n2");
        press(cp.txt, KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
        prompt("cd ..");
        assertEquals(top.getCanonicalFile(), mng.cur);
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
    public void doubleClickPicksACompletion() throws Exception {
        start("alpha.txt", "alps.txt");
        type(panel, "2");
        press(cp.txt, KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
        type(cp.txt, "al");
        press(cp.txt, KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
        JList list = (JList) ((JScrollPane) cp.popup.getContentPane().getComponent(0)).getViewport().getView();
        Point p = list.indexToLocation(1);
        click(list, p.x + 2, p.y + 2, 2);
        assertEquals("alps.txt", cp.getValue());
    }
}
