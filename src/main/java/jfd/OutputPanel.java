/*
 * Shows command output in a scrolling text pane, with a one-line field below it for prompts.
 * Output bytes fed one at a time to addChar pass through a stateful charset decoder, so a
 * multibyte character appears only once all of its bytes have arrived, and the oldest lines are
 * dropped once there are more than Util.maxLines. While cmdOutputStream is set, keys typed in the
 * pane are sent to the running command. waitMode waits for a space, and pager mode reads a file
 * one screenful at a time on a background thread that blocks on lock until pagerWaitKey wakes it.
 * Ctrl+C in either component calls Functions.killCommand.
 */
package jfd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

///////////////////// OutputPanel //////////////////

//////////////////////////////////////////////////////////////////////
// 出力パネル
final class OutputPanel extends JPanel  {

    JTextPane text = null;
    JTextField intext = null;
    JPopupMenu pop = null;
    JMenuItem copyItem = null;

    public OutputPanel(){
        text = new JTextPane();
        text.setBackground(Color.WHITE);
        text.setForeground(Util.fgColor);
        text.setFont(Util.font);

        intext = new JTextField();
        intext.setBorder(null);
        intext.setBackground(Util.revbgColor);
        intext.setForeground(Util.revfgColor);
        intext.setFont(Util.font);

        JScrollPane scroll = new JScrollPane(text);
        this.setLayout(new BorderLayout());
        this.add(scroll,BorderLayout.CENTER);
        this.add(intext,BorderLayout.SOUTH);

        createPopup();

        setListener();
    }

    public void addString(String str){
        // JTextPane
        try {
            Document doc = text.getDocument();
            int len = doc.getLength();
            // After appending, the caret moves to the end so that the pane scrolls down; addString
            // does not count rows.
            doc.insertString(len,str,null);
            len = doc.getLength();
            text.setCaretPosition(len);
        } catch (BadLocationException ex) {
            Util.log(ex);
        }
    }

    // 1バイトずつ デコードして出力
    int rows = 0;   // 改行数
    /**
     * The char is cast to a byte, so callers pass raw byte values such as the results of
     * FileInputStream.read.
     */
    public void addChar(char c){
        try{
            String s = decode((byte)c);
            if(s != null){
                Document doc = text.getDocument();
                int len = doc.getLength();
                doc.insertString(len,s,null);
                if(c == '\n'){
                    rows++;
                }
                // For example, with a maxLines of 1000, the 1001st newline removes everything up
                // to and including the first newline, which brings rows back to 1000.
                if(rows > Util.maxLines){
                    // 先頭の１行を削除
                    String t = doc.getText(0,doc.getLength() -1);
                    int i = t.indexOf("\n");
                    if(i != -1){
                        doc.remove(0,i + 1);
                        --rows;
                    }
                }
           }
        }
        catch(IOException iex){
            Util.log(iex);
        }
        catch(BadLocationException ex){
            Util.log(ex);
        }
    }

    public void refreshPos(){
        Document doc = text.getDocument();
        text.setCaretPosition(doc.getLength());
    }

    static Hashtable<String,CharsetDecoder> decoders = null;
    static CharsetDecoder decoder = null;
    static String encName;
    static synchronized void setCurrentDecoder(String name){
        // The table is created on first use with three decoders; any other name is added when it
        // is first asked for, and Charset.forName throws for a name it does not know.
        if(decoders == null){
            decoders = new Hashtable<String,CharsetDecoder>();
            decoders.put("UTF-8",Charset.forName("UTF-8").newDecoder());
            decoders.put("Shift_JIS",Charset.forName("Shift_JIS").newDecoder());
            decoders.put("EUC-JP",Charset.forName("EUC-JP").newDecoder());
        }

        Util.log("CurrentDecoder = %s",name);
        if(!decoders.containsKey(name)){
            decoders.put(name,Charset.forName(name).newDecoder());
        }

        decoder = decoders.get(name);
        // Each name keeps one decoder that is reused, so reset and buffClear discard any partial
        // sequence left from earlier output.
        decoder.reset();

        encName = name;
        Util.output.buffClear();
    }

    /**
     * bb holds bytes that are not yet decoded, and cb receives the decoded chars for one call.
     */
    ByteBuffer bb = ByteBuffer.allocateDirect(16);
    CharBuffer cb = CharBuffer.allocate(16);

    void buffClear(){
        Util.output.bb.clear();
        Util.output.cb.clear();
    }

    public String decode(byte b) throws IOException{

        if(decoder == null) setCurrentDecoder("UTF-8");
        bb.put(b);
        // The buffer is flipped so that the decoder reads the bytes that are pending plus the new
        // one.
        bb.flip();

        CoderResult cr = decoder.decode(bb,cb,false);
              // ↑ここで decoderは状態保持しているので、New()しない
        // Bad bytes are skipped, and the bytes after them are decoded.
        while(cr.isError()){
            // cr.length() is the length of the malformed input, so those bytes are stepped over.
            bb.position(bb.position() + cr.length());
            cr = decoder.decode(bb,cb,false);
        }
        // Any result other than underflow clears the decoded chars and returns null, which addChar
        // skips.
        if(!cr.isUnderflow()){
            cb.clear();
            return null;
        }

        cb.flip();

        if(bb.hasRemaining()){
            // An incomplete sequence stays in the buffer: for a 3-byte UTF-8 char, the first two
            // calls return an empty string and the third returns the char.
            bb.compact();       // 割り切れなかったバイトを先頭に
        }
        else{
            bb.clear();
        }

        String s = cb.toString();
        cb.clear();
        return s;
    }

    public void addCmdStringLater(final String str){

        // The text is set on the Swing event thread, so the pager and command threads can call
        // this method.
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                intext.setText(str);
                intext.setCaretPosition(str.length());
                intext.validate();
            }
        });
    }

    private void createPopup(){
        pop = new JPopupMenu();
        copyItem = new JMenuItem("コピー");
        pop.add(copyItem);
        copyItem.addActionListener(new ActionListener(){
            public void actionPerformed (ActionEvent e){
                text.copy();
            }
        });
    }

    public void clear(){
        text.setText("");
        intext.setText("");
        // Resetting rows restarts the count used for trimming.
        rows = 0;
    }

    /**
     * A non-null stream marks a running command and receives the keys typed in the pane.
     */
    static OutputStream cmdOutputStream = null;
    static final String HIT_KEY = "  Hit space key !! ";

    private void setListener(){

        // 右クリックでポップアップメニューを表示
        text.addMouseListener(new MouseAdapter(){
            public void mouseClicked (MouseEvent e){
                // A single right click (button 3) opens the copy menu.
                if(e.getClickCount() == 1 &&
                    (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0){
                    pop.show(e.getComponent(),e.getX(),e.getY());
                }
            }
        });

        text.addKeyListener(new KeyAdapter(){
            public void keyTyped (KeyEvent e){
                if(cmdOutputStream != null) { // コマンド実行中
                    // The checks run in a fixed order: hit-key wait first, then the pager prompt,
                    // and only then are keys forwarded to the command.
                    if(waitMode){
                        if(e.getKeyChar() == ' '){
                            waitEnded();
                        }
                        return;
                    }
                    if(pagerWaitMode){
                        pagerWaitKey(e.getKeyChar());
                        return;
                    }

                    // コマンド実行中に key入力があった場合
                    try {
                        // The char is encoded with the platform default charset before it is
                        // written.
                        cmdOutputStream.write( (""+ e.getKeyChar()).getBytes());
                        cmdOutputStream.flush();
                    } catch (IOException ex) {
                        Util.log(ex);
                    }
                }
            }

            public void keyPressed (KeyEvent e){
                if(e.isControlDown()){
                    switch(e.getKeyCode()){
                        case KeyEvent.VK_C:
                            Util.log("kill>>>>");
                            Functions.killCommand();
                            break;
                    }
                }
            }
        });

        // JTextField intextの場合
        intext.addKeyListener(new KeyAdapter(){
            public void keyTyped (KeyEvent e){
                if(waitMode){
                    if(e.getKeyChar() == ' '){
                        waitEnded();
                    }
                    return;
                }
                if(pagerWaitMode){
                    pagerWaitKey(e.getKeyChar());
                    return;
                }
            }

            public void keyPressed (KeyEvent e){
                if(e.isControlDown()){
                    if(e.getKeyCode() == KeyEvent.VK_C){
                        Util.log("kill>>>>");
                        Functions.killCommand();
                    }
                }
            }
        });
    }

    boolean waitMode = false;
    void hitKeyWait(){
        // Repeated calls do nothing while a wait is already pending; closing the command stream
        // stops keys from going to the command.
        if(waitMode) return;
        clearCmdStream();
        addCmdStringLater(HIT_KEY);
        waitMode = true;
        intext.requestFocus();
    }

    void waitEnded(){
        waitMode = false;
        Util.showMain();
    }

    static synchronized void clearCmdStream(){
        if(cmdOutputStream != null){
            // Errors on close are ignored, and the field is cleared either way.
            try{ cmdOutputStream.close();} catch(Exception ex){}
            cmdOutputStream = null;
        }
    }

///////////// pager /////////////////////
    FileInputStream pgStream = null;
    /**
     * pagerEnd is set by 'q' or by a read error, pagerEof at the end of the file, and
     * pagerWaitMode while a key is awaited; lock hands a key over from the Swing listeners to the
     * pager thread.
     */
    boolean pagerEnd = false;
    boolean pagerEof = false;
    boolean pagerWaitMode = false;    // キー入力待ち中か？
    int backupPos = -1;
    Object lock = new Object();

    static final String PAGER_CONTINUE = "  continue (quit:q) ! ";
    void pagerStart(File f){
        clear();
        try {
            pgStream = new FileInputStream(f);
        } catch (IOException ex) {
            Util.log(ex);
            // If the file cannot be opened, no thread is started and the flags keep their old
            // values.
            return;
        }

        pagerWaitMode = false;
        pagerEnd = false;
        pagerEof = false;
        backupPos = -1;

        Thread pagerThread = new Thread(){
            @Override
            public void run(){
                pagerMain();
            }
        };

        pagerThread.start();
    }

    void pagerWait(){
        if(pagerWaitMode){
            return;
        }
        // At end of file the pager switches to the hit-key wait and leaves pagerWaitMode false, so
        // pagerMain does not block and its loop ends.
        if(pagerEof){
            // 最大バイト数以内で、最終行になった
            pagerWaitMode = false;
            hitKeyWait();
            return;
        }
        pagerWaitMode = true;
        addCmdStringLater(PAGER_CONTINUE);
        intext.requestFocus();
    }

    void pagerWaitKey(char c){
        // 'q' ends paging and shows the main view; any other key only lets the next page be read.
        if(c == 'q'){
            pagerWaitMode = false;
            pagerEnd = true;
            Util.showMain();
        }
        // The flag is cleared before notifyAll so that the waiting loop in pagerMain exits.
        pagerWaitMode = false;
        // notify;
        synchronized(lock){
            lock.notifyAll();
        }
    }

    // pagerのメイン
    void pagerMain(){
        int maxRow = Util.panel.nrow - 1;
        // One page is up to nrow - 1 lines or a byte limit; for a 40 by 80 panel that is 39 lines
        // or 39 * 79 * 10 = 30810 bytes.
        int maxBytes = maxRow * (Util.panel.ncol -1) * 10;

        while (!pagerEnd && !pagerEof) {
            try {
                readBytes(maxRow, maxBytes);
            } catch (IOException e) {
                pagerEnd = true;    // 読込エラー時
            }

            pagerWait();
            synchronized(lock){
                try {
                    // The flag is checked again after each wake-up, so reading goes on only once
                    // pagerWaitKey has cleared it.
                    while (pagerWaitMode){
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        try {
            // The stream is closed after 'q', at end of file or after a read error.
            pgStream.close();
        } catch (Exception e) {
            Util.log(e);
        }
    }

    /**
     * Bytes are read one at a time into addChar and reading stops after row newlines or bytes
     * bytes, at end of file, or when pagerEnd is set; the finally block always scrolls to the end.
     */
    void readBytes(int row,int bytes) throws IOException{
        int r = 0; // 読込バイト数
        int lf = 0; // 改行数
        try{
            while (true) {
                if (pagerEnd) return;
                int c = pgStream.read();

                ++r;
                if (c == -1) {
                    pagerEof = true;    // 最後
                    return;
                }

                addChar((char)c);

                if (c == '\n') {
                    ++lf;
                    if (lf >= row) {
                        return;
                    }
                }
                if (r >= bytes) {
                    return;
                }
            }
        }
        finally{
            refreshPos();
        }
    }
}
