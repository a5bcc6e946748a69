// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

public class JeliTextDisplay {
    static int defaultIndentPixels = 0;

    /** Recorded for the text displays; their TextAreas keep AWT's own margin. */
    public static void setDefaultIndentPixels(int px) {
        defaultIndentPixels = px;
    }
}
