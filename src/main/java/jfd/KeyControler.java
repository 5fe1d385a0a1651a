/*
 * Routes the main view's key events to file-list movement and commands. keyPressed handles
 * navigation keys first, then either ends an incremental search or, outside one, handles Ctrl
 * shortcuts. keyTyped sends characters to the search while one is active and to single-key
 * commands otherwise. incSearchMode and incBuff carry the search state between events.
 */
package jfd;

import java.awt.event.KeyEvent;

final class KeyControler {
    /**
     * Modifier state of the latest key press, overwritten on every keyPressed call.
     */
    static boolean isShiftDown = false;
    static boolean isControlDown = false;
    
    static void keyPressed(KeyEvent e) {
        isShiftDown = e.isShiftDown();
        isControlDown = e.isControlDown();
        int c = e.getKeyCode();
        boolean done = true;
        switch(c) {
            case KeyEvent.VK_HOME: Util.mng.moveTop(); break;
            case KeyEvent.VK_END: Util.mng.moveEnd(); break;
            case KeyEvent.VK_PAGE_UP: Util.mng.beforePage(); break;
            case KeyEvent.VK_PAGE_DOWN: Util.mng.nextPage(); break;
            case KeyEvent.VK_RIGHT: Util.mng.moveRight(); break;
            case KeyEvent.VK_LEFT: Util.mng.moveLeft(); break;
            case KeyEvent.VK_UP: Util.mng.moveUp(); break;
            case KeyEvent.VK_DOWN: Util.mng.moveDown(); break;
            case KeyEvent.VK_ESCAPE: CmdManager.exit(); break;
            case KeyEvent.VK_BACK_SPACE: Util.mng.gotoParent(); break;
            default: done=false;
        }
        
        // Navigation keys still act during a search and also end it, as does a second Ctrl+S.
        if(incSearchMode) {
            if(done || (isControlDown && c == KeyEvent.VK_S)) {
                endIncSearch();
            }
        } else if(isControlDown) {
            switch(c) {
                case KeyEvent.VK_K: Util.mng.moveLeft(); break;
                case KeyEvent.VK_L: Util.mng.moveRight(); break;
                case KeyEvent.VK_O: Util.mng.moveUp(); break;
                case KeyEvent.VK_P: Util.mng.moveDown(); break;
                case KeyEvent.VK_Z: Util.mng.moveEnd(); break;
                case KeyEvent.VK_A: Util.mng.moveTop(); break;
                case KeyEvent.VK_F: Util.mng.movePosition(10); break;
                case KeyEvent.VK_B: Util.mng.movePosition(-10); break;
                case KeyEvent.VK_S: startIncSearch(); break;
                case KeyEvent.VK_R: Functions.readHistory(); break;
                case KeyEvent.VK_W: Functions.saveHistory();break;
                default:
            }
        }
    }

    static void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // While a search is active, every typed character goes to it, so single-key commands are
        // off until it ends.
        if(incSearchMode) {
            incSearchTyped(c);
            return;
        }
        
        switch(c) {
            case '*': Util.mng.sortModeChange(); break;
            case '.': Util.mng.sortTypeChange(); break;
            // Space and h both toggle selection and differ only in the flag passed to
            // selectChange.
            case ' ': Util.mng.selectChange(false); break;
            case 'h': Util.mng.selectChange(true); break;
            case '!': CmdManager.seekCursolFile(); break;

            case 'f': Util.mng.nextPage(); break;
            case 'b': Util.mng.beforePage(); break;
            case '\n': Util.mng.openCurrent(); break;
            case '\t': CmdManager.exit(); break;
            case 'r': Util.mng.refresh(); break;
            case 'q': Util.mng.dispModeChange(); break;
            case 'l': CmdManager.historyList(1); break;
            case 'k': CmdManager.historyList(0); break;
            case 'o': Functions.pop(); break;
            case 'p': Functions.push(); break;


            case 'c': Functions.cut(); break;
            case 'v': Functions.paste(); break;


            
            case '0': CmdManager.menu(); break;
            case '1': CmdManager.mkdir(); break;
            case '2': CmdManager.exec(); break;
            case '3': CmdManager.copy(); break;
            case '4': CmdManager.delete(); break;
            case '5': CmdManager.rename(); break;
            case '6': CmdManager.attribute(); break;
            case '7': CmdManager.edit(); break;
            case '8': CmdManager.move(); break;
            case '9': CmdManager.chdir(); break;
            case 't': CmdManager.toutch(); break;
        }
    }

    static boolean incSearchMode = false;
    static StringBuilder incBuff = null;

    /**
     * The first character after startIncSearch only creates the buffer and is itself dropped. Each
     * later character is appended and the whole buffer is passed to seekFile, and a false result
     * ends the search.
     */
    static void incSearchTyped(char c) {
        if(incBuff == null) {
            incBuff = new StringBuilder();
            return;
        }
        incBuff.append(c);
        if(! Util.mng.seekFile(incBuff.toString())) {
            endIncSearch();
        }
    }

    /**
     * incBuff is reset so that incSearchTyped begins a new pattern.
     */
    static void startIncSearch() {
        incSearchMode = true;
        incBuff = null;
    }

    static void endIncSearch() {
        incSearchMode = false;
        incBuff = null;
    }
}
