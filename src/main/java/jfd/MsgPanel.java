/*
 * Shows a one-line message box centred on the main panel, and start runs the caller's thread while
 * the main panel is inactive; close removes the box and makes the main panel active again.
 * setMessage should run before start, because it sets the bounds.
 */
package jfd;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

//////////////////////////////////////////////////////////////////////
// メッセージ ポップアップ
final class MsgPanel extends JPanel {

    JLabel label;

    public MsgPanel(){
        setBackground(Color.WHITE);
        setLayout(null);

        label = new JLabel();
        label.setFont(Util.font);
        label.setBackground(Util.bgColor);
        label.setForeground(Util.msgColor);
        label.setOpaque(true);
        add(label);
    }

    void setMessage(String msg){
        MainPanel panel = Util.panel;

        label.setText(msg);
        // The width is estimated at fw + 2 pixels per char; with 10 chars and an fw of 8 the width
        // is 100 pixels.
        int tlen = msg.length() * (panel.fw + 2);
        label.setBounds(2,2,tlen,panel.fh + 2);

// 中央 の ウィンドウに 合わせる
        int yh = (panel.headerRows + panel.footerRows +
                    panel.bodyRows) / 2;

        setBounds((panel.w / 2) - (tlen / 2) + 2,
                yh * panel.fh,
                tlen + 4,panel.fh + 4);
    }

    public void start(Thread th){
        MainPanel panel = Util.panel;
        setVisible(true);
        panel.add(MsgPanel.this);
        panel.inActive();
        th.start();
    }

    void close(){
        MainPanel panel = Util.panel;
        setVisible(false);
        panel.remove(MsgPanel.this);
        panel.active();
    }


}
