// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** What the text and message windows share: closing hides them, and they are sized when first shown. */
class TextWindow extends Frame {

    TextWindow(String title) {
        super(title);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
    }

    public void setVisible(boolean b) {
        if (b && !isDisplayable()) pack();
        super.setVisible(b);
    }
}
