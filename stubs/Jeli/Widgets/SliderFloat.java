// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

/** A slider shown in display units (raw / scale); value() is the raw value. */
public class SliderFloat extends Slider {
    private int scale;

    public SliderFloat(int id, int value, int min, int max, int scale, int columns, String label,
            int decimals, boolean vertical, SliderCallBack cb, HelpManager hm) {
        super(id, value, min, max, scale, label, cb);
        this.scale = scale;
    }

    /** Sets the value in display units; calls nothing back. */
    public void set_value(double v) {
        setRaw((int) Math.round(v * scale));
    }

    /** The largest value, in display units. */
    public void setMax(double max) {
        setMaxRaw((int) Math.round(max * scale));
    }
}
