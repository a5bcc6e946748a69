import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** JSDriver started as an applet by the host stand-in, with a CONFIG parameter. */
public class AppletHostTest extends SimulatorHarness {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void close() throws Exception {
        closeAll();
    }

    @Test
    public void theConfigParameterNamesTheProgram() throws Exception {
        File program = folder.newFile("Tiny");
        ConfigurationTest.write(program, "public class Tiny {\npublic static void main(String[] args) {\n"
            + "double x = 4;\nSystem.out.println(\"x: \" + x);\n}\n}\n");
        File config = folder.newFile("tiny.cfg");
        ConfigurationTest.write(config, "program Tiny\ndigits 1\n");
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
        f.setRunDelay(0);
        push("Start Main");
        waitIdle(f);
        push("Run");
        waitIdle(f);
        assertEquals("x: 4.0\n", text("Output for Tiny"));
    }
}
