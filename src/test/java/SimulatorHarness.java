import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliTextFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** Starts the simulator as JSDriver.main does and works its controls as a user would. */
public class SimulatorHarness {
    private static JSFrame current;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeWindows() throws Exception {
        closeAll();
    }

    /** JSDriver.main with these arguments, in a fresh configuration state; the frame it opens. */
    public static JSFrame start(String... args) throws Exception {
        Utility.setConfigurationNames(null, "jsconfig");
        List<Frame> before = Arrays.asList(Frame.getFrames());
        JSDriver.main(args);
        for (Frame f : Frame.getFrames())
            if (f instanceof JSFrame && !before.contains(f)) {
                JSFrame frame = (JSFrame) f;
                current = frame;
                waitFor(frame::isShowing);
                frame.waitForRepaint();
                flush();
                return frame;
            }
        throw new AssertionError("no JSFrame opened");
    }

    /** The simulator that text() reads from. */
    public static void setCurrent(JSFrame f) {
        current = f;
    }

    public static void closeAll() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    /** The showing button with this label, in any window. */
    public static JeliButton button(String label) {
        for (Window w : Window.getWindows()) {
            JeliButton b = find(w, label);
            if (b != null) return b;
        }
        return null;
    }

    /** The showing button with this label in c. */
    public static JeliButton find(Container c, String label) {
        for (Component k : c.getComponents()) {
            if (k instanceof JeliButton && k.isShowing() && ((JeliButton) k).getLabel().trim().equals(label)) return (JeliButton) k;
            if (k instanceof Container) {
                JeliButton b = find((Container) k, label);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Presses and releases the mouse on the showing button with this label. */
    public static void push(String label) throws Exception {
        push(button(label), label);
    }

    public static void push(JeliButton b, String label) throws Exception {
        assertNotNull("no showing button " + label, b);
        mouse(b, 5, 5, InputEvent.BUTTON1_MASK, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
    }

    /** Sends these mouse events, one after another, at x, y of c. */
    public static void mouse(Component c, int x, int y, int modifiers, int... ids) throws Exception {
        for (int id : ids)
            EventQueue.invokeAndWait(() -> c.dispatchEvent(
                new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /** Opens a menu from the menu bar and pushes one of its entries. */
    public static void menu(String menu, String entry) throws Exception {
        push(menu);
        waitFor(() -> button(entry) != null);
        push(entry);
    }

    /** Waits until the run thread waits for work with nothing queued, and AWT has caught up. */
    public static void waitIdle(JSFrame f) throws Exception {
        Thread runner = (Thread) field(f, "runner");
        Vector queue = (Vector) field(runner, "eventQueue");
        for (int stable = 0; stable < 3; ) {
            Thread.sleep(30);
            if (!runner.isAlive()) fail("the run thread has stopped");
            if (runner.getState() == Thread.State.WAITING && queue.isEmpty()) stable++;
            else stable = 0;
        }
        flush();
    }

    public static void startMain(JSFrame f) throws Exception {
        push("Start Main");
        waitIdle(f);
    }

    public static void step(JSFrame f, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            push("Step Into");
            waitIdle(f);
        }
    }

    /** Steps until the program has fallen off the end of main. */
    public static void stepToEnd(JSFrame f) throws Exception {
        for (int i = 0; i < 2000 && f.getPc().block != null; i++) step(f, 1);
    }

    /** The text of the current simulator's text window whose title starts so. */
    public static String text(String title) throws Exception {
        for (String name : new String[] {"outputFrame", "commentaryFrame", "traceFrame"}) {
            JeliTextFrame w = (JeliTextFrame) field(current, name);
            if (w.getTitle().startsWith(title)) return w.getText();
        }
        throw new AssertionError("no window " + title);
    }

    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            }
            catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The value of the variable of that name in the program's main method, or in any object. */
    public static double value(JSFrame f, String name) throws Exception {
        for (Object v : (Vector) field(f, "allVariables"))
            if (((JavaSimulationVariable) v).getName().equals(name)) return ((JavaSimulationVariable) v).getDoubleValue();
        throw new AssertionError("no variable " + name);
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    public static void flush() throws Exception {
        EventQueue.invokeAndWait(() -> { });
    }
}
