// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class JeliFrame extends Frame implements JeliButtonCallBack {

    public JeliFrame(String title) {
        super(title);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                JeliFrame.this.windowClosing(e);
            }
        });
    }

    public void windowClosing(WindowEvent e) {
        setVisible(false);
    }

    public void jeliButtonPushed(JeliButton b) {
    }
}
