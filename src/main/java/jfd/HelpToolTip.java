/*
 * Shows help text in a small borderless window that holds a scrollable text area. setText resizes
 * the window to fit the text using the main panel's character cell size, and setPopupLocation
 * places it relative to a component.
 */
package jfd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class HelpToolTip extends JWindow {
    private JTextArea tipText = null;
    public HelpToolTip() {
        tipText = new JTextArea("");
        tipText.setBackground(Color.WHITE);
        JScrollPane sp = new JScrollPane();
        sp.getViewport().setView(tipText);
        sp.setPreferredSize(new Dimension(200,100));
        getContentPane().add(sp, java.awt.BorderLayout.CENTER);
        tipText.setFont(Util.font);
        setSize(300,300);
    }

    /**
     * Width is the byte length times the cell width fw; with fw 8 and a byte length of 3, a single
     * line gives 34 by fh+8. With several lines, the widest line (measured with a newline
     * appended) sets the width, and fh*(lines+1) sets the height.
     */
    public void setText(String text) {
        int fh = Util.panel.fh;
        int fw = Util.panel.fw;
        try {
            tipText.setText(text);
            if(text.indexOf("\n") == -1) {
                setSize(Util.getByteLen(text) * fw + 10, fh + 8);
            } else {
                String[] col = text.split("\n");
                int w = -1;
                for( int i = 0; i < col.length; i ++) {
                    int j = Util.getByteLen(col[i] + "\n") * fw;
                    if(j > w) w = j;
                }
                int h = fh *  (col.length + 1);
                setSize(w + 20, h + 10);
            }
        } catch(Exception e) {
            Util.log(e);
        }
    }

    /**
     * x and y are relative to c; adding the window's screen origin and c's offset within that
     * window turns them into screen coordinates.
     */
    public void setPopupLocation(JComponent c, int x, int y) {
        try {
            Window w = SwingUtilities.windowForComponent(c);
            Point wpt = w.getLocationOnScreen();
            Point tpt = SwingUtilities.convertPoint(c, 0, 0, w);
            int locX = wpt.x + tpt.x + x;
            int locY = wpt.y + tpt.y + y;
            Util.log("%d, %d", locX, locY);
            setLocation(locX, locY);
        } catch(Exception ex) {
            Util.log(ex);
        }
    }
}
