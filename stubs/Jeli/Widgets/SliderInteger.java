// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

/** A slider of whole numbers. */
public class SliderInteger extends Slider {

    public SliderInteger(int id, int value, int min, int max, int columns, String label,
            int decimals, boolean vertical, SliderCallBack cb, HelpManager hm) {
        super(id, value, min, max, 1, label, cb);
    }

    /** Sets the value; calls nothing back. */
    public void set_value(int v) {
        setRaw(v);
    }

    /** The layout already gives the slider its natural size. */
    public void setNaturalSize(boolean f) {
    }
}
