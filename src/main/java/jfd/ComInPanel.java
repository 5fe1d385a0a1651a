/*
 * Shows a one-line prompt over the main panel and turns the user's keys into a confirmed value or
 * a cancel. setParams must come first: it sets the command id, texts and default value and lays
 * out the labels and field in character cells of the main panel. start() then adds the panel,
 * focuses the field and deactivates the main panel. keyPressed records which key closes the prompt
 * and handles history, editing and completion; keyTyped then closes it, and ok() runs
 * CmdManager.doAction while cancel() does not. While a ListPopup is open, it sees each key first.
 */
package jfd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * One-line input overlay for commands: Enter confirms, ESC or Tab cancels, and Ctrl keys edit
 * or complete.
 */
final class ComInPanel extends JPanel implements KeyListener {

    /**
     * One of the CmdManager *_CMD ids; it picks the action in doAction, and history recall,
     * history search and recording apply only to EXEC_CMD.
     */
    int id;
    JLabel titleLabel;
    JLabel cmdLabel;
    JTextField txt;
    /**
     * When true, the first char typed replaces the text and confirms.
     */
    boolean oneCharMode=false;
    // Enter, ESC or TAB, pressed in the field: ok() or cancel() waits for the key's typed char, so
    // that the char does not go on to the list once the list has the keyboard again. -1 until a key
    // is pressed in this prompt: the typed char of the key that opened it is not taken.
    int closeKey;

    /**
     * Where a completion popup is placed inside this panel: just below the field's left edge.
     */
    int popX, popY;

    public ComInPanel(){
        setBackground(Util.bgColor);
        setLayout(null);

        titleLabel = new JLabel();
        titleLabel.setFont(Util.font);
        titleLabel.setBackground(Util.revbgColor);
        titleLabel.setForeground(Util.revfgColor);
        titleLabel.setOpaque(true);

        cmdLabel = new JLabel();
        cmdLabel.setFont(Util.font);
        cmdLabel.setBackground(Util.revbgColor);
        cmdLabel.setForeground(Util.revfgColor);
        cmdLabel.setOpaque(true);

        txt = new JTextField();
        txt.setForeground(Util.fgColor);
        txt.setBackground(Util.bgColor);
        txt.setFont(Util.font);
        txt.setBorder(null);

        add(cmdLabel);
        add(txt);

        txt.addKeyListener(this);
    }

    public void setParams(int id, String title, String cmd, String defvalue) {
        setParams(false, id,title,cmd,defvalue);
    }

    public void setParams(boolean oneCharMode,int id, String title, String cmd, String defvalue) {
        MainPanel panel=Util.panel;
        this.oneCharMode=oneCharMode;
        this.id=id;
        titleLabel.setText(title);
        cmdLabel.setText(cmd);
        txt.setText(defvalue);
        txt.setCaretPosition(0);

        // Widths are Util.getByteLen times the font width. With fw 8, a title of 11 and a label of
        // 13 give tlen 88 and clen 104, so xpos is 104: the label spans 8 to 112, the field starts
        // at 116 and the title is centred on 112, spanning 68 to 156.
        int tlen=Util.getByteLen(title)*panel.fw;
        // An empty title takes no row, so the label and field sit at y 0.
        if (title.isEmpty()) {
            tlen=0;
        }
        int clen=Util.getByteLen(cmd)*panel.fw;
        int xpos = tlen/2>clen?tlen/2:clen;
        int ttlw=xpos+panel.w/2;
        int hh=panel.fh+2;
        int y=0;
        if(tlen != 0){
            titleLabel.setBounds(panel.fw+xpos-tlen/2,y, tlen, hh);
            add(titleLabel);
            y += hh +2;
            titleLabel.setVisible(true);
        }else{
            titleLabel.setVisible(false);
        }

        cmdLabel.setBounds(panel.fw+xpos-clen,y, clen, hh);
        txt.setBounds(panel.fw+xpos+4,y,panel.w/2-2,hh);

        y += hh;

        // The prompt sits halfway down the main panel's total rows, with its left edge set so that
        // the label and field are near the centre.
        int yh=(panel.headerRows+panel.footerRows+panel.bodyRows)/2;
        setBounds(panel.w/2-xpos+4-panel.fw,yh*panel.fh, ttlw, y);
        popX=panel.fw+xpos+2+2;
        popY=y+2;
    }

    public void start() {
        MainPanel panel=Util.panel;
        // -1 until the next key press, so the typed char of the key that opened the prompt is
        // ignored.
        closeKey=-1;
        setVisible(true);
        panel.add(this);
        txt.requestFocus();
        panel.inActive();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Any press here ends the -1 state, so later typed chars are handled.
        closeKey=0;
        // An open popup handles the key first; when it takes the key, the field does nothing with
        // it.
        if (popup!=null && popup.keyPressed(e)) {
            return;
        }
        int code=e.getKeyCode();
        switch(code) {
        case KeyEvent.VK_ENTER:
        case KeyEvent.VK_ESCAPE:
        case KeyEvent.VK_TAB:
            closeKey=code;
            break;
        case KeyEvent.VK_UP:
            backHistory();
            break;
        case KeyEvent.VK_DOWN:
            nextHistory();
            break;
        }


        if(e.isControlDown()) {
            switch(code) {
            case KeyEvent.VK_R:
                delHistory();
                break;
            case KeyEvent.VK_D:
                delEnd();
                break;
            case KeyEvent.VK_A:
                gotoTop();
                break;
            case KeyEvent.VK_S:
                seekCmd();
                break;
            case KeyEvent.VK_Z:
                gotoEnd();
                break;
            case KeyEvent.VK_G:
                filePadding();
                break;
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // Only a press made while this prompt has focus lets a typed char act.
        if (closeKey==-1) {
            return;
        }
        // The typed char also goes to an open popup, and handling goes on below.
        if (popup!=null) {
            popup.keyTyped(e);
        }
        if (oneCharMode) {
            txt.setText(""+e.getKeyChar());
            ok();
        } else if (closeKey==KeyEvent.VK_ENTER) {
            closeKey=0;
            ok();
        } else if (closeKey!=0) {
            closeKey=0;
            cancel();
        }
    }


    public String getValue() {
        return txt.getText();
    }


    /**
     * Moves the command history back one entry and shows it; other prompts ignore Up.
     */
    void backHistory() {
        if(id != CmdManager.EXEC_CMD) {
            return;
        }
        Histories.command.prev();
        currentHistory();
    }

    void currentHistory() {
        // A null current entry leaves the text as it is.
        String c=Histories.command.cur();
        if (c!=null) {
            txt.setText(c);
            txt.setCaretPosition(0);
        }
    }

    void nextHistory() {
        if(id != CmdManager.EXEC_CMD) {
            return;
        }
        Histories.command.next();
        currentHistory();
    }

    void delHistory() {
        // Removes the trimmed text from the command history and then shows whatever entry is now
        // current.
        Histories.command.remove(txt.getText().trim());
        currentHistory();
    }

    void delEnd() {
        // Deletes from the caret to the end of the text.
        int pos=txt.getCaretPosition();
        Document doc=txt.getDocument();
        try{
             doc.remove(pos, doc.getLength()-pos);
        }catch(BadLocationException e){
            Util.log(e);
        }
    }

    void gotoTop() {
        txt.setCaretPosition(0);
    }

    void gotoEnd() {
        txt.setCaretPosition(txt.getText().length());
    }

    void seekCmd() {
        if(id != CmdManager.EXEC_CMD) {
            return;
        }
        String t=txt.getText();
        ArrayList<String> res=new ArrayList<String>();
        // Keeps the history entries that start with the typed text; empty text keeps them all.
        // With no match nothing changes, and a single match replaces the whole text.
        for(String c: Histories.command.list) {
            if (c.startsWith(t)) {
                res.add(c);
            }
        }
        if (res.size()==0) {
            return;
        }
        if (res.size()==1) {
            txt.setText(res.get(0));
            return;
        }
        createShow(res, txt.getText(), 0, seekAct);
    }

    final transient ActionListener seekAct=new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // selected is false when the popup closed without a choice; in every case the popup is
            // hidden and dropped, so keys go back to the field.
            if (popup.selected) {
                txt.setText(popup.selectedValue);
            }
            popup.setVisible(false);
            popup=null;
        }
    };


    ListPopup popup=null;

    static final String FILECHARS=".:/\\";

    /**
     * Replaces any earlier popup reference; spos is where the token being completed starts.
     */
    void createShow(ArrayList<String> res, String src, int spos, ActionListener act) {
        popup=new ListPopup();
        popup.setParams(res, src, spos, act);
        popup.setListener();
        popup.setPopupLocation(this, popX, popY);
        popup.setVisible(true);
    }

    /**
     * Walks back from the caret over identifier characters and . : / \ to find the token to
     * complete. For "cat src/Ma" with the caret at the end, the token is "src/Ma"; with the caret
     * at 0 or after a space it is "", which every name matches.
     */
    void filePadding() {
        int epos=txt.getCaretPosition();
        String t=txt.getText();
        char c;
        int spos=epos;
        outer:
        for(int i=epos-1;i>=0;i--) {
            c=t.charAt(i);
            if (!Character.isJavaIdentifierPart(c)) {
                if (FILECHARS.indexOf(c)==-1) {
                    break outer;
                }
            }
            spos=i;
        }
        String src=t.substring(spos, epos);
        Util.log(">%s<",src);
        ArrayList<String> res=new ArrayList<String>();
        String s;
        for(String f: Util.mng.fileList) {
            // Every slash is removed from a file list entry before it is compared, so the names
            // offered carry no slash.
            s=f.replace("/", "");
            if (s.startsWith(src)) {
                res.add(s);
            }
        }
        if (res.size()==0) {
            return;
        }
        if (res.size()==1) {
            // A single match replaces the token between spos and the caret.
            replace(spos, src.length(), res.get(0));
            return;
        }
        createShow(res, src, spos, paddingAct);
    }

    /**
     * Removes len chars at s and inserts v at the same offset; an offset out of range is only
     * logged.
     */
    void replace(int s, int len, String v) {
        Document doc=txt.getDocument();
        try {
            doc.remove(s, len);
            doc.insertString(s, v, null);
        } catch (BadLocationException be) {
            Util.log(be);
        }
    }

    final transient ActionListener paddingAct=new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (popup.selected) {
                // Length is taken from the caret at selection time, since the text may have
                // changed while the popup was open. Nothing is replaced when the caret is before
                // the token start; at the start of an empty token the name is inserted.
                int len=txt.getCaretPosition()-popup.spos;
                if (len>=0) {
                    replace(popup.spos, len, popup.selectedValue);
                }
            }
            popup.setVisible(false);
            popup=null;
        }
    };

    void ok() {
        MainPanel panel=Util.panel;
        // The prompt is removed before the action runs, and the main panel is made active only
        // after it.
        setVisible(false);
        panel.remove(this);
        if(id == CmdManager.EXEC_CMD) {
            // Only EXEC text is recorded, exactly as typed and before it runs.
            Histories.command.add(txt.getText());
        }
        CmdManager.doAction(this);
        panel.active();
    }

    void cancel() {
        // Closes the prompt without running any action or adding to the history.
        MainPanel panel=Util.panel;
        setVisible(false);
        panel.remove(this);
        panel.active();
    }
}
