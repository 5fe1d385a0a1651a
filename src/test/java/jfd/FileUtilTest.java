/*
 * Calls FileUtil's copy and move directly on files under TOP and checks where the content ends up.
 */
package jfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilTest extends JfdCase {
    /**
     * Writes text to a file under TOP, making its parent folders first.
     */
    File file(String path, String text) throws Exception {
        File f = new File(top, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void copyIntoAFolderOntoAFileAndNotAFolderOntoAFile() throws Exception {
        File a = file("a.txt", "A"), b = file("b.txt", "B"), d = file("d/x/y.txt", "Y").getParentFile().getParentFile();
        FileUtil.copyFileOrDir(a, d);
        assertEquals("A", read(new File(d, "a.txt")));
        FileUtil.copyFileOrDir(a, b);
        assertEquals("A", read(b));
        // A folder copied to a new name becomes that name, so d/x/y.txt turns up as e/x/y.txt.
        FileUtil.copyFileOrDir(d, new File(top, "e"));
        assertEquals("Y", read(new File(top, "e/x/y.txt")));
        // Copying a folder onto an existing file changes nothing, and a stays a file.
        FileUtil.copyFileOrDir(d, a);
        assertTrue(a.isFile());
    }

    @Test
    public void moveIntoAFolderOntoAFileAndNotAFolderOntoAFile() throws Exception {
        File a = file("a.txt", "A"), b = file("b.txt", "B"), d = file("d/y.txt", "Y").getParentFile();
        FileUtil.moveFileOrDir(a, d);
        assertEquals("A", read(new File(d, "a.txt")));
        assertFalse(a.exists());
        FileUtil.moveFileOrDir(new File(d, "a.txt"), b);
        assertEquals("A", read(b));
        // Moving folder d onto file b is refused, so both keep their kind.
        FileUtil.moveFileOrDir(d, b);
        assertTrue(d.isDirectory() && b.isFile());
    }
}
