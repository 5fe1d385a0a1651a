/*
 * Checks that edit requests and log messages go to the IPluginService in Util.pluginSvc when one
 * is set, and that logs fall back to standard output when it is null.
 */
package jfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.Test;

public class HostTest extends JfdCase {
    /**
     * Records, in call order, what the host below is asked to do.
     */
    final ArrayList<String> got = new ArrayList<String>();

    /** Plays the host program that embeds the panel. */
    final IPluginService host = new IPluginService() {
        public void openEditor(File f) {
            got.add("edit " + f.getName());
        }

        public void log(String s) {
            got.add(s);
        }

        public void log(String s, Object... args) {
            got.add(String.format(s, args));
        }

        public void log(Throwable e) {
            got.add(e.toString());
        }
    };

    @Test
    public void editGoesToTheHostEditor() throws Exception {
        start("a.txt", "b.txt");
        Util.pluginSvc = host;
        go(2);
        // Key 7 with the cursor on b.txt, entry 2, shows up as one openEditor call.
        type(panel, "7");
        assertEquals("edit b.txt", got.get(0));
    }

    @Test
    public void logGoesToTheHostElseToStdout() throws Exception {
        start("a.txt", "b.txt");
        Util.pluginSvc = host;
        go(1);
        type(panel, "6");
        prompt("x");
        assertEquals("attribute size error. !=3", got.get(got.size() - 1));
        Util.pluginSvc = null;
        // System.out is swapped for a buffer and restored in finally, so a failing prompt cannot
        // leave it redirected.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            type(panel, "6");
            prompt("x");
        } finally {
            System.setOut(old);
        }
        assertTrue(buf.toString().endsWith("attribute size error. !=3"));
    }
}
