/*
 * Shows the entries of a HistoryList as a popup drawn on the main panel's character grid, with a
 * one-cell border, a close box and a highlighted caret row. setParams must run before start(): it
 * sizes the grid from the list, and start() centres the panel in the body area and takes focus
 * from the main panel. Keys, clicks and the wheel move a window over the list, held as the first
 * visible index start plus the caret row idx. Enter or a double-click stores the chosen entry in
 * result and passes the panel to CmdManager.doAction; Escape, Tab or the close box hand focus back
 * without a result.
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

final class ListPanel extends JPanel implements KeyListener, MouseListener, MouseWheelListener {
	HistoryList hlist;
	ArrayList<String> list;

	public ListPanel() {
		setLayout(null);
		setFont(Util.font);
		setFocusable(true);
		addKeyListener(this);
		addMouseListener(this);
		addMouseWheelListener(this);
	}

	public void setParams(HistoryList hlist) {
		this.hlist = hlist;
		this.list = hlist.list;
		calcParam();
	}

	// No traversal keys, so Tab reaches keyTyped instead of moving focus
	@Override
	public Set getFocusTraversalKeys(int id) {
		return emptySet;
	}

	HashSet emptySet = new HashSet();

	/**
	 * The selected entry is list.get(start + idx), with idx kept in 0..bodyRows-1 and start + idx
	 * at most endidx.
	 */
	int start, idx;
	int w, h;
	int fw, fh;
	/**
	 * Grid size in cells including the border; w and h are these times the cell size fw by fh.
	 */
	int ncol, nrow;
	int endidx;

	int bodyWidth;
	int bodyRows;

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		draw(g2);
	}

	boolean tooSmall = false;
	/**
	 * Example: entries of up to 10 bytes give bodyWidth 12 and ncol 14; 30 entries on a main panel
	 * with 20 body rows are capped to 18 visible rows, so nrow is 20. An empty list gives bodyRows
	 * 0, which also sets tooSmall.
	 */
	void calcParam() {
		tooSmall = false;
		fw = Util.panel.fw;
		fh = Util.panel.fh;
		bodyWidth = hlist.maxByteLen() + 2;
		ncol = bodyWidth + 2;
		bodyRows = list.size();
		if (bodyRows > Util.panel.bodyRows - 2)
			bodyRows = Util.panel.bodyRows - 2;
		nrow = bodyRows + 2;

		w = ncol * fw;
		h = nrow * fh;
		idx = 0;
		start = 0;
		endidx = list.size() - 1;

		if (ncol > Util.panel.ncol || nrow > Util.panel.nrow || bodyRows <= 0)
			tooSmall = true;
	}

	public void start() {
		final MainPanel panel = Util.panel;
		int x = (panel.w - w) / 2;
		// The vertical offset is in rows and is added after the header rows plus one, so the panel
		// sits centred in the body area below the header.
		int off = (panel.bodyRows - nrow) / 2;
		int y = (panel.headerRows + 1 + off) * fh;
		setBounds(x, y, w, h);
		setVisible(true);
		panel.add(this);
		panel.inActive();
		active();
	}

	void draw(Graphics2D g2) {
		drawBg(g2);
		drawBody(g2);
		drawCaret(g2);
	}

	void drawBg(Graphics2D g2) {
		g2.setColor(Util.listColor);
		g2.fillRect(0, 0, w, h);
		// The close box sits in the top border at column ncol - 2; isPaneExit tests for a click on
		// the same cell.
		drawStringCol(g2, "x", ncol - 2, 0, Color.BLACK, Util.listColor);
	}

	void drawBody(Graphics2D g2) {
		int y = 1;
		for (int i = 0; i < bodyRows; i++)
			drawStringCol(g2, getLine(i), 1, y++);
	}

	/**
	 * Rows past the last entry are drawn as blanks, so a short window still fills the body; every
	 * line has one leading space and is padded to bodyWidth.
	 */
	String getLine(int idx) {
		if (start + idx > endidx)
			return Util.paddingByteLen(" ", bodyWidth);
		return Util.paddingByteLen(" " + list.get(start + idx), bodyWidth);
	}

	boolean hasCaret = true;

	void drawCaret(Graphics2D g2) {
		if (hasCaret == false)
			return;
		String t = getLine(idx);
		drawStringColRev(g2, t, 1, 1 + idx);
	}

	void drawStringCol(Graphics2D g2, String s, int x, int y) {
		drawStringCol(g2, s, x, y, Color.BLACK, Color.WHITE);
	}

	/**
	 * The fill width comes from the byte length of the text, and the baseline is 2 pixels above
	 * the bottom of the row.
	 */
	void drawStringCol(Graphics2D g2, String s, int x, int y, Color fg, Color bg) {
		g2.setColor(bg);
		int len = Util.getByteLen(s);
		g2.fillRect(x * fw, y * fh, len * fw, fh);
		g2.setColor(fg);
		g2.drawString(s, x * fw, (y + 1) * fh - 2);
	}
	void drawStringColRev(Graphics2D g2, String s, int x, int y) {
		g2.setColor(Util.revbgColor);
		int len = Util.getByteLen(s);
		g2.fillRect(x * fw, y * fh, len * fw, fh);
		g2.setColor(Util.revfgColor);
		g2.drawString(s, x * fw, (y + 1) * fh - 2);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		boolean isControlDown = e.isControlDown();
		int c = e.getKeyCode();
		switch (c) {
		case KeyEvent.VK_ESCAPE:    { cancel(); break; }
		case KeyEvent.VK_HOME:      { moveTop(); break; }
		case KeyEvent.VK_END:       { moveEnd(); break; }
		case KeyEvent.VK_UP:        { movePrev(); break; }
		case KeyEvent.VK_DOWN:      { moveNext(); break; }
		}
		// Runs after the first switch, so Ctrl with Home, End or an arrow key moves as that key
		// does, and Ctrl+A, Z, O and P move as Home, End, Up and Down.
		if (isControlDown) {
			switch (c) {
			case KeyEvent.VK_A:     { moveTop(); break; }
			case KeyEvent.VK_Z:     { moveEnd(); break; }
			case KeyEvent.VK_O:     { movePrev(); break; }
			case KeyEvent.VK_P:     { moveNext(); break; }
			case KeyEvent.VK_R:     { delete(); break; }
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) { }

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		switch (c) {
		case '\t': cancel(); break;
		case '\n': ok(); break;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		setFocusable(true);
		requestFocus();
		if (isPaneExit(e)) {
			cancel();
			return;
		}

		if (e.getClickCount() == 2) {
			int i = getMouseSelectionIndex(e);
			if (i != -1) {
				setPosition(i);
				repaint();
				ok();
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) { }

	@Override
	public void mouseExited(MouseEvent e) { }

	@Override
	public void mousePressed(MouseEvent e) {
		int i = getMouseSelectionIndex(e);
		if (i != -1) {
			setPosition(i);
			repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) { }

	/**
	 * Row 0 and row nrow - 1 are the borders and give -1. Example: with fh 16, a click at y 40 is
	 * row 2, which is body row 1.
	 */
	int getMouseSelectionIndex(MouseEvent e) {
		int selY = e.getY() / fh;
		if (selY < 1 || selY >= nrow - 1)
			return -1;
		return selY - 1;
	}

	boolean isPaneExit(MouseEvent e) {
		int selX = e.getX() / fw;
		int selY = e.getY() / fh;
		return selY == 0 && selX == ncol - 2;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		int n = e.getWheelRotation();
		movePosition(n);
		repaint();
	}

	public void moveNext() {
		next();
		repaint();
	}
	public void movePrev() {
		prev();
		repaint();
	}
	public void moveTop() {
		idx = 0;
		start = 0;
		repaint();
	}

	public void moveEnd() {
		// Example: 30 entries and 18 rows give endidx 29, so start is 12 and the caret on row 17
		// shows entry 29.
		start = endidx - bodyRows + 1;
		idx = bodyRows - 1;
		repaint();
	}

	String result = null;
	public String getValue() { return result; }

	/**
	 * The panel is removed before doAction runs and focus goes back to the main panel afterwards;
	 * trim drops the padding from getLine along with any spaces around the entry.
	 */
	void ok() {
		MainPanel panel = Util.panel;
		setVisible(false);
		panel.remove(this);
		result = getLine(idx).trim();
		CmdManager.doAction(this);
		panel.active();
	}

	void cancel() {
		MainPanel panel = Util.panel;
		setVisible(false);
		panel.remove(this);
		panel.active();
	}

	void delete() {
		// Through the history, so that its own index stays inside the list.
		hlist.remove(list.get(start + idx));
		// Deleting the last remaining entry makes endidx -1 and closes the panel.
		if (--endidx < 0) {
			cancel();
		} else {
			// The window and the caret stay on entries: a scrolled window moves up one, and a
			// window longer than the list shrinks to it.
			if (start > 0 && start + bodyRows - 1 > endidx) {
				start--;
			} else if (bodyRows > endidx + 1) {
				bodyRows = endidx + 1;
				nrow = bodyRows + 2;
				h = nrow * fh;
				setSize(w, h);
			}
			if (start + idx > endidx) {
				idx--;
			}
			repaint();
		}
	}

	public void setPosition(int i) {
		// The row is not checked here; the mouse handlers pass only body rows from
		// getMouseSelectionIndex.
		idx = i;
	}

	/**
	 * A positive wheel rotation steps down and a negative one steps up, one entry per unit; zero
	 * does nothing.
	 */
	public void movePosition(int off) {
		if (off > 0) {
			for (int i = 0; i < off; i++)
				next();
		} else {
			for (int i = 0; i < -off; i++)
				prev();
		}
	}

	public void next() {
		// Example: with 3 rows and endidx 4, stepping down from start 2, idx 2 makes start 3, and
		// 3 + 2 passes 4, so the caret wraps to the first entry.
		if (idx == bodyRows - 1) {
			start += 1;
			if (start + idx > endidx) {
				start = 0;
				idx = 0;
			}
		} else {
			idx += 1;
		}
	}
	public void prev() {
		if (idx == 0) {
			// Stepping up from the first entry puts the caret on the bottom row of the last page,
			// which starts at endidx - (bodyRows - 1).
			if (--start < 0) {
				idx = bodyRows - 1;
				start = endidx - idx;
			}
		} else {
			idx -= 1;
		}
	}

	void active() {
		setFocusable(true);
		requestFocus();
		hasCaret = true;
		repaint();
	}

	/**
	 * The caret is drawn only while the panel is active.
	 */
	void inActive() {
		hasCaret = false;
		repaint();
	}
}
