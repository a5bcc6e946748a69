/*
 * Exercises logging through the Log menu, the Log Image button and the windows' Log buttons by
 * reading the HTML log file on disk after each action. startLogging writes a configuration with a
 * user, log directory, log file, image name and unique file name, plus any extra lines. One test
 * serves a LogServer on a free local port in a daemon thread and compares the remote copy shown in
 * a window with the local file.
 */
import Jeli.Widgets.JeliTextFrame;

import org.junit.Test;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Log menu, Log Image, the windows' Log buttons and the remote log. */
public class LogTest extends SimulatorHarness {
    File logs;

    /**
     * The extra text goes after the fixed lines, so a test can add settings such as a port.
     */
    JSFrame startLogging(String more) throws Exception {
        logs = new File(folder.getRoot(), "logs");
        File config = folder.newFile("jsconfig");
        ConfigurationTest.write(config, "class Rectangle\nuser Tess Tester\nlogdir " + logs.getPath()
            + "\nlogfile run.html\nimagename shot\nuniquefilename 3\n" + more);
        JSFrame f = start(config.getPath());
        f.setRunDelay(0);
        return f;
    }

    String log() throws Exception {
        // The file is read afresh on each call, since the actions between calls change it.
        return new String(Files.readAllBytes(new File(logs, "run.html").toPath()), "UTF-8");
    }

    @Test
    public void openLogWritesTheHeaderAndTheWindowsLogTheirText() throws Exception {
        JSFrame f = startLogging("");
        menu("Log", "Open Log");
        assertNotNull(button("Close Log"));
        assertTrue(log().contains("<h2>Java Execution Simulator</h2>"));
        assertTrue(log().contains("Java Execution Simulator by J. Doe version 1.00c"));
        assertTrue(log().contains("User: Tess Tester"));

        menu("Show", "Show Output");
        startMain(f);
        push("Run");
        waitIdle(f);
        Frame output = (Frame) field(f, "outputFrame");
        push(find(output, "Log"), "Log");
        assertTrue(log().contains("<b>Output for DefaultRectangleTester</b>"));
        assertTrue(log().contains("<pre>\n" + SimulatorTest.DEFAULT_OUTPUT + "</pre>"));

        menu("Log", "Close Log");
        // With the log closed, the output window's Log button must add nothing, so the length
        // stays the same.
        int length = log().length();
        push(find(output, "Log"), "Log");
        assertEquals(length, log().length());
        menu("Log", "Start New Log");
        // Start New Log begins the file again: the header is there and the earlier output is gone.
        assertTrue(log().startsWith("<html>"));
        assertFalse(log().contains("<pre>"));
    }

    @Test
    public void logImageSavesThePictureBesideTheLog() throws Exception {
        startLogging("");
        menu("Log", "Open Log");
        push("Log Image");
        waitFor(() -> button("Log Image") != null);
        // With imagename shot and uniquefilename 3 the first image is expected as shot001.png.
        File png = new File(logs, "shot001.png");
        waitFor(png::isFile);
        assertNotNull(javax.imageio.ImageIO.read(png));
        // A failed read counts as not yet written, so the wait simply goes on.
        waitFor(() -> {
            try {
                return log().contains("<img src=\"shot001.png\"");
            }
            catch (Exception e) {
                return false;
            }
        });
        assertTrue(log().contains("Java Execution Simulator<br>\n<img src=\"shot001.png\""));
    }

    @Test
    public void logCommentWritesTheLineWithTheUsersName() throws Exception {
        startLogging("");
        menu("Log", "Open Log");
        push("Log Comment");
        Dialog ask = null;
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && "Log Comment".equals(((Dialog) w).getTitle())) ask = (Dialog) w;
        TextField field = (TextField) MenuTest.find(ask, TextField.class, null);
        Button ok = (Button) MenuTest.find(ask, Button.class, "OK");
        // The comment is typed and OK pressed on the event thread, as a user's input would be.
        EventQueue.invokeAndWait(() -> {
            field.setText("a <first> try");
            ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
        });
        // The angle brackets come back as HTML entities, and the line starts with the configured
        // user's name in bold.
        assertTrue(log().contains("<b>Tess Tester:</b> a &lt;first&gt; try"));
    }

    @Test
    public void showRemoteLogShowsTheServersCopy() throws Exception {
        // Port 0 lets the system pick a free port, which the configuration then names.
        ServerSocket server = new ServerSocket(0);
        Thread serving = new Thread(() -> {
            try {
                new LogServer().serve(server);
            }
            catch (Exception e) {
                // closed at the end of the test
            }
        });
        // A daemon thread does not keep the test's JVM alive if serving never ends.
        serving.setDaemon(true);
        serving.start();
        try {
            startLogging("port " + server.getLocalPort() + "\n");
            menu("Log", "Open Log");
            push("Show Remote Log");
            JeliTextFrame remote = null;
            for (Frame w : Frame.getFrames())
                if (w.isShowing() && w.getTitle().equals("Remote log for Tess Tester")) remote = (JeliTextFrame) w;
            assertNotNull(remote);
            assertEquals(log(), remote.getText());
        }
        finally {
            // Closing the socket ends serve with an exception, which the serving thread's catch
            // drops.
            server.close();
        }
    }

    @Test
    public void withoutAPortThereIsNoRemoteLog() throws Exception {
        startLogging("");
        // With no port line, the menu entry opens no remote log window, which the loop checks over
        // every frame.
        menu("Log", "Show Remote Log");
        for (Frame w : Frame.getFrames())
            assertFalse(w.isShowing() && w.getTitle().startsWith("Remote log"));
    }
}
