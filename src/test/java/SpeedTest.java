/*
 * Checks the Run Options toggles and the Speed Control sliders against the delays and times that
 * the frame and its JSSpeedControl report, and checks that animated runs still print the default
 * output. slide() finds a showing window's slider through the Label placed just before it, then
 * moves it on the AWT event thread. A watcher thread or waitFor polls the canvas's private mover
 * field to learn whether an animation is under way.
 */
import org.junit.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Run Options, the Speed Control and animation. */
public class SpeedTest extends SimulatorHarness {

    /** Moves the Speed Control slider with this label to raw value v, as a user's drag does. */
    static void slide(String label, int v) throws Exception {
        Scrollbar bar = null;
        for (Window w : Window.getWindows())
            if (w.isShowing() && bar == null) bar = scrollbar(w, label);
        assertNotNull("no slider " + label, bar);
        Scrollbar b = bar;
        // Scrollbar.setValue sends no AdjustmentEvent, so one is dispatched by hand; invokeAndWait
        // returns only after the listeners ran, so the next assertion sees the new delay.
        EventQueue.invokeAndWait(() -> {
            b.setValue(v);
            b.dispatchEvent(new AdjustmentEvent(b, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, v));
        });
    }

    private static Scrollbar scrollbar(Container c, String label) {
        Component[] parts = c.getComponents();
        for (int i = 0; i < parts.length; i++) {
            // The slider must directly follow its label in the same container, since parts[i + 1]
            // is cast without a check; nested containers are searched depth first.
            if (parts[i] instanceof Label && ((Label) parts[i]).getText().equals(label)) return (Scrollbar) parts[i + 1];
            if (parts[i] instanceof Container) {
                Scrollbar got = scrollbar((Container) parts[i], label);
                if (got != null) return got;
            }
        }
        return null;
    }

    @Test
    public void runOptionsSwitchBetweenSlowAndFast() throws Exception {
        JSFrame f = start();
        JSSpeedControl speed = (JSSpeedControl) field(f, "speedControl");
        // Each toggle label names the current setting and a push switches it: animate time goes
        // from 5000 ms to 500, and expansion goes from 10 pixels per second to 100 and back.
        menu("Run Options", "Run Speed: slow");
        assertNotNull(button("Run Speed: fast"));
        assertEquals(5000, speed.getAnimateTime());
        push("Animate Speed: slow");
        assertNotNull(button("Animate Speed: fast"));
        assertEquals(500, speed.getAnimateTime());
        push("Expand Speed: slow");
        assertEquals(100, speed.getExpandPixelsPerSecond());
        push("Expand Speed: fast");
        assertEquals(10, speed.getExpandPixelsPerSecond());
    }

    @Test
    public void theSlidersSetTheDelaysOfRuns() throws Exception {
        JSFrame f = start();
        menu("Run Options", "Show Speed Control");
        slide("Run Slow Delay: ", 300);
        slide("Run Fast Delay: ", 20);
        startMain(f);
        push("Run");
        // At the initial slow speed a Run takes the 300 ms slow delay, and the Run Delay slider
        // then changes the delay of the run already going.
        assertEquals(300, f.getRunDelay());
        slide("Run Delay: ", 0);
        assertEquals(0, f.getRunDelay());
        push("Stop");
        waitIdle(f);
        menu("Run Options", "Run Speed: slow");
        push("Run");
        // After Run Options switches to fast, a new Run takes the 20 ms fast delay.
        assertEquals(20, f.getRunDelay());
        waitIdle(f);
        assertEquals(SimulatorTest.DEFAULT_OUTPUT, text("Output"));
    }

    @Test
    public void animatedRunsCompleteWithTheRightValues() throws Exception {
        JSFrame f = start();
        f.setRunDelay(0);
        menu("Run Options", "Show Speed Control");
        slide("Animate Time: ", 50);
        slide("Expand Pixels Per Second: ", 200);
        menu("Display Options", "Animate (off)");
        push("Animate Expand (off)");
        Object canvas = field(f, "jsCanvas");
        // A one-element array lets the lambda set a flag the test reads; the watcher polls every 5
        // ms and returns quietly if field() throws.
        boolean[] moved = {false};
        Thread watch = new Thread(() -> {
            while (!moved[0]) try {
                moved[0] = field(canvas, "mover") != null;
                Thread.sleep(5);
            }
            catch (Exception e) {
                return;
            }
        });
        watch.start();
        startMain(f);
        push("Run");
        waitIdle(f);
        assertTrue("values moved on the canvas", moved[0]);
        assertEquals(SimulatorTest.DEFAULT_OUTPUT, text("Output"));
        assertEquals(5.0, value(f, "newWidth"), 0);
    }

    @Test
    public void turningAnimateOffEndsTheAnimation() throws Exception {
        JSFrame f = start();
        f.setRunDelay(0);
        menu("Display Options", "Animate (off)");
        startMain(f);
        step(f, 1);
        push("Step Into");
        Object canvas = field(f, "jsCanvas");
        waitFor(() -> {
            try {
                return field(canvas, "mover") != null;
            }
            catch (Exception e) {
                return false;
            }
        });
        // Pushing Animate (on) turns animation off mid-move; the step must then finish within 3
        // seconds instead of the 5 second default, and length must still become 7.46.
        long started = System.currentTimeMillis();
        push("Animate (on)");
        waitIdle(f);
        assertTrue("the 5 second animation ended early", System.currentTimeMillis() - started < 3000);
        assertEquals(7.46, value(f, "length"), 1e-9);
    }
}
