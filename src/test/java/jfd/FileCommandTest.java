/*
 * Runs each file command through its key on the list and its prompt, then checks the disk. Key 1
 * makes folders, 3 copies, 4 deletes to the trash, 5 renames, 6 sets owner permissions, 8 moves, 9
 * changes folder, t sets times, and c then v pastes. Indexes count "../" at 0 and folders ahead of
 * files.
 */
package jfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;

public class FileCommandTest extends JfdCase {
    @Test
    public void mkdirPutsTheCursorOnTheNewFolder() throws Exception {
        start("z.txt");
        command("1", "new1");
        command("1", "new2");
        paint();
        assertTrue(new File(top, "new1").isDirectory() && new File(top, "new2").isDirectory());
        // New folders show with a trailing slash, and the cursor follows the one made last.
        assertEquals("new2/", cursor());
    }

    @Test
    public void copyToANameIntoAFolderAndNotManyOntoAFile() throws Exception {
        start("a.txt=A", "b.txt=B", "d/");
        // With d/ at index 1, index 2 is a.txt. The three copies go to a new name, into an
        // existing folder and to an absolute path.
        go(2);
        command("3", "c.txt");
        command("3", "d");
        command("3", top.getPath() + "/d/e.txt");
        assertEquals("A", read(new File(top, "c.txt")));
        assertEquals("A", read(new File(top, "d/a.txt")));
        assertEquals("A", read(new File(top, "d/e.txt")));
        mark(2, 3);
        // Two marked files copied onto a name that does not exist make a folder of that name
        // holding both.
        command("3", "many");
        assertEquals("B", read(new File(top, "many/b.txt")));
        assertEquals("A", read(new File(top, "many/a.txt")));
        mark(2, 3);
        // With many/ now listed, the same indexes mark other entries. Copying two onto the
        // existing file c.txt is refused, so its text and both marks stay.
        command("3", "c.txt");
        assertEquals("A", read(new File(top, "c.txt")));
        assertEquals(2, mng.selected.size());
    }

    @Test
    public void copyAFolderIntoAFolderAndAgainOverIt() throws Exception {
        start("d/", "s/x.txt=X");
        go(2);
        command("3", "d");
        assertEquals("X", read(new File(top, "d/s/x.txt")));
        File y = new File(top, "s/t/y.txt");
        y.getParentFile().mkdir();
        for (String text : new String[] { "Y", "Z" }) {
            Files.write(y.toPath(), text.getBytes());
            command("3", "d");
        }
        assertEquals("Z", read(new File(top, "d/s/t/y.txt")));
    }

    @Test
    public void deleteMovesToTrashOnlyOnYes() throws Exception {
        start("a.txt", "b.txt", "c.txt");
        go(1);
        // Only a yes answer deletes: "n" leaves a.txt, and uppercase "Y" is accepted for the two
        // marked files.
        command("4", "n");
        assertTrue(new File(top, "a.txt").exists());
        command("4", "y");
        mark(1, 2);
        command("4", "Y");
        assertEquals(0, top.list().length);
        String[] gone = trash.list();
        java.util.Arrays.sort(gone);
        assertEquals(3, gone.length);
        // Each deleted file lands in TRASH under its own name, followed by an underscore and 15
        // digits.
        assertTrue(gone[0].matches("a\\.txt_\\d{15}") && gone[2].startsWith("c.txt_"));
    }

    @Test
    public void renameTheCursorFile() throws Exception {
        start("a.txt=A", "b.txt");
        go(1);
        type(panel, "5");
        assertEquals("a.txt", CmdManager.cominPanel.getValue());
        press(CmdManager.cominPanel.txt, KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
        prompt("z.txt");
        assertEquals("A", read(new File(top, "z.txt")));
        assertFalse(new File(top, "a.txt").exists());
        assertTrue(new File(top, "b.txt").exists());
    }

    String rwx(String name) throws Exception {
        // Owner bits only: the first three chars of a string such as "rw-r--r--".
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(top, name).toPath())).substring(0, 3);
    }

    @Test
    public void attribSetsMarkedFilesAndRefusesBadStrings() throws Exception {
        start("a.txt", "b.txt");
        mark(1, 2);
        type(panel, "6");
        // The prompt opens with the current owner bits, and the new string applies to every marked
        // file. A two-char string and "abc" are refused, so a.txt keeps r-x.
        assertEquals("rw-", CmdManager.cominPanel.getValue());
        press(CmdManager.cominPanel.txt, KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
        prompt("r-x");
        assertEquals("r-x", rwx("a.txt"));
        assertEquals("r-x", rwx("b.txt"));
        go(1);
        command("6", "rw");
        command("6", "abc");
        assertEquals("r-x", rwx("a.txt"));
    }

    @Test
    public void moveToAFolderMadeForManyAndNotManyOntoAFile() throws Exception {
        start("a.txt=A", "b.txt", "c.txt", "f.txt", "d/");
        go(2);
        command("8", "d");
        assertEquals("A", read(new File(top, "d/a.txt")));
        mark(2, 3);
        // Several marked files onto an existing file are refused; onto the new name e they go into
        // a folder of that name.
        command("8", "f.txt");
        assertTrue(new File(top, "b.txt").exists() && new File(top, "c.txt").exists());
        command("8", "e");
        assertTrue(new File(top, "e/b.txt").exists() && new File(top, "e/c.txt").exists());
        assertFalse(new File(top, "b.txt").exists());
    }

    @Test
    public void chdirGoesToRelativeAndAbsoluteFoldersAndIgnoresMissingOnes() throws Exception {
        start("sub/", "a.txt");
        command("9", "sub");
        assertEquals(new File(top, "sub").getCanonicalFile(), mng.cur);
        command("9", top.getPath());
        command("9", "missing");
        assertEquals(top.getCanonicalFile(), mng.cur);
    }

    @Test
    public void touchSetsTheTimeOfMarkedFilesAndRefusesBadDates() throws Exception {
        start("a.txt", "b.txt");
        mark(1, 2);
        type(panel, "t");
        // The touch prompt opens with a.txt's time in the slash form that Util.toDate parses. A
        // dash-separated date is refused, so b.txt keeps its time.
        assertEquals(Util.getLastTime(new File(top, "a.txt")), CmdManager.cominPanel.getValue());
        press(CmdManager.cominPanel.txt, KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
        prompt("2020/01/02 03:04:05");
        long t = Util.toDate("2020/01/02 03:04:05").getTime();
        assertEquals(t, new File(top, "a.txt").lastModified());
        assertEquals(t, new File(top, "b.txt").lastModified());
        command("t", "2020-01-02");
        assertEquals(t, new File(top, "b.txt").lastModified());
    }

    @Test
    public void pasteCopiesCutFilesAndFoldersElsewhereOnly() throws Exception {
        start("a.txt=A", "d/x.txt=X", "sub/");
        mark(1, 3);
        type(panel, "c");
        // c and v run as background jobs, so the test waits for each message popup to close.
        idle();
        // Pasting into the folder the entries came from leaves a.txt as it was. Pasting inside sub
        // copies both the file and the folder with its content.
        type(panel, "v");
        idle();
        assertEquals("A", read(new File(top, "a.txt")));
        go(2);
        type(panel, "\nv");
        idle();
        assertEquals("A", read(new File(top, "sub/a.txt")));
        assertEquals("X", read(new File(top, "sub/d/x.txt")));
    }
}
