/*
 * Drives the frame that start() returns through the default program, then checks its printed
 * output, its program counter and the text JSVersion writes. Each frame test sets a run delay and
 * calls startMain, because the program counter has no block before Start Main. Buttons are pushed
 * by label, and the test waits for the frame to go idle before reading state. Private fields such
 * as commentaryMessage and allObjects are read by name, so renaming them breaks these tests.
 */
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The default program: stepping, Run, Stop, Step Back; and the version. */
public class SimulatorTest extends SimulatorHarness {
    /**
     * The ten lines the default program prints, in order; SpeedTest also compares against this.
     */
    static final String DEFAULT_OUTPUT =
        "rect1: rectangle: 7.46 by 1.23\n" +
        "rect2: rectangle: 7.46 by 1.23\n" +
        "rect1: rectangle: 7.46 by 5.00\n" +
        "rect2: rectangle: 7.46 by 5.00\n" +
        "per1: 24.92\n" +
        "per2: 24.92\n" +
        "area1: 37.30\n" +
        "area2: 37.30\n" +
        "width: 1.23\n" +
        "newWidth: 5.00\n";

    @Test
    public void stepsTheDefaultProgramToItsEnd() throws Exception {
        JSFrame f = start();
        assertNull("Run waits for Start Main", f.getPc().block);
        f.setRunDelay(0);
        startMain(f);
        stepToEnd(f);
        assertEquals(DEFAULT_OUTPUT, text("Output for DefaultRectangleTester"));
        Object commentary = field(field(f, "commentaryMessage"), "lines");
        assertEquals("   Program is Done  ", ((String[]) commentary)[0]);
    }

    @Test
    public void runGoesToTheEndByItselfAndStopHaltsIt() throws Exception {
        JSFrame f = start();
        f.setRunDelay(100);
        startMain(f);
        push("Run");
        assertNotNull("Run turns into Stop", button("Stop"));
        Thread.sleep(500);
        push("Stop");
        waitIdle(f);
        assertNotNull(button("Run"));
        assertNotNull("halted before the end", f.getPc().block);
        // The output length is taken after the halt and must not grow over the next 400 ms, which
        // shows the run really stopped.
        int halted = text("Output").length();
        Thread.sleep(400);
        assertEquals(halted, text("Output").length());

        // After Restart, a Run with no delay must reach the end alone; endsWith allows for text
        // left in Output by the halted run.
        push("Restart");
        waitIdle(f);
        f.setRunDelay(0);
        push("Run");
        waitIdle(f);
        assertNull(f.getPc().block);
        assertTrue(text("Output").endsWith(DEFAULT_OUTPUT));
        assertNotNull(button("Run"));
    }

    @Test
    public void stepBackReturnsToTheStepBefore() throws Exception {
        JSFrame f = start();
        f.setRunDelay(0);
        startMain(f);
        step(f, 1);
        String first = state(f);
        step(f, 1);
        String second = state(f);
        step(f, 1);
        assertEquals("main 1.1 length=7.46 objects=2", state(f));
        push("Step Back");
        waitIdle(f);
        assertEquals("main 1.0 length=7.46 objects=1", second);
        assertEquals(second, state(f));
        push("Step Back");
        waitIdle(f);
        assertEquals("main 0.1 length=0.0 objects=1", first);
        assertEquals(first, state(f));
    }

    /** The program counter, one variable and the number of objects. */
    private static String state(JSFrame f) throws Exception {
        // Joins block name, offset.substep, the value of length and the size of allObjects, e.g.
        // "main 1.0 length=7.46 objects=1" after two steps.
        return f.getPc().block.getName() + " " + f.getPc().getOffset() + "." + f.getPc().substep
            + " length=" + value(f, "length") + " objects=" + ((java.util.Vector) field(f, "allObjects")).size();
    }

    @Test
    public void printsItsVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        System.setOut(new PrintStream(got));
        try {
            JSVersion.main(new String[0]);
        }
        finally {
            System.setOut(out);
        }
        // Carriage returns are dropped, so the check passes where println ends lines with \r\n.
        assertEquals("Java Execution Simulator, version 1.00c\nLast updated March 4, 2007\n"
            + "Requires Jeli version 288 or later\n", got.toString().replace("\r", ""));
    }
}
