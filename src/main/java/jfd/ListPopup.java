/*
 * Shows completion candidates in an always-on-top window, with a JList inside a scroll pane. The
 * owner loads the candidates and the typed text with setParams, places the window with
 * setPopupLocation, and forwards key events to keyTyped and keyPressed, since the window has no
 * key listeners of its own. Each change to the typed text moves the selection to the first
 * candidate that starts with it, ignoring case. close stores the selected candidate and whether
 * the choice was confirmed, calls the ActionListener and hides the window.
 */
package jfd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class ListPopup extends JWindow {

	private JList list = null;
	DefaultListModel model = null;
	ActionListener act = null;
	StringBuilder seekWord = null;

	int spos;
	int slen;

	public ListPopup() {
		setAlwaysOnTop(true);
		model = new DefaultListModel();
		list = new JList(model);
		JScrollPane sp = new JScrollPane();
		sp.getViewport().setView(list);
		sp.setPreferredSize(new Dimension(200, 100));

		getContentPane().add(sp, BorderLayout.CENTER);
		list.setFont(Util.font);

	}

	/**
	 * The first candidate starts selected; the window is sized to 16 by 8 cells of the main panel,
	 * and the text typed so far begins with src.
	 */
	public void setParams(ArrayList<String> vec, String src, int spos, ActionListener act) {
		this.spos = spos;
		this.slen = src.length();
		this.act = act;

		model.clear();
		for(String s:vec)
			model.addElement(s);

		if(model.getSize()>0)
			list.setSelectedValue(model.elementAt(0), true);
		else
			list.clearSelection();

		setSize(Util.panel.fw*16, Util.panel.fh*8);
		seekWord = new StringBuilder();
		seekWord.append(src);
	}

	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Control characters are not added to the search text, but the search still runs; when no
		// candidate matches, the popup closes unconfirmed.
		if (c >= 0x20)
			seekWord.append(c);
		boolean rc = seek();
		if(rc == false) 
			close(false);
	}

	/**
	 * Returns true for Enter, the closing keys and the arrow keys; Backspace and any other key
	 * return false.
	 */
	public boolean keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		if (key == KeyEvent.VK_BACK_SPACE) {
			int len = seekWord.length();
			// The search text never becomes empty: removing its last character closes the popup.
			// Example: "ab" shrinks to "a" and searches again, while "a" closes.
			if (len <= 1) {
				close(false);
				return false;
			}
			seekWord.deleteCharAt(len - 1);
			seek();
			return false;
		} else if (key == KeyEvent.VK_ENTER) {
			close(true);
			return true;
		} else if (key == KeyEvent.VK_ESCAPE || key == KeyEvent.VK_TAB || key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_LEFT) {
			close(false);
			return true;
		} else if (key == KeyEvent.VK_UP) {
			up();
			return true;
		} else if (key == KeyEvent.VK_DOWN) {
			down();
			return true;
		}
		return false;
	}
	void up() {
		int idx = list.getSelectedIndex();
		// With no selection, idx -1 becomes -2 and the first row is selected; down likewise moves
		// from no selection to row 0.
		if (--idx < 0) {
			list.setSelectedValue(model.elementAt(0), true);
		} else {
			list.setSelectedValue(model.elementAt(idx), true);
		}
	}
	void down() {
		int idx = list.getSelectedIndex();
		++idx;
		if (idx == model.getSize()) {
			list.setSelectedValue(model.elementAt(model.getSize() - 1), true);
		} else {
			list.setSelectedValue(model.elementAt(idx), true);
		}
	}
	boolean seek() {
		String chk = seekWord.toString().toUpperCase();
		String s;
		for (int i = 0; i < model.getSize(); i++) {
			s = (String) model.elementAt(i);
			if (s.toUpperCase().startsWith(chk)) {
				list.setSelectedValue(model.elementAt(i), true);
				return true;
			}
		}
		return false;
	}

	void setListener() {
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					close(true);
			}
		});
	}

	String selectedValue = null;
	boolean selected = false;

	void close(boolean isOk) {
		// An unconfirmed close still records the selected candidate and calls the listener;
		// selected tells the listener whether it was confirmed.
		selected = isOk;
		int idx = list.getSelectedIndex();
		if (idx != -1) {
			selectedValue = (String) model.elementAt(idx);
			if (act != null)
				act.actionPerformed(null);
		}
		setVisible(false);
	}

	public void setPopupLocation(JComponent c, int x, int y) {
		try {
			Window w = SwingUtilities.windowForComponent(c);
			Point wpt = w.getLocationOnScreen();
			Point tpt = SwingUtilities.convertPoint(c, 0, 0, w);
			// Screen position is the window's screen origin plus the component's offset inside the
			// window plus the given offset. If the window is not on screen, the exception is
			// logged and the popup keeps its previous location.
			int locX = wpt.x + tpt.x + x;
			int locY = wpt.y + tpt.y + y;
			setLocation(locX, locY);
		} catch (Exception ex) {
			Util.log(ex);
		}
	}
}
