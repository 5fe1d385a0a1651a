/*
 * Carries out the file manager's commands. Most take the user's answer as res and act on the
 * selected files, or on the cursor file when nothing is selected, then refresh the listing. Cut,
 * paste, history and push/pop work runs on a fresh Thread started behind msgPanel, which shows a
 * short message and is closed once the work and a MSG_WAIT pause are done. Shell input goes
 * through executeCommand, which handles cd and setProperty itself. Any other input starts the
 * configured shell on a background thread and keeps the process in currentProc so killCommand can
 * stop it.
 */
package jfd;

import java.awt.Desktop;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class Functions {
    /**
     * Milliseconds each background task sleeps before closing msgPanel, so the message stays
     * visible even when the work is instant.
     */
    final static int MSG_WAIT = 300;
    
    static void exit(String res) {
        if(res.equals("Y") || res.equals("y")) {
            Util.exit();
        }
    }

    static void cursol(String res) {
        Util.mng.seekFile(res);
    }

    /**
     * Parses res into a date and sets it as the last-modified time of every selected file, or of
     * the cursor file when the selection is empty; an unparsable res is only logged and no file is
     * changed.
     */
    static void toutch(String res) {
        try {
            Date d = Util.toDate(res);
            if(Util.mng.selected.size() > 0) {
                for(File f : Util.mng.selected) {
                    Util.setLastTime(f, d);
                }
            } else {
                Util.setLastTime(Util.mng.getCursolFile(), d);
            }
        } catch(ParseException e) {
            Util.log(e.getMessage());
        }
    }

    /**
     * Creates one directory level under the current directory; a failure is only printed to
     * standard error, and refreshPage receives the new path either way.
     */
    static void mkdir(String res) {
        File f = new File(FileUtil.getPath(Util.mng.cur) + "/" + res);
        if(! f.mkdir()) {
            System.err.println("can't create directory." + FileUtil.getPath(f));
        }
        Util.mng.refreshPage(f);
    }

    public static void exec(final String cmdstr) {
        Util.showOut();
        executeCommand(cmdstr);
    }

    static MsgPanel msgPanel = new MsgPanel();
    /**
     * Shared by every cut() call, each of which wraps it in a new Thread because a Thread can be
     * started only once; an exception skips the pause but the panel is still closed.
     */
    static Runnable cutThread = new Runnable() {
        public void run() {
            try {
                Util.mng.cutFiles();
                Thread.sleep(MSG_WAIT);
            } catch(Exception ex) {
                Util.log(ex);
            }
            msgPanel.close();
        }
    };

    static void cut() {
        msgPanel.setMessage("Cut!");
        msgPanel.start(new Thread(cutThread));
    }


    static Runnable pasteThread = new Runnable() {
        public void run() {
            try {
                doPaste();
                Thread.sleep(MSG_WAIT);
            } catch(Exception ex) {
                Util.log(ex);
            }
            msgPanel.close();
            Util.mng.refresh();
        }
    };

    static void paste() {
        // An empty cut buffer means nothing to paste, so no message is shown.
        if(Util.mng.cutBuff.size() == 0) return;
        msgPanel.setMessage("Paste!");
        msgPanel.start(new Thread(pasteThread));
    }

    static void doPaste() {
        File dir = Util.mng.cur;
        File chk = Util.mng.cutBuff.get(0);
        // Pasting into the directory the files came from would copy them onto themselves, so this
        // returns early; only the first buffered file's parent is compared.
        if(FileUtil.getPath(chk.getParentFile()).equals(FileUtil.getPath(dir))) return;
        try {
            for(File f : Util.mng.cutBuff) {
                String dst = FileUtil.getPath(dir) + "/" + f.getName();
                if(f.isDirectory()) {
                    File d = new File(dst);
                    if (! d.exists()) {
                        // A directory that cannot be created stops the whole paste, and entries
                        // copied before it stay in place.
                        if(! d.mkdirs()) {
                            Util.log("can't prepare dir(%s)", FileUtil.getPath(d));
                            return;
                        }
                    }
                    FileUtil.copyDir(FileUtil.getPath(f), dst);
                } else {
                    FileUtil.copyFile(FileUtil.getPath(f), dst);
                }
            }
        } catch(Exception ex) {
            Util.log(ex);
        }
    }

    /**
     * Resolves res against dir after turning backslashes into slashes: a bare name or a relative
     * path such as a/b is joined to dir (dir /home/u gives /home/u/a/b), while a path starting
     * with / or with a drive prefix like C:/ is used as is.
     */
    static File getTargetFile(File dir,String res) {
        String r = res.replace("\\", "/");
        File dst = null;
        if(r.indexOf("/") == -1) {
            dst = new File(FileUtil.getPath(dir) + "/" + res);
        } else {
            // The length check keeps charAt(1) and charAt(2) in range for short input such as a/.
            if(r.length() >= 3) {
                if(r.charAt(1) == ':' && r.charAt(2) == '/') {
                    dst = new File(r);
                }
            }
            if(dst == null) {
                if(r.charAt(0) == '/') {
                    dst = new File(r);
                } else {
                    dst = new File(FileUtil.getPath(dir) + "/" + r);
                }
            }
        }
        return dst;
    }

    /**
     * With no selection the cursor file is copied, and with one selected file that file is copied,
     * in both cases straight to dst, which may name a file. With several, dst must be a directory
     * and is created when missing. The early returns leave the selection as it was.
     */
    static void copy(String res) {
        File dir = Util.mng.cur;
        File dst = getTargetFile(dir,res);
        if(Util.mng.selected.size() == 0) {
            FileUtil.copyFileOrDir(Util.mng.getCursolFile(), dst);
        } else if(Util.mng.selected.size() == 1) {
            FileUtil.copyFileOrDir(Util.mng.selected.get(0), dst);
        } else {
            if(dst.exists()) {
                if(dst.isFile()) {
                    Util.log("can't copy multi files to file(%s)", FileUtil.getPath(dst));
                    return;
                }
            } else {
                if(! dst.mkdirs()) {
                    Util.log("can't prepare dir(%s)", FileUtil.getPath(dst));
                    return;
                }
            }
            for(File f : Util.mng.selected) {
                FileUtil.copyFileOrDir(f, dst);
            }
        }
        Util.mng.selected.clear();
        Util.mng.refresh();
    }

    /**
     * Moves the selected files, or the cursor file, to the trash only after a Y or y answer, then
     * clears the selection.
     */
    static void delete(String res) {
        if( res.equals("Y") || res.equals("y")) {
            if(Util.mng.selected.size() > 0) {
                for(File f : Util.mng.selected) {
                    FileUtil.removeTrash(f);
                }
            }  else {
                FileUtil.removeTrash(Util.mng.getCursolFile());
            }
            Util.mng.selected.clear();
            Util.mng.refresh();
        }
    }

    /**
     * Renames the cursor file to res inside Util.getCurrentDir(); the old File is dropped from the
     * selection whether or not the rename worked.
     */
    static void rename(String res) {
        File f = Util.mng.getCursolFile();
        File dst = new File(FileUtil.getPath(Util.getCurrentDir()) + "/" + res);
        if(! f.renameTo(dst) ) {
            Util.log("rename failed. %s", FileUtil.getPath(f));
        }
        Util.mng.selected.remove(f);
        Util.mng.refresh();
    }

    /**
     * Same pattern as toutch: Util.toAttr turns res into an attribute array that is applied to the
     * selection or to the cursor file, and a parse failure is logged with nothing changed.
     */
    static void attribute(String res) {
        try {
            char[] att = Util.toAttr(res);
            if(Util.mng.selected.size() > 0) {
                for(File f : Util.mng.selected) {
                    Util.setAttribute(f, att);
                }
            } else {
                Util.setAttribute(Util.mng.getCursolFile(), att);
            }
        } catch(ParseException e) {
            Util.log(e.getMessage());
        }
    }

    /**
     * Follows copy's rules for zero, one and several selected files, using moveFileOrDir.
     */
    static void move(String res) {
        File dir = Util.mng.cur;
        File dst = getTargetFile(dir,res);
        if(Util.mng.selected.size() == 0) {
            FileUtil.moveFileOrDir(Util.mng.getCursolFile(), dst);
        } else if(Util.mng.selected.size() == 1) {
            FileUtil.moveFileOrDir(Util.mng.selected.get(0), dst);
        } else {
            if(dst.exists()) {
                if(dst.isFile()) {
                    Util.log("can't move multi files to file(%s)", FileUtil.getPath(dst));
                    return;
                }
            } else {
                if(! dst.mkdirs()) {
                    Util.log("can't prepare dir(%s)", FileUtil.getPath(dst));
                    return;
                }
            }
            for(File f : Util.mng.selected) {
                FileUtil.moveFileOrDir(f, dst);
            }
        }
        Util.mng.selected.clear();
        Util.mng.refresh();
    }

    /**
     * Changes directory only when the resolved path exists; otherwise nothing happens and nothing
     * is logged.
     */
    static void chdir(String res) {
        File dir = Util.mng.cur;
        File f = getTargetFile(dir,res);
        if(f.exists()) {
            Util.mng.setCurrentPath(f);
            Util.mng.refresh();
        }
    }

    static Runnable readHistThread = new Runnable() {
        public void run() {
            try {
                Histories.read();
                Thread.sleep(MSG_WAIT);
            } catch(Exception ex) {
                Util.log(ex);
            }
            msgPanel.close();
        }
    };

    static void readHistory() {
        msgPanel.setMessage("History Read!");
        msgPanel.start(new Thread(readHistThread));
    }

    static Runnable saveHistThread = new Runnable() {
        public void run() {
            try {
                Histories.save();
                MenuMap.save();
                Thread.sleep(MSG_WAIT);
            } catch(Exception ex) {
                Util.log(ex);
            }
            msgPanel.close();
        }
    };

    static void saveHistory() {
        msgPanel.setMessage("History Save!");
        msgPanel.start(new Thread(saveHistThread));
    }


    /**
     * HistoryList.push ignores a path that is already stored and only moves its cursor to that
     * path.
     */
    static Runnable pushThread = new Runnable() {
        public void run() {
            try {
                String cur = FileUtil.getPath(Util.mng.cur);
                Histories.pushed.push(cur);
                Thread.sleep(MSG_WAIT);
            } catch(Exception ex) {
                Util.log(ex);
            }
            msgPanel.close();
        }
    };

    static void push() {
        msgPanel.setMessage("Push!");
        msgPanel.start(new Thread(pushThread));
    }

    /**
     * Unlike the other tasks, this one pauses first and pops afterwards, so the directory changes
     * after the message closes; pop() has already checked that the list is non-empty.
     */
    static Runnable popThread = new Runnable() {
        public void run() {
            try {
                Thread.sleep(MSG_WAIT);
            } catch(Exception ex) {
                Util.log(ex);
            }
            msgPanel.close();
            String next = Histories.pushed.pop();
            Util.mng.setCurrentPath(new File(next));
            Util.panel.repaint();
        }
    };

    static void pop() {
        if(Histories.pushed.list.size() == 0) return;
        msgPanel.setMessage("Pop!");
        msgPanel.start(new Thread(popThread));
    }

    static Runnable msgThread = new Runnable() {
        public void run() {
            try {
                Thread.sleep(MSG_WAIT);
            } catch(Exception ex) {
                Util.log(ex);
            }
            msgPanel.close();
        }
    };
    static void message(String msg) {
        msgPanel.setMessage(msg);
        msgPanel.start(new Thread(msgThread));
    }

    static void openPager(File f) {
        Util.showOut();
        OutputPanel.setCurrentDecoder(Util.getProperty("pager.enc"));
        Util.output.pagerStart(f);
    }

    final static String[] textExt = {
        ".java",
        ".txt",
        ".text",
        ".c",
        ".cpp",
        ".h",
        ".hpp",
        ".css",
        ".bat",
        ".sh",
        ".pl",
        ".xml",
        ".html",
        ".htm",
        ".xhml",
        ".ini",
        ".properties",
        ".csv",
        ".css",
        ".js",
    };

    /**
     * Matches name endings against textExt, ignoring case; for Main.JAVA, off = 9 - 5 = 4 and
     * .java matches. A name shorter than an extension gives a negative offset, which regionMatches
     * treats as no match.
     */
    private static boolean isTextExt(String name) {
        int len = name.length();
        for(String ext : textExt) {
            int elen = ext.length();
            int off = len - elen;
            if(name.regionMatches(true, off, ext, 0, elen)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A registered plugin service takes priority; otherwise the file goes to the desktop's default
     * application, and a fixed message is logged when that fails.
     */
    static void openFile(File f) {
        if(Util.pluginSvc != null) {
            Util.pluginSvc.openEditor(f);
            return;
        }
        try {
            Desktop desktop = Desktop.getDesktop();
            desktop.open(f);
        } catch(Exception ex) {
            Util.log("関連付けされた実行ファイルがありません.");
        }
    }

    static boolean cmdStatus; // true=success
    /**
     * Holds the shell process while executeCommand waits on it and is null otherwise; killCommand
     * destroys it.
     */
    static Process currentProc;
    static CmdStreamThread currentCmdStreamThread;

    /**
     * Runs two commands in-process and returns true when it did, or false so the caller passes the
     * text to the shell. For cd or chdir, a single argument that resolves to an existing path is
     * required, so a path with spaces or a missing path falls through. setProperty k=v sets k to
     * v; k= or a bare k sets an empty value, because split drops the trailing empty field. k=v=w
     * gives three fields and is rejected.
     */
    static boolean shellCommand(final String cmdstr) {
        if(cmdstr.startsWith("cd ") || cmdstr.startsWith("chdir ")) {
            String[] col = cmdstr.split(" ");
            if(col.length == 2) {
                File f = getTargetFile(Util.mng.cur, col[1]);
                if(f.exists()) {
                    Util.mng.setCurrentPath(f);
                    Util.mng.refresh();
                    return true;
                }
            }
        } else if(cmdstr.startsWith("setProperty ")) {
            String[] cols = cmdstr.replace("setProperty ", "").trim().split("=");
            if(cols.length != 1 && cols.length != 2) return false;
            String k = cols[0];
            String v = "";
            if(cols.length == 2) v = cols[1];
            Util.setProperty(k, v);
            return true;
        }

        return false;
    }

    /**
     * The trimmed text is tried as a built-in first, but the shell receives the untrimmed text
     * after shell.opt. The process runs on its own thread so this returns at once, and cmdStatus
     * stays false until that run finishes.
     */
    public static void executeCommand(final String cmdstr) {
        if(shellCommand(cmdstr.trim())) {
            Util.showMain();
            return;
        }

        Util.output.clear();
        OutputPanel.setCurrentDecoder(Util.getProperty("command.enc"));
        final ArrayList<String> cmd = new ArrayList<String>();
        cmd.add(Util.getProperty("shell"));
        cmd.add(Util.getProperty("shell.opt"));
        cmd.add(cmdstr);
        cmdStatus = false;
        Thread th = new Thread() {
            public void run() {
                executeCommand(cmd);
            }
        };
        th.start();
        Util.output.text.requestFocus();
    }

    /**
     * Runs cmd in the current directory with stderr merged into stdout, so one CmdStreamThread
     * reads all output, and exposes the process's stdin through OutputPanel.cmdOutputStream while
     * it runs.
     */
    public static void executeCommand(ArrayList<String> cmd) {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(true);
        currentCmdStreamThread = null;
        Process p = null;

        try {
            pb.directory(Util.getCurrentDir());
            p = pb.start();
            currentCmdStreamThread = new CmdStreamThread(p.getInputStream());
            currentCmdStreamThread.start();
            OutputPanel.cmdOutputStream = p.getOutputStream();
            currentProc = p;
            p.waitFor();
        } catch (Exception ex) {
            Util.log(ex);
        } finally {
            // Waits for a key in the output view, then joins the reader so all output is consumed
            // before stdin is closed and cmdStatus is set, true only for exit code 0.
            Util.output.hitKeyWait();
            try {
                if(currentCmdStreamThread != null) {
                    currentCmdStreamThread.join();
                }
            } catch(InterruptedException ie) {
                Util.log(ie);
            }
            if(p != null) {
                if(p.getOutputStream() != null) {
                    try { p.getOutputStream().close(); } catch(Exception ex) {}
                }
                cmdStatus = (p.exitValue() == 0);
                currentProc = null;
            }
        }
    }


    /**
     * Both null checks let this be called when no command is running.
     */
    public static void killCommand() {
        if(currentProc != null) {
            currentProc.destroy();
        }
        if(currentCmdStreamThread != null) {
            currentCmdStreamThread.stopRequest = true;
        }
    }

}
