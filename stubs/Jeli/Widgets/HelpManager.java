// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import java.awt.Color;
import java.awt.Font;

/** The application palette and the standard table font. */
public class HelpManager {
    private Color[] colors = new Color[0];
    private String[] colorNames = new String[0];

    public boolean setDefaultColors(Color[] colors, String[] names) {
        if (colors.length != names.length) return false;
        this.colors = (Color[]) colors.clone();
        colorNames = (String[]) names.clone();
        return true;
    }

    public Color getColor(int n) {
        if (n >= 0 && n < colors.length && colors[n] != null) return colors[n];
        return Color.lightGray;
    }

    public Font getTableFont() {
        return new Font("Monospaced", Font.PLAIN, 12);
    }
}
