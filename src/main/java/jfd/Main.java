/*
 * Opens jfd in an 800 by 600 frame. On the Swing event thread it adds the panel that
 * Util.createPanel builds from the command-line arguments, and it sets Util.exitAction to a
 * listener that ends the JVM with status 0.
 */
package jfd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts jfd in a window of its own: java -jar jfd.jar [-h:HOME] [-t:TRASH] [TOP]
 */
public final class Main {
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("jfd");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(Util.createPanel(args));
                Util.exitAction = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        System.exit(0);
                    }
                };
                frame.setSize(800, 600);
                frame.setVisible(true);
            }
        });
    }
}
