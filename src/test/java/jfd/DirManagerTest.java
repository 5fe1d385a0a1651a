/*
 * Checks DirManager's sorting and paging on real files in the temporary TOP folder, reading its
 * public fields directly after each call.
 */
package jfd;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class DirManagerTest extends JfdCase {
    @Test
    public void equalTimesAndSizesKeepEveryFile() throws Exception {
        // Three empty files with one timestamp make time and size sorts tie, so only the name
        // order and the entry count show that every file was kept.
        for (String n : new String[] { "y", "x", "z" }) {
            File f = new File(top, n);
            f.createNewFile();
            f.setLastModified(1000000000000L);
        }
        DirManager.sortType = 1;
        DirManager m = new DirManager(top.getPath(), new MainPanel(null));
        assertEquals(Arrays.asList("../", "x", "y", "z"), m.fileList);
        DirManager.sortType = 2;
        DirManager.sortMode = 1;
        m.setDirData();
        assertEquals(Arrays.asList("../", "z", "y", "x"), m.fileList);
    }

    @Test
    public void pagesAndPositionsAtTheEdges() throws Exception {
        for (String n : new String[] { "a", "b", "c", "d", "e" }) {
            new File(top, n).createNewFile();
        }
        DirManager m = new DirManager(top.getPath(), new MainPanel(null));
        // "../" plus five files gives six entries, and four per page gives maxPage 2. Because
        // setPosition(3) lands on row 1, column 1, each page row holds two columns.
        m.calcPageSize(4, 11);
        assertEquals(4, m.pageNum);
        assertEquals(2, m.maxPage);
        m.setPosition(3);
        assertEquals(Arrays.asList(0, 1, 1), Arrays.asList(m.page, m.selY, m.selX));
        m.setPosition(4);
        assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(m.page, m.selY, m.selX));
        // Out-of-range positions clamp: 99 goes to the last index, 5, and -1 goes to 0.
        m.setPosition(99);
        assertEquals(5, m.getIndex());
        m.setPosition(-1);
        assertEquals(0, m.getIndex());
    }
}
