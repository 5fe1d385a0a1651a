/*
 * Shows a popup grid of 26 user-defined command entries, two columns of 13 rows, over the main
 * panel, with the selected entry drawn in reverse colours. calcParam sizes the popup from the
 * longest entry and the main panel's cell size, and it must run before start, which reads w, h,
 * nrow and fh to place the popup and take focus. Arrow keys, Ctrl+O/P/K/L, the mouse and the wheel
 * all move the shared index idx. Enter, a key listed in MenuMap.keys or a double click closes the
 * popup and passes the panel to CmdManager.doAction with the entry's trimmed value in result.
 * Escape, Tab or a click on the close mark returns focus to the main panel, and Ctrl+W edits the
 * selected entry in place and saves it.
 */
package jfd;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTextField;

// ユーザー設定コマンド 一覧 パネル
final class MenuPanel extends JPanel implements
        KeyListener,MouseListener,MouseWheelListener {

    /**
     * The null layout keeps the bounds that start sets, and the panel listens to its own key,
     * mouse and wheel events.
     */
    public MenuPanel(){
        this.setLayout(null);
        this.setFont(Util.font);
        this.setFocusable(true);

        this.addKeyListener(this);
        this.addMouseListener(this);
        this.addMouseWheelListener(this);
    }

    HashSet emptySet = new HashSet();
    /**
     * An empty set for every traversal id lets Tab reach keyTyped as '\t', where it cancels the
     * popup.
     */
    @Override
    public Set getFocusTraversalKeys (int id){
        // TAB DOWN による フォーカス移動を阻止
        return emptySet;
    }

    @Override
    public void paintComponent(Graphics g){
        Graphics2D g2 = (Graphics2D)g;
        draw(g2);
    }

    /**
     * idx is the selected entry, 0 to 25; posX and posY are cell coordinates that calcPos writes
     * and the next drawing or editRow call reads; fw and fh are the pixel size of one cell, and
     * ncol and nrow give the popup's size in cells.
     */
    int idx; int posX; int posY; int w; int h;
    int fw; int fh; int ncol; int nrow;
    int endidx;

    int bodyHalf; int bodyWidth; int bodyRows;

    boolean tooSmall = false;
    void calcParam(){
        tooSmall = false;
        this.fw = Util.panel.fw;
        this.fh = Util.panel.fh;

        // Each half holds the longest entry plus 3 cells; with a longest entry of 10 the body is
        // 27 cells wide.
        bodyWidth = ((MenuMap.maxByteLen() + 3) * 2) + 1;


        // The body is capped so that the popup fits inside the main panel's columns.
        if(bodyWidth > Util.panel.ncol - 3 ){
            bodyWidth = Util.panel.ncol - 3;
        }

        // Halving and doubling plus one makes the width odd: 26 and 27 both give bodyHalf 13 and a
        // width of 27.
        bodyHalf = (bodyWidth  / 2);
        bodyWidth = (bodyHalf * 2) + 1;

        // One border column on each side.
        ncol = bodyWidth + 2;

        bodyRows = 13;
        nrow = bodyRows + 2;

        w = ncol * fw;
        h = nrow * fh;

        // The selection goes back to the first entry each time the popup is sized.
        idx = 0;
        calcPos(idx);

        if(ncol > Util.panel.ncol || nrow > Util.panel.nrow){
            tooSmall = true;
        }
    }

    public void start(){
        MainPanel panel = Util.panel;

        // (w,h) 指定
        int x = (panel.w - w) / 2;
        // Vertical centring is done in whole rows so the popup lines up with the main panel's text
        // grid; with 40 rows and a popup of 15 the offset is 12 rows.
        int off = ((panel.nrow - nrow) / 2);
        int y = off * fh;
        this.setBounds(x,y,w,h);
        this.setVisible(true);
        panel.add(this);
        panel.inActive();

        active();
    }

    /**
     * The caret is drawn last so that it covers the selected entry's normal text.
     */
    void draw(Graphics2D g2){
        drawBg(g2);
        drawBody(g2);
        drawCaret(g2);
    }

    void drawBg(Graphics2D g2){
        g2.setColor(Util.listColor);
        g2.fillRect(0,0,w,h);
        // This is the close mark that isPaneExit checks for, in the top border row at column ncol
        // - 2.
        drawStringCol(g2,"x",ncol-2,0,Color.BLACK,Util.listColor);
    }

    void drawBody(Graphics2D g2){
        for(int i = 0; i < 26; i++){
            calcPos(i);
            if(i < 13){
                drawStringCol(g2," " + getLine(i),posX,posY);
            }
            else{
                // Right-column entries get a trailing space because the body is one cell wider
                // than two halves, so the last body column is filled as well.
                drawStringCol(g2," " + getLine(i) + " ",posX,posY);
            }
        }
    }

    String getLine(int idx){

        String v = MenuMap.get(idx);
        // The width passed is bodyHalf - 1 because each caller adds a leading space to make up a
        // full half.
        return Util.paddingByteLen(v, bodyHalf - 1);
    }

    void calcPos(int idx){
        // For example, idx 15 gives posX = 1 + bodyHalf and posY = 3: column 1 holds entries 0 to
        // 12, and the next column holds 13 to 25.
        posX = 1 + (idx / 13) * bodyHalf;
        posY = 1 + (idx % 13);
    }

    boolean hasCaret = true;
    void drawCaret(Graphics2D g2){
        if(hasCaret){
            // The drawBody loop leaves posX and posY at entry 25, so the position is worked out
            // again for idx.
            calcPos(this.idx);
            String t = getLine(idx);
            // The caret starts one cell in, past the leading space that drawBody adds.
            drawStringColRev(g2,t,posX + 1,posY);
        }
    }

    void drawStringCol(Graphics2D g2,String s,int x,int y){
        drawStringCol(g2,s,x,y,Color.BLACK,Color.WHITE);
    }

    void drawStringCol(Graphics2D g2,String s,int x,int y,Color fg,Color bg){
        g2.setColor(bg);
        int len = Util.getByteLen(s);
        // The fill width comes from Util.getByteLen, so the background covers the whole padded
        // entry; the text baseline sits 2 pixels above the bottom of the row.
        g2.fillRect((x * fw),(y * fh),(len * fw),fh);
        g2.setColor(fg);
        g2.drawString(s,(x * fw),(y + 1) * fh - 2);
    }

    void drawStringColRev(Graphics2D g2,String s,int x,int y){
        g2.setColor(Util.revbgColor);
        int len = Util.getByteLen(s);
        // The reverse fill starts one pixel to the left of the text.
        g2.fillRect(((x * fw) -1),(y * fh),(len * fw) + 1,fh);
        g2.setColor(Util.revfgColor);
        g2.drawString(s,(x * fw),(y + 1) * fh - 2);
    }


    public void keyPressed (KeyEvent e){
        boolean isControlDown = e.isControlDown();
        int c = e.getKeyCode();

        // Escape is read by key code here, while Enter and Tab are handled by character in
        // keyTyped.
        switch(c){
            case KeyEvent.VK_ESCAPE:
                cancel();
                break;

            case KeyEvent.VK_UP:
                movePrev();
                break;

            case KeyEvent.VK_DOWN:
                moveNext();
                break;

            case KeyEvent.VK_LEFT:
                moveLeft();
                break;

            case KeyEvent.VK_RIGHT:
                moveRight();
                break;

        }


        if(isControlDown){
            switch(c){
                case KeyEvent.VK_O:
                    movePrev();
                    break;

                case KeyEvent.VK_P:
                    moveNext();
                    break;

                case KeyEvent.VK_K:
                    moveLeft();
                    break;

                case KeyEvent.VK_L:
                    moveRight();
                    break;

                case KeyEvent.VK_W:
                    editRow();
                    break;
            }
        }
    }

    public void keyReleased (KeyEvent e){
    }

    public void keyTyped (KeyEvent e){

        char c = e.getKeyChar();
        Util.log("key=%s",c);

        switch (c){
            case '\n':
                ok();
                break;

            case '\t':
                cancel();
                break;
        }

        // A typed character that is a menu key (a to z) selects that entry and runs it at once, as
        // Enter would.
        if(MenuMap.keys.indexOf(c) != -1){
            this.idx = MenuMap.keys.indexOf(c);
            ok();
        }
    }

    public void mouseClicked (MouseEvent e){
        // フォーカス取得
        this.setFocusable(true);
        this.requestFocus();

        if(isPaneExit(e)){
            cancel();
            return;
        }

        // The first click's mousePressed has already moved the caret; the second click runs the
        // entry.
        if(e.getClickCount() == 2){   // double click
            int i = getMouseSelectionIndex(e);
            if(i != -1){
                setPosition(i);
                repaint();
                ok();
            }
        }
    }

    public void mouseEntered (MouseEvent e){
    }

    public void mouseExited (MouseEvent e){
    }

    public void mousePressed (MouseEvent e){
        int i = getMouseSelectionIndex(e);
        if(i != -1){
            setPosition(i);
            repaint();
        }
    }

    public void mouseReleased (MouseEvent e){
    }

    int getMouseSelectionIndex(MouseEvent e){
        int selY = e.getY() / fh;
        // The row gives 0-12, and a cell past the left column adds 13, as calcPos lays the
        // entries out. Border rows give -1.
        if(selY >= 1 && selY < nrow -1){
            int a = selY - 1;
            // Example: with fh 16, fw 8 and bodyHalf 13, a click at (120, 50) gives selY 3, so a
            // is 2, and 120 / 8 = 15 > 13, so the index is 15; the middle column, where x / fw
            // equals bodyHalf, counts as the left column.
            return e.getX() / fw > bodyHalf ? a + 13 : a;
        }
        return -1;
    }

    boolean isPaneExit(MouseEvent e){
        int selY = e.getY() / fh;
        int selX = e.getX() / fw;

        // Only the single cell of the close mark drawn by drawBg closes the popup.
        if(selY == 0 && selX == ncol - 2 ){
            return true;
        }
        return false;
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        int n = e.getWheelRotation();
        // Each notch of the wheel is one step; a positive rotation moves down.
        movePosition(n);
    }

    public void moveNext(){
        next();
        repaint();
    }

    public void movePrev(){
        prev();
        repaint();
    }

    public void moveRight(){
        right();
        repaint();
    }

    public void moveLeft(){
        left();
        repaint();
    }

    String result = null;

    /**
     * Holds null until ok sets it just before CmdManager.doAction receives this panel.
     */
    public String getValue(){
        return this.result;
    }

    // 決定
    void ok(){
        // Unlike cancel, ok does not make the main panel active again.
        MainPanel panel = Util.panel;
        this.setVisible(false);
        panel.remove(this);
        this.result = MenuMap.getValue(idx).trim();
        CmdManager.doAction(this); // ** Cmdを実行 **
    }

    // キャンセル
    void cancel(){
        MainPanel panel = Util.panel;
        this.setVisible(false);
        panel.remove(this);
        panel.active();
    }

    boolean edited = false;
    JTextField txt = new JTextField();
    void editRow(){
        edited = false;
        calcPos(this.idx);
        // The field sits one row below the top of the selected row, is one half wide and 22 pixels
        // high; inActive then hides the caret while the field has focus.
        txt.setBounds(posX * fw,(posY * fh) + fh + 2,
                                bodyHalf * fw, 22);
        txt.setText(MenuMap.getValue(this.idx));
        txt.setVisible(true);
        this.add(txt);
        txt.requestFocus();
        inActive();

        // The field is reused, so the listener of an earlier edit is dropped first.
        for(KeyListener l : txt.getKeyListeners()){
            txt.removeKeyListener(l);
        }
        txt.addKeyListener(new KeyAdapter(){
            @Override
            public void keyTyped (KeyEvent e){
                char c = e.getKeyChar();
                // Enter sets edited and Tab does not, but both go through editRowEnd, which saves
                // the field's text in either case.
                if(c == '\n'){
                    edited = true;
                    editRowEnd();
                }
                else if(c == '\t'){
                    editRowEnd();
                }
            }
        });
    }

    void editRowEnd(){
        txt.setVisible(false);
        this.remove(txt);
        // The field's text is written to entry idx and saved at once, and then focus and the caret
        // return to the grid.
        MenuMap.put(idx, txt.getText());
        MenuMap.save();
        active();
    }

    public void setPosition(int i){
        this.idx = i;
    }

    public void movePosition(int off){
        // For example, an offset of -3 calls movePrev three times, so the index wraps at each step
        // and the panel repaints each time.
        if(off > 0){
            for(int i = 0; i < off; i++){
                moveNext();
            }
        }
        else{
            for(int i = 0; i < -off; i++){
                movePrev();
            }
        }
    }

    public void next(){
        // Going down from the bottom of the left column (12) continues at the top of the right
        // column (13), and 25 wraps to 0.
        if(++idx >= 26){
            idx = 0;
        }
    }

    public void prev(){
        if(--idx < 0){
            idx = 25;
        }
    }

    public void right(){
        // A left-column entry moves across to the same row; a right-column entry moves to the next
        // row's left entry, so 14 becomes 2, and 25 wraps to 0.
        if(idx == 25){
            idx = 0;
        }
        else if(idx < 13){
            idx += 13;
        }
        else{
            idx -= 12;
        }
    }

    public void left(){
        // This mirrors right: 2 becomes 14, which is the previous row's right entry, and 0 wraps
        // to 25.
        if(idx == 0){
            idx = 25;
        }
        else if(idx >= 13){
            idx -= 13;
        }
        else{
            idx += 12;
        }
    }

    void active(){
        this.setFocusable(true);
        this.requestFocus();
        hasCaret = true;
        repaint();
    }

    void inActive(){
        hasCaret = false;
        repaint();
    }

}
