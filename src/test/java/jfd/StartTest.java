/*
 * Checks startup. The top listing puts "../" first, then directories, then files by name. The
 * trash directory and a default fd.properties are created. An existing fd.properties and fdcmd.txt
 * in home are read and left as written.
 */
package jfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class StartTest extends JfdCase {
    @Test
    public void listsTopAndWritesDefaults() throws Exception {
        start("b.txt", "dir/", "a.txt");
        // Files created in the order b, dir, a come back with the directory first and the files
        // sorted by name.
        assertEquals(Arrays.asList("../", "dir/", "a.txt", "b.txt"), mng.fileList);
        assertTrue(trash.isDirectory());
        assertTrue(read(new File(home, "fd.properties")).contains("shell=sh\n"));
    }

    @Test
    public void readsSettingsAndMenuFromHome() throws Exception {
        home.mkdirs();
        // fg.color 1|2|3 is valid, but 300 is out of range for bg.color, so the background falls
        // back to 255, 255, 240.
        Files.write(new File(home, "fd.properties").toPath(), "fg.color=1|2|3\nbg.color=300|0|0\n".getBytes());
        Files.write(new File(home, "fdcmd.txt").toPath(), "b:ls -l\n".getBytes());
        start("a.txt");
        assertEquals(new Color(1, 2, 3), Util.fgColor);
        assertEquals(new Color(255, 255, 240), Util.bgColor);
        // The properties file keeps its text even though one of its values was rejected.
        assertEquals("fg.color=1|2|3\nbg.color=300|0|0\n", read(new File(home, "fd.properties")));
        type(panel, "0");
        // The menu pads each line, so the text is trimmed before it is compared with the file
        // entry.
        assertEquals("b:ls -l", CmdManager.menuPanel.getLine(1).trim());
    }
}
