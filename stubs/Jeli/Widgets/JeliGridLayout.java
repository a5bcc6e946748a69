// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import java.awt.GridLayout;

public class JeliGridLayout extends GridLayout {
    public JeliGridLayout(int rows, int cols) {
        super(rows, cols);
    }
}
