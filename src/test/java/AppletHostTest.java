/*
 * Checks that the applet host, given a CONFIG=path argument, opens a simulator for the program
 * that configuration names. The test writes a tiny program and its configuration into the
 * temporary folder and starts AppletHost. It finds the new JSFrame as the one not open before and
 * makes it current so text() reads its windows. It then runs main to its end and compares the
 * output.
 */
import org.junit.Test;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** JSDriver started as an applet by the host stand-in, with a CONFIG parameter. */
public class AppletHostTest extends SimulatorHarness {
    @Test
    public void theConfigParameterNamesTheProgram() throws Exception {
        File program = folder.newFile("Tiny");
        ConfigurationTest.write(program, "public class Tiny {\npublic static void main(String[] args) {\n"
            + "double x = 4;\nSystem.out.println(\"x: \" + x);\n}\n}\n");
        File config = folder.newFile("tiny.cfg");
        ConfigurationTest.write(config, "program Tiny\ndigits 1\n");
        // Frames from earlier work are recorded here so the new JSFrame can be told apart from
        // them below.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        AppletHost.main(new String[] {"CONFIG=" + config.getPath()});
        waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof JSFrame && !before.contains(f) && f.isShowing()) return true;
            return false;
        });
        JSFrame f = null;
        for (Frame k : Frame.getFrames())
            if (k instanceof JSFrame && !before.contains(k)) f = (JSFrame) k;
        setCurrent(f);
        f.waitForRepaint();
        // A zero delay lets Run go without pauses, and waitIdle returns once the run thread waits
        // with nothing queued.
        f.setRunDelay(0);
        startMain(f);
        push("Run");
        waitIdle(f);
        // The configuration's digits 1 prints the double 4 with one decimal, as 4.0.
        assertEquals("x: 4.0\n", text("Output for Tiny"));
    }
}
