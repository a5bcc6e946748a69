// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * What SliderFloat and SliderInteger share: a label, a horizontal scrollbar over raw integer
 * values and the value shown as raw / scale. A user's change calls sliderchanged(id, raw / scale).
 */
class Slider extends Panel {
    private int id;
    private int scale;
    private int raw;
    private SliderCallBack cb;
    private Label valueLabel = new Label("", Label.RIGHT);
    private Scrollbar bar;

    Slider(int id, int value, int min, int max, int scale, String label, SliderCallBack cb) {
        this.id = id;
        this.scale = scale;
        this.cb = cb;
        raw = Math.max(min, Math.min(max, value));
        bar = new Scrollbar(Scrollbar.HORIZONTAL, raw, 1, min, max + 1) {
            public Dimension getPreferredSize() {
                return new Dimension(200, 16);
            }
        };
        bar.setBlockIncrement(Math.max(1, (max - min) / 10));
        bar.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                raw = bar.getValue();
                showValue();
                Slider.this.cb.sliderchanged(Slider.this.id, raw / (double) Slider.this.scale);
            }
        });
        setLayout(new BorderLayout(5, 0));
        add(new Label(label), BorderLayout.WEST);
        add(bar, BorderLayout.CENTER);
        add(valueLabel, BorderLayout.EAST);
        showValue();
    }

    /** The raw value. */
    public int value() {
        return raw;
    }

    void setRaw(int r) {
        raw = r;
        bar.setValue(r);
        showValue();
    }

    void setMaxRaw(int max) {
        bar.setMaximum(max + 1);
    }

    private void showValue() {
        if (scale == 1) valueLabel.setText(" " + raw + "   ");
        else valueLabel.setText(" " + String.format("%." + (String.valueOf(scale).length() - 1) + "f", raw / (double) scale));
    }
}
