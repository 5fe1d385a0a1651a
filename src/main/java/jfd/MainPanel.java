/*
 * Draws a text-grid file browser in a Swing panel and hands keyboard, mouse and wheel input to
 * other classes. Each repaint measures the panel in columns (the width of a space) and rows (the
 * font height). It then splits the rows into a header (the wrapped path, file count and page), a
 * body (the current page of names from mng) and a footer (function-key labels). The panel is
 * flagged too small when no body rows remain or the width is at most HEAD2_SIZE columns. Mouse hit
 * tests convert pixels back to the same column and row layout that the draw methods use.
 */
package jfd;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

final class MainPanel extends JPanel implements KeyListener, MouseListener, MouseWheelListener{

	DirManager mng;
	/**
	 * Registers the panel as its own key, mouse and wheel listener and makes it focusable, so that
	 * key events reach KeyControler.
	 */
	public MainPanel(String path){
		setLayout(null);
		setFont(Util.font);
		setFocusable(true);
		addKeyListener(this);
		addMouseListener(this);
		addMouseWheelListener(this);
	}
	HelpToolTip help = new HelpToolTip();
	static String MAIN_TOOLTIP=
			"終了 \n"+
			"\n"+
			"  ESC/TAB : 終了\n"+
			"\n"+
			"カーソル移動\n"+
			"\n"+
			"  ↑(ctl+O),↓(ctl+P),←(ctl+K),→(ctl+L) : 上,下,左,右\n"+
			"  PageUp(F),   PageDown(B): 前ページ, 次ページ\n"+
			"  Home(ctl+A), End(ctl+Z) : 先頭, 最後\n"+
			"  ctl+F, ctl+B : 前後へskip\n"+
			"  !      : ファイル名指定でカーソルを設定\n"+
			"  ctl+S  : インクりメンタルサーチの開始/終了\n"+
			"\n"+
			"ディレクトリ/ファイル操作\n"+
			"\n"+
			"  RTN    : ディレクトリの場合,そのディレクトリへ移動\n"+
			"           ファイルの場合,PAGERでファイルを開く\n"+
			"  BS     : 親ディレクトリへ\n"+
			"  P, O   : カレントディレクトリを履歴にPUSH\n"+
			"           履歴からPOPしてディレクトリへ移動\n"+
			"  L      : PUSHしたディレクトリの履歴リストを表示,選択\n"+
			"  K      : 移動したディレクトリの履歴リストを表示,選択\n"+
			"  ctl+W  : 履歴を保存\n"+
			"  ctl+R  : 履歴を読み込み\n"+
			"  Space  : ファイルの選択マーク(On/Off)\n"+
			"  H      : すべてのファイルを選択マーク(On/Off)\n"+
			"  C, V   : CUT, PASTE\n"+
			"  0から9 : ファンクションキーの機能\n"+
			"  T      : 更新日付の変更\n"+
			"  Q      : 表示モードの変更(ファイル名/詳細)\n"+
			"  R      : 再描画\n"+
			"  .      : ソート条件の変更(名前, 更新日付,サイズ)\n"+
			"  *      : ソート順の変更(昇順,降順)\n"+
			"";
	static String MENU_TOOLTIP=
			"メニュー\n"+
			"\n"+
			"  ESC/TAB   : キャンセル\n"+
			"  RTN       : 選択した項目をコマンド行に貼り付け\n"+
			"  ↑(ctl+O),↓(ctl+P),←(ctl+K),→(ctl+L) : 上,下,左,右\n"+
			"  ctl+W     : 項目を編集\n"+
			"";
	static String CMD_TOOLTIP=
			"入力\n"+
			"\n"+
			"  ESC/TAB    : キャンセル\n"+
			"  RTN        : 実行\n"+
			"  Home(ctl+A), End(ctl+Z) : 先頭, 最後\n"+
			"  ctl+C/ctl+V: CUT/PASTE\n"+
			"  ctl+D      : カーソル位置以降をクリア\n"+
			"  ctl+G      : ファイル名補完\n"+
			"  ctl+S      : 一致するEXECの履歴を検索\n"+
			"  ↑/↓      : EXECの前後履歴の設定\n"+
			"  ctl+R      : 今のEXEC履歴を削除\n"+
			"\n"+
			"内部コマンド\n"+
			"  cd,chdir   : ディレクトリの移動\n"+
			"  setProperty key=val : プロパティの設定\n"+
			"";
	static String LIST_TOOLTIP=
			"履歴リスト\n"+
			"\n"+
			"  ESC/TAB   : キャンセル\n"+
			"  RTN       : 選択したデイレクトリへ移動\n"+
			"  ↑(ctl+O),↓(ctl+P) : 上,下\n"+
			"  Home(ctl+A), End(ctl+Z) : 先頭, 最後\n"+
			"  ctl+R      : 選択項目を履歴リストから削除\n"+
			"";
	/**
	 * Toggles the help popup. The text depends on which CmdManager child pane is currently inside
	 * this panel, checked in the order menu, command input, history list, with the main help as
	 * the fallback. A second call while the popup is visible hides it.
	 */
	void showToolTip(int x, int y){
		if(!help.isVisible()){
			if(isAncestorOf(CmdManager.menuPanel)){
				help.setText(MENU_TOOLTIP);
			}else if(isAncestorOf(CmdManager.cominPanel)){
				help.setText(CMD_TOOLTIP);
			}else if(isAncestorOf(CmdManager.histList)){
				help.setText(LIST_TOOLTIP);
			}else{
				help.setText(MAIN_TOOLTIP);
			}
			help.setPopupLocation(this, x, y);
			help.setVisible(true);
		}else{
			help.setVisible(false);
		}
	}
	void hideToolTip(){
		if(help.isVisible()){
			help.setVisible(false);
		}
	}
	HashSet emptySet = new HashSet();
	/**
	 * Returning an empty set for every id means no keystroke moves focus away, so TAB arrives as
	 * an ordinary key event, which the help texts list as exit or cancel.
	 */
	public Set getFocusTraversalKeys(int id){
		return emptySet;
	}
	public void paintComponent(Graphics g){
		Graphics2D g2 = (Graphics2D)g;
		// The layout is recomputed on every paint, so resizes and path changes take effect; draw
		// reads the fields set here.
		calcParam(g2);
		draw(g2);
	}

	/*-----------------------------------------------------
	 *   draw param
	 */
	int w;
	int h;
	/**
	 * fw is one column in pixels (the width of a space) and fh is one row; every draw position is
	 * given in these units.
	 */
	int fw;
	int fh;
	int ncol;
	int nrow;
	int headerRows;
	int footerRows;
	int bodyRows;
	boolean tooSmall=false;
	/**
	 * Columns kept free at the right of the header for the file count and page number; it is also
	 * the minimum usable width.
	 */
	static final int HEAD2_SIZE = 22;
	
	void calcParam(Graphics2D g2){
		tooSmall = false;
		w = getWidth();
		h = getHeight();
		fw = g2.getFontMetrics().stringWidth(" ");
		fh = g2.getFontMetrics().getHeight();
		ncol = w / fw;
		nrow = h / fh;
		// The order matters: calcBodyRows subtracts the header and footer counts, so both must be
		// computed first. For example, 800x600 pixels with fw=8 and fh=16 gives 100 columns and 37
		// rows.
		calcHeaderRows();
		calcFooterRows();
		calcBodyRows();
		if(ncol<=HEAD2_SIZE || bodyRows <= 0) tooSmall = true;
	}
	
	void draw(Graphics2D g2){
		drawBg(g2);
		if(tooSmall){
			drawTooSmall(g2);
		}else{
			drawHeader(g2);
			drawBody(g2);
			drawFooter(g2);
			drawCaret(g2);
		}
	}

	/*------------------------------------------------------
	 * draw background 
	 */
	void drawBg(Graphics2D g2){
		g2.setColor(Util.bgColor);
		g2.fillRect(0, 0, w, h);
	}

	/*------------------------------------------------------
	 * too small message
	 */
	void drawTooSmall(Graphics2D g2){
		g2.setColor(Util.fgColor);
		g2.drawString("too Small!!", 1 * fw, 1 * fh);
	}
	
	/*------------------------------------------------------
	 * draw header 
	 */
	ArrayList<String> headers = new ArrayList();
	/**
	 * Wraps the path pieces from mng.splitPath, every element except the last, into header lines
	 * that start with " path = ". A line breaks when the test below passes, keeping the right
	 * HEAD2_SIZE columns free; at 100 columns the limit is 78. Continuation lines start with eight
	 * spaces.
	 */
	void calcHeaderRows(){
		headers.clear();
		StringBuilder sb= new StringBuilder();
		sb.append(" path = ");
		String[] paths = mng.splitPath();
		headerRows = 1;
		int ttl=9;
		for(int i=0;i<paths.length-1;i++){
			int blen = Util.getByteLen(paths[i]);
			ttl+=blen;
			sb.append(paths[i]);
			if(ttl+blen+1>(ncol-HEAD2_SIZE)){
				ttl=9;
				headers.add(sb.toString());
				sb=new StringBuilder("        ");
				headerRows++;
			}
		}
		// sb always holds at least its prefix, so headers always gets at least one line; lines of
		// spaces alone are skipped later by drawHeader.
		if(sb.toString().length()>0){
			headers.add(sb.toString());
		}
		// Unwrapped, this gives 3 rows and the counter sits on row 1 beside the path. After one
		// wrap it gives 5 rows, with path rows 1–2 and the counter on row 3.
		if(headerRows>1){
			headerRows += 3;
		}else{
			headerRows += 2;
		}
	}
	/**
	 * Row 0 is left empty apart from the close mark "x" in its last column, the cell that isExit
	 * tests. The page is shown as page+1 over maxPage and is drawn 14 columns right of the file
	 * count.
	 */
	void drawHeader(Graphics2D g2){
		g2.setColor(Util.headColor);
		g2.fillRect(0,0,getWidth(),headerRows*fh);
		int ypos=1;
		for(String s : headers){
			if(!s.trim().isEmpty()) drawStringCol(g2, s, 1, ypos++, Color.BLACK, Color.WHITE);
		}
		int x = HEAD2_SIZE;
		int y = headerRows-2;
		drawStringCol(g2, String.format(" %4d files ", mng.fileList.size()), ncol-x, y, Color.BLACK, Color.WHITE);
		drawStringCol(g2, String.format("%2d/%2d",mng.page+1, mng.maxPage), ncol-x+14, y, Color.BLACK, Color.WHITE);
		drawStringCol(g2, "x", ncol-1, 0, Color.BLACK, Util.headColor);
	}
	
	/*------------------------------------------------------
	 * draw body
	 */
	void calcBodyRows(){
		bodyRows = nrow - (headerRows+footerRows);
		// When mng.calcPageSize cannot fit a page into these rows and columns, it returns false,
		// and the panel then shows the too-small message.
		if(!mng.calcPageSize(bodyRows, ncol)) tooSmall = true;
	}
	/**
	 * Each name slot is getMaxName()+2 columns wide and starts at column 2; with maxName 12, the
	 * slots begin at columns 2, 16 and 30. The column just left of a name holds the "*" selection
	 * mark, and directories use dirColor.
	 */
	void drawBody(Graphics2D g2){
		int y = headerRows;
		for(String[] s : mng.getPage()){
			int x = 2;
			for(String nm : s){
				if(mng.isSelected(nm)) drawStringCol(g2,"*",x-1,y, Util.selColor, Util.bgColor);
				if(mng.isDirectory(nm)){
					drawStringCol(g2,nm,x,y, Util.dirColor, Util.bgColor);
				}else{
					drawStringCol(g2,nm,x,y);
				}
				x+=mng.getMaxName()+2;
			}
			y++;
		}
	}

	/*------------------------------------------------------
	 * draw footer
	 */
	static final String[] funcKey={
		" 1=MKDIR",
		" 2=EXEC",
		" 3=COPY",
		" 4=DEL",
		" 5=RENAME",
		" 6=ATTRIB",
		" 7=EDIT",
		" 8=MOVE",
		" 9=CHDIR",
		" 0=MENU",
		" (name asc)",
		" "
	};
	ArrayList<String> footers=new ArrayList();
	/**
	 * Loops over every label except the last blank one, which is only read as lookahead width. The
	 * " (name asc)" slot is replaced by the current sort type and mode from DirManager, but its
	 * width is still counted from the fixed label. A row breaks when the running width plus the
	 * next label plus 1 exceeds ncol.
	 */
	void calcFooterRows(){
		footers.clear();
		StringBuilder sb = new StringBuilder();
		footerRows = 1;
		int ttl = 0;
		for(int i=0;i<funcKey.length-1;i++){
			ttl += funcKey[i].length();
			if(i==funcKey.length-2){
				sb.append(String.format(" (%3s %3s)",DirManager.SORTTYPE[DirManager.sortType], DirManager.SORTMODE[DirManager.sortMode]));
			}else{
				sb.append(funcKey[i]);
			}
			if(ttl + funcKey[i+1].length()+1>ncol){
				ttl = 0;
				footers.add(sb.toString());
				sb = new StringBuilder();
				footerRows ++;
			}
		}
		if(sb.toString().length()>0){
			footers.add(sb.toString());
		}
	}
	void drawFooter(Graphics2D g2){
		g2.setColor(Util.fgColor);
		// The footer takes the bottom footerRows rows of the grid.
		int ypos= nrow - footerRows;
		for(String s : footers){
			drawStringCol(g2, s, 0, ypos++, Util.funcKeyColor, Util.bgColor);
		}
	}

	/*------------------------------------------------------
	 * draw caret
	 */
	boolean hasCaret=true;
	void drawCaret(Graphics2D g2){
		if(hasCaret){
			// Uses the same column formula as drawBody, with selX as the slot and selY as the row
			// within the page.
			int x = 2+(mng.getMaxName()+2)*mng.selX;
			int y = headerRows + mng.selY;
			drawStringColRev(g2, mng.getCaretStr(), x, y);
		}
	}


	/*-----------------------------------------------------
	 * drawString()
	 */

	void drawStringCol(Graphics2D g2, String s, int x, int y, Color fg, Color bg){
		g2.setColor(bg);
		// The fill width comes from Util.getByteLen rather than the character count, and the text
		// baseline sits 2 pixels above the row's bottom edge.
		int len = Util.getByteLen(s);
		g2.fillRect(x * fw, y * fh, len * fw, fh);
		g2.setColor(fg);
		g2.drawString(s, x * fw, (y+1) * fh -2);
	}
	
	void drawStringCol(Graphics2D g2, String s, int x, int y){
		drawStringCol(g2,s,x,y, Util.fgColor, Util.bgColor);
	}
	
	void drawStringColRev(Graphics2D g2, String s, int x, int y){
		g2.setColor(Util.revbgColor);
		int len = Util.getByteLen(s);
		// The reverse-video box is widened by one pixel on each side so the caret stands out from
		// the neighbouring cells.
		g2.fillRect(x * fw - 1, y * fh, len * fw + 2, fh);
		g2.setColor(Util.revfgColor);
		g2.drawString(s, x * fw, (y+1) * fh -2);
	}

	/*-----------------------------------------------
	 * key event
	 */
	public void keyPressed(KeyEvent e){
		KeyControler.keyPressed(e);
	}
	public void keyReleased(KeyEvent e){
	}
	public void keyTyped(KeyEvent e){
		KeyControler.keyTyped(e);
	}

	/*-----------------------------------------------
	 * mouse event
	 */
	public void mouseClicked(MouseEvent e){
		// Takes focus back from any child pane. mousePressed has already moved the position to the
		// clicked entry, so a double click opens that entry. A right click on an empty area
		// toggles help, and any other click hides help and cancels the child pane.
		setFocusable(true);
		requestFocus();
		if(isExit(e)){
			Util.exit();
			return;
		}
		int i = getMouseSelectionIndex(e);
		if(e.getClickCount()==2 && i!=-1){
			hideToolTip();
			CmdManager.childPaneCancel();
			mng.openCurrent();
		}else if(SwingUtilities.isRightMouseButton(e) && i==-1){
			showToolTip(e.getX(),e.getY());
		}else{
			hideToolTip();
			CmdManager.childPaneCancel();
		}
	}
	public void mouseEntered(MouseEvent e){
	}
	public void mouseExited(MouseEvent e){
	}
	public void mousePressed(MouseEvent e){
		int i = getMouseSelectionIndex(e);
		if(i!=-1){
			mng.setPosition(i);
			repaint();
		}
	}
	public void mouseReleased(MouseEvent e){
	}
	/**
	 * Inverts the body layout: x/fw/(maxName+2) gives the slot, including its left margin. With
	 * fw=8 and maxName=12, x=150 gives column 18 and slot 1. Clicks in the header give a negative
	 * row, and -1 is returned for any index outside fileList.
	 */
	int getMouseSelectionIndex(MouseEvent e){
		int selX = e.getX() /fw/(mng.getMaxName()+2);
		int selY = e.getY() /fh - headerRows;
		if(selX>=0 && selY>=0){
			int idx = mng.getIndex(selX,selY);
			if(idx>=0 && idx<=mng.fileList.size()-1){
				return idx;
			}
		}
		return -1;
	}
	boolean isExit(MouseEvent e){
		int selX = e.getX() / fw;
		int selY = e.getY() / fh;
		// Matches only the top-right cell, where drawHeader puts the "x".
		return selY==0 && selX ==ncol-1;
	}

	/*-----------------------------------------------
	 * mouse wheel event
	 */
	public void mouseWheelMoved(MouseWheelEvent e){
		int n = e.getWheelRotation();
		// Shift moves by pageNum entries, Ctrl by pageCol entries and the plain wheel by one
		// entry; negative rotations move backwards.
		if(e.isShiftDown()){
			mng.movePosition(n * mng.pageNum);
		}else if(e.isControlDown()){
			mng.movePosition(n * mng.pageCol);
		}else{
			mng.movePosition(n);
		}
	}

	/*-----------------------------------------------
	 * active flag
	 */
	void active(){
		// Takes focus back and shows the caret again; inActive only hides the caret and leaves
		// focus alone.
		setFocusable(true);
		requestFocus();
		hasCaret = true;
		repaint();
	}
	void inActive(){
		hasCaret = false;
		repaint();
	}
}
