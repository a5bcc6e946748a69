// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Panel;

/** A panel whose insets show its colour around what it holds. */
public class JeliInsetsPanel extends Panel {
    private Insets insets;

    public JeliInsetsPanel(int top, int bottom, int left, int right, Color c) {
        insets = new Insets(top, left, bottom, right);
        setBackground(c);
    }

    public Insets getInsets() {
        return (Insets) insets.clone();
    }
}
