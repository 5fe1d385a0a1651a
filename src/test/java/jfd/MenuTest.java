package jfd;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MenuTest extends JfdCase {
    MenuPanel menu = CmdManager.menuPanel;

    @Test
    public void doubleClickOnTheRightColumn() throws Exception {
        home.mkdirs();
        Files.write(new File(home, "fdcmd.txt").toPath(), "a:echo left\nn:echo right\n".getBytes());
        start("x.txt");
        type(panel, "0");
        click(menu, (menu.bodyHalf + 3) * menu.fw, menu.fh * 3 / 2, 2);
        assertEquals("echo right", CmdManager.cominPanel.getValue());
    }
}
