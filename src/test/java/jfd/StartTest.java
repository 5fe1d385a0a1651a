package jfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class StartTest extends JfdCase {
    @Test
    public void listsTopAndWritesDefaults() throws Exception {
        start("b.txt", "dir/", "a.txt");
        assertEquals(Arrays.asList("../", "dir/", "a.txt", "b.txt"), mng.fileList);
        assertTrue(trash.isDirectory());
        assertTrue(read(new File(home, "fd.properties")).contains("shell=sh\n"));
    }
}
