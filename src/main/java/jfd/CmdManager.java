/*
 * Turns each file command into a one-line prompt on the single shared ComInPanel, and runs the
 * answer when it is confirmed. Each command method calls setParams with one of the *_CMD ids, a
 * title, a label and a default value, then start(); when the prompt confirms, ComInPanel.ok calls
 * doAction(ComInPanel), which sends the typed text to the matching Functions method by id. The
 * menu and history overlays work the same way through their own doAction overloads; a menu choice
 * has its placeholders filled by mappingString and comes back as an EXEC prompt. Because there is
 * one cominPanel, opening a prompt overwrites the id and text of any earlier one.
 */
package jfd;

import java.io.File;
import java.util.regex.Matcher;

final class CmdManager {
    static final int MKDIR_CMD = 1;
    static final int EXEC_CMD = 2;
    static final int COPY_CMD = 3;
    static final int DELETE_CMD = 4;
    static final int RENAME_CMD = 5;
    static final int ATTRIB_CMD = 6;
    static final int EDIT_CMD = 7;
    static final int MOVE_CMD = 8;
    static final int CHDIR_CMD = 9;
    static final int MENU_CMD = 0;
    static final int EXIT_CMD = 10;
    static final int CURSOL_CMD = 11;
    static final int TOUTCH_CMD = 12;
    static final int MENU_EDIT_CMD = 13;

    static ComInPanel cominPanel = new ComInPanel();

    static void exit() {
        // The first flag sets one-char mode, so the first key typed in the prompt becomes the
        // answer and confirms at once, with no Enter needed.
        cominPanel.setParams(true, EXIT_CMD, "", " EXIT? (Y or N) ", "");
        cominPanel.start();
    }

    static void seekCursolFile() {
        cominPanel.setParams(CURSOL_CMD, "", " cursol ", "");
        cominPanel.start();
    }

    static void toutch() {
        File f;
        // Marked files take priority: the first marked file is the sample, else the cursor file;
        // with neither there is nothing to touch and no prompt opens.
        if (Util.mng.selected.size()>0) {
            f = Util.mng.selected.get(0);
        } else {
            f = Util.mng.getCursolFile();
        }
        if (f==null) {
            return;
        }
        // The default text is the file's current time from Util.getLastTime, shown beside the
        // yyyy/MM/dd HH:mm:ss label as the pattern to edit against.
        String args = Util.getLastTime(f);
        cominPanel.setParams(TOUTCH_CMD,selectFile(" TOUTCH ( %s ) "), " yyyy/MM/dd HH:mm:ss ", args);
        cominPanel.start();
    }

    static void editMenuItem(String k,String org) {
        cominPanel.setParams(MENU_EDIT_CMD, "", k, org);
        cominPanel.start();
    }

    static void mkdir() {
        cominPanel.setParams(MKDIR_CMD, "", " MKDIR ", "");
        cominPanel.start();
    }

    static void exec() {
        cominPanel.setParams(EXEC_CMD, "", " EXEC ", getFileNames());
        cominPanel.start();
    }

    static void copy() {
        // Copy, delete and move all open their prompt only when enabledCopy allows it.
        if (!Util.mng.enabledCopy()) {
            return;
        }
        cominPanel.setParams(COPY_CMD, selectFile(" COPY ( %s )"), " Desert ---> ", "");
        cominPanel.start();
    }

    static void delete() {
        if (!Util.mng.enabledCopy()) {
            return;
        }
        cominPanel.setParams(DELETE_CMD, selectFile(" DELETE ( %s )"), " (Y or N) ", "");
        cominPanel.start();
    }

    /**
     * Fills the single %s of the title with "marked files" when any are marked, else with the
     * cursor file's name.
     */
    static String selectFile(String fmt) {
        if (Util.mng.selected.size()>0) {
            return String.format(fmt, "marked files");
        } else {
            File f = Util.mng.getCursolFile();
            return String.format(fmt, f.getName());
        }
    }

    static String getFileNames() {
        // Marked names each get a leading space, so marks a.txt and b.txt give " a.txt b.txt";
        // with no marks this is the cursor file's bare name, or "" with no cursor file.
        if (Util.mng.selected.size()>0) {
            StringBuilder sb=new StringBuilder();
            for(File f: Util.mng.selected) {
                sb.append(" ");
                sb.append(f.getName());
            }
            return sb.toString();
        } else {
            File f = Util.mng.getCursolFile();
            if (f==null) {
                return "";
            }
            return f.getName();
        }
    }

    static void rename() {
        File f = Util.mng.getCursolFile();
        if (f==null) {
            return;
        }
        // The prompt starts with the current name, so the user edits it rather than typing it
        // anew.
        cominPanel.setParams(RENAME_CMD, "", " RENAME ", f.getName() );
        cominPanel.start();
    }

    static void attribute() {
        File f;
        if (Util.mng.selected.size()>0) {
            f = Util.mng.selected.get(0);
        } else {
            f = Util.mng.getCursolFile();
        }
        if (f==null) {
            return;
        }
        // As with touch, the first marked file, or the cursor file, supplies the current
        // attributes as the default under the " rwx " label.
        String args = Util.getAttribute(f);
        cominPanel.setParams(ATTRIB_CMD,selectFile(" ATTRIB ( %s ) "), " rwx ", args);
        cominPanel.start();
    }

    static void edit() {
        Functions.openFile(Util.mng.getCursolFile());
    }

    static void move() {
        if (!Util.mng.enabledCopy()) {
            return;
        }
        cominPanel.setParams(MOVE_CMD, selectFile(" MOVE ( %s )"), " Desert ---> ", "");
        cominPanel.start();
    }

    static void chdir() {
        cominPanel.setParams(CHDIR_CMD, "", " CHDIR ", "");
        cominPanel.start();
    }

    static MenuPanel menuPanel=new MenuPanel();

    static void menu() {
        // The menu's size is worked out first; a main panel too small to hold it gets a message in
        // place of the menu.
        menuPanel.calcParam();
        if (menuPanel.tooSmall) {
            Functions.message("too Small!!");
            return;
        }
        menuPanel.start();
    }

    static ListPanel histList = new ListPanel();
    static void historyList(int m) {
        HistoryList lst;
        switch(m) {
        // 0 picks the directory history; any other value picks the pushed list.
        case 0: lst=Histories.directory;break;
        default: lst=Histories.pushed;break;
        }
        histList.setParams(lst);
        if (histList.tooSmall) {
            return;
        }
        histList.start();
    }

    /**
     * Closes whichever of the three overlays is open; calling cancel on one that is not shown
     * still runs its cancel.
     */
    static void childPaneCancel() {
        cominPanel.cancel();
        menuPanel.cancel();
        histList.cancel();
    }

    static void doAction(ComInPanel cp) {
        // The id set by the last setParams picks the action, and every branch receives the field
        // text as is.
        String res=cp.getValue();
        switch(cp.id) {
        case CURSOL_CMD:
            Functions.cursol(res);
            break;
        case MKDIR_CMD:
            Functions.mkdir(res);
            break;
        case EXEC_CMD:
            Functions.exec(res);
            break;
        case COPY_CMD:
            Functions.copy(res);
            break;
        case MOVE_CMD:
            Functions.move(res);
            break;
        case DELETE_CMD:
            Functions.delete(res);
            break;
        case TOUTCH_CMD:
            Functions.toutch(res);
            break;
        case RENAME_CMD:
            Functions.rename(res);
            break;
        case ATTRIB_CMD:
            Functions.attribute(res);
            break;
        case CHDIR_CMD:
            Functions.chdir(res);
            break;
        case EXIT_CMD:
            Functions.exit(res);
            break;
        default:
            break;
        }
    }

    static void doAction(ListPanel lp) {
        String res=lp.getValue();
        // The chosen entry is taken as a path and followed only if it still exists; a missing one
        // is dropped without a message.
        File f=new File(res);
        if (f.exists()) {
            Util.mng.setCurrentPath(f);
            Util.mng.refresh();
        }
    }

    static void doAction(MenuPanel lp) {
        String res=lp.getValue();
        String cmd = mappingString(res);
        cominPanel.setParams(EXEC_CMD,"", " EXEC ", cmd);
        cominPanel.start();
    }


    /**
     * With marks, %0 becomes the first marked name, %1 the second and so on, and %s becomes the
     * space-led list: "diff %0 %1" with a.txt and b.txt gives "diff a.txt b.txt". With no marks,
     * %0 to %9 and %s all become the cursor file's name; with neither, the text comes back
     * unchanged.
     */
    static String mappingString(String m) {
        if (Util.mng.selected.size()>0) {
            int i=0;
            StringBuilder sb=new StringBuilder();
            for(File f: Util.mng.selected) {
                sb.append(" ");
                sb.append(f.getName());
                // %1 followed by a digit is left for %10 and on.
                m=m.replaceAll("%"+i+"(?![0-9])", Matcher.quoteReplacement(f.getName()));
                i++;
            }
            return m.replace("%s", sb.toString());
        } else {
            File f = Util.mng.getCursolFile();
            if (f==null) {
                return m;
            }
            String nm = f.getName();
            for(int i=0;i<10;i++) {
                m=m.replace("%"+i, nm);
            }
            return m.replace("%s", nm);
        }
    }
}
