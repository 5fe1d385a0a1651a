package jfd;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts jfd as Main does, on temporary HOME, TRASH and TOP folders, and sends it the events a
 * user's keys, clicks and wheel make.
 */
abstract class JfdCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File home, trash, top;
    JFrame frame;
    MainPanel panel;
    DirManager mng;

    @Before
    public void dirs() throws Exception {
        home = new File(tmp.getRoot(), "home");
        trash = new File(tmp.getRoot(), "trash");
        top = tmp.newFolder("top");
    }

    /** Makes the entries in TOP (a name ending in "/" is a folder, "name=text" a file) and starts. */
    void start(String... entries) throws Exception {
        for (String e : entries) {
            String[] col = e.split("=", 2);
            File f = new File(top, col[0]);
            f.getParentFile().mkdirs();
            if (e.endsWith("/")) {
                f.mkdirs();
            } else {
                Files.write(f.toPath(), (col.length > 1 ? col[1] : col[0]).getBytes("UTF-8"));
            }
        }
        edt(new Runnable() {
            public void run() {
                frame = new JFrame("jfd");
                frame.add(Util.createPanel(new String[] { "-h:" + home, "-t:" + trash, top.getPath() }));
                frame.setSize(800, 600);
                frame.setVisible(true);
                panel = Util.panel;
                mng = Util.mng;
            }
        });
        paint();
    }

    /** Paints the grid now, so that the page size is known before keys arrive. */
    void paint() throws Exception {
        edt(new Runnable() {
            public void run() {
                panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight());
            }
        });
    }

    @After
    public void close() throws Exception {
        edt(new Runnable() {
            public void run() {
                if (frame != null) {
                    frame.dispose();
                }
            }
        });
        Util.exitAction = null;
        Util.pluginSvc = null;
        DirManager.sortType = 0;
        DirManager.sortMode = 0;
        KeyControler.endIncSearch();
        Histories.command.clear();
        Histories.directory.clear();
        Histories.pushed.clear();
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void send(final Component c, final java.awt.AWTEvent e) throws Exception {
        edt(new Runnable() {
            public void run() {
                c.dispatchEvent(e);
            }
        });
    }

    static void press(Component c, int code) throws Exception {
        press(c, code, 0);
    }

    /** Presses a key; Enter, ESC and TAB then send their typed char, as a real keystroke does. */
    static void press(Component c, int code, int mods) throws Exception {
        send(c, new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED));
        if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_TAB) {
            send(c, new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), mods, KeyEvent.VK_UNDEFINED, (char) code));
        }
    }

    /** Types each char as a real keystroke does: its KEY_PRESSED, then its KEY_TYPED. */
    static void type(Component c, String s) throws Exception {
        for (char ch : s.toCharArray()) {
            send(c, new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
            send(c, new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
        }
    }

    /**
     * Posts a keystroke to the system event queue once c has the keyboard: its press at t, then
     * its typed char at t + 1, as the toolkit does, so that a focus change between them counts.
     */
    static void postKey(final Component c, int code, char ch) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return c.isFocusOwner();
            }
        });
        long t = System.currentTimeMillis();
        EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
        q.postEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, t, 0, code, ch));
        edt(new Runnable() {
            public void run() {
            }
        });
        q.postEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, t + 1, 0, KeyEvent.VK_UNDEFINED, ch));
        Thread.sleep(300);
        edt(new Runnable() {
            public void run() {
            }
        });
    }

    /** Types s into the open prompt and confirms it with Enter. */
    static void prompt(String s) throws Exception {
        type(CmdManager.cominPanel.txt, s);
        press(CmdManager.cominPanel.txt, KeyEvent.VK_ENTER);
    }

    /** Opens the prompt of command key k on the list, clears its text and enters s. */
    void command(String k, String s) throws Exception {
        type(panel, k);
        press(CmdManager.cominPanel.txt, KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
        prompt(s);
    }

    static void mouse(Component c, int id, int x, int y, int count, int button) throws Exception {
        int mods = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
        send(c, new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, count, false, button));
    }

    /** A press then a click of the left button, count times. */
    static void click(Component c, int x, int y, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            mouse(c, MouseEvent.MOUSE_PRESSED, x, y, i, MouseEvent.BUTTON1);
            mouse(c, MouseEvent.MOUSE_CLICKED, x, y, i, MouseEvent.BUTTON1);
        }
    }

    static void wheel(Component c, int rotation, int mods) throws Exception {
        send(c, new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), mods, 5, 5, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
    }

    /** A point in the grid cell of list entry idx on its page. */
    int cellX(int idx) {
        return (2 + (idx % mng.pageCol) * (mng.getMaxName() + 2)) * panel.fw + 1;
    }

    int cellY(int idx) {
        return (panel.headerRows + (idx % mng.pageNum) / mng.pageCol) * panel.fh + panel.fh / 2;
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 100 && !c.call(); i++) {
            Thread.sleep(50);
        }
        edt(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Waits until the message popup of a background job (cut, paste, push, ...) has closed, and
     * a little more for the list refresh that paste runs on its own thread after it.
     */
    static void idle() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Functions.msgPanel.getParent() == null;
            }
        });
        Thread.sleep(200);
    }

    /** Puts the cursor on entry idx once the grid has been painted, as a user would. */
    void go(final int idx) throws Exception {
        paint();
        edt(new Runnable() {
            public void run() {
                mng.setPosition(idx);
            }
        });
    }

    /** Marks the entries at the given indexes. */
    void mark(int... idx) throws Exception {
        for (int i : idx) {
            go(i);
            type(panel, " ");
        }
    }

    /** Waits until the shown folder is f, after a job that changes it off the event thread. */
    void waitCur(final File f) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return f.getCanonicalFile().equals(mng.cur);
            }
        });
        assertEquals(f.getCanonicalFile(), mng.cur);
    }

    String cursor() {
        return mng.fileList.get(mng.getIndex());
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
