/*
 * Checks how Functions.getTargetFile resolves a typed target against a folder. Names and relative
 * paths, with backslashes read as separators, are placed under the folder; absolute and
 * drive-letter paths stand alone.
 */
package jfd;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class FunctionsTest {
    @Test
    public void targetIsANameARelativePathOrAnAbsolutePath() throws Exception {
        File dir = new File("/tmp").getCanonicalFile();
        assertEquals(new File(dir, "a.txt"), Functions.getTargetFile(dir, "a.txt"));
        assertEquals(new File(dir, "sub/a.txt"), Functions.getTargetFile(dir, "sub\\a.txt"));
        assertEquals(new File("/var/a.txt"), Functions.getTargetFile(dir, "/var/a.txt"));
        assertEquals(new File("C:/a.txt"), Functions.getTargetFile(dir, "C:\\a.txt"));
    }
}
