/*
 * Writes a configuration or program into the JUnit temporary folder, opens the simulator on it,
 * and checks the Output, external Commentary, Messages and Trace windows. Window text is read by
 * title and buttons are pushed by label, so titles such as Output for Printer are part of what is
 * tested. revealDebug opens the hidden Debug menu by clicking the blank debug button and typing
 * debug into it. The trace test calls it before using that menu.
 */
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliMessageFrame;

import org.junit.Test;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Output, Commentary, Trace and Messages windows. */
public class WindowsTest extends SimulatorHarness {
    /** The default program, read from a configuration in a temporary directory. */
    JSFrame startDefault() throws Exception {
        File config = folder.newFile("jsconfig");
        ConfigurationTest.write(config, "class Rectangle\n");
        JSFrame f = start(config.getPath());
        f.setRunDelay(0);
        return f;
    }

    @Test
    public void printContinuesTheLineAndPrintlnEndsIt() throws Exception {
        File program = folder.newFile("Printer");
        // print(1.5) shows 1.50, so doubles print with two decimals; println() with no argument
        // adds the empty line seen in the expected text.
        ConfigurationTest.write(program, "public class Printer {\npublic static void main(String[] args) {\n"
            + "double x = 1.5;\nSystem.out.print(\"x=\");\nSystem.out.print(x);\nSystem.out.println(\" end\");\n"
            + "System.out.println();\nSystem.out.println(\"last\");\n}\n}\n");
        File config = folder.newFile("printer.cfg");
        ConfigurationTest.write(config, "program Printer\n");
        JSFrame f = start(config.getPath());
        f.setRunDelay(0);
        menu("Show", "Show Output");
        assertTrue(((java.awt.Frame) field(f, "outputFrame")).isShowing());
        startMain(f);
        push("Run");
        waitIdle(f);
        assertEquals("x=1.50 end\n\nlast\n", text("Output for Printer"));
        push("Hide");
        assertFalse(((java.awt.Frame) field(f, "outputFrame")).isVisible());
    }

    @Test
    public void externalCommentaryFollowsTheSteps() throws Exception {
        JSFrame f = startDefault();
        // The Commentary label names the current mode: pushing internal switches to external and
        // relabels the button.
        menu("Display Options", "Commentary: internal");
        assertTrue(button("Commentary: external") != null);
        menu("Show", "Show Commentary");
        startMain(f);
        step(f, 1);
        String commentary = text("Commentary for DefaultRectangleTester");
        assertTrue(commentary, commentary.startsWith("Instruction Step 1:\n"));
    }

    @Test
    public void messageTypesShowOnlyWhileTheirToggleIsOn() throws Exception {
        JSFrame f = startDefault();
        JeliMessageFrame messages = (JeliMessageFrame) field(f, "messages");
        menu("Show", "Show Messages");
        startMain(f);
        // The version banner is present before any message type is turned on; here it has no space
        // after the comma.
        assertTrue(messages.getText().startsWith("Java Execution Simulator,version 1.00c\n"));
        assertFalse(messages.getText().contains("Starting Main"));
        // Pushing the toggle for messageTypes[4] shows the Starting Main line that was logged
        // earlier, and a second push hides it again, so messages are filtered when shown, not
        // dropped.
        push(JSController.messageTypes[4]);
        assertTrue(messages.getText().contains("Starting Main"));
        push(JSController.messageTypes[4]);
        assertFalse(messages.getText().contains("Starting Main"));
    }

    @Test
    public void theTraceHasALineForEachStepAndIsSaved() throws Exception {
        JSFrame f = startDefault();
        revealDebug(f);
        menu("Debug", "Show Trace");
        startMain(f);
        step(f, 2);
        String trace = text("Trace for DefaultRectangleTester");
        String[] lines = trace.split("\n");
        assertEquals(3, lines.length);
        // Each trace line starts with step number, offset and substep 0, as in 1.12.0; \d+ leaves
        // the offset open and ;? allows the statement with or without its semicolon.
        assertTrue(lines[0].matches("1\\.\\d+\\.0: Start"));
        assertTrue(lines[1].matches("2\\.\\d+\\.0: length = 2\\*width\\+5;?"));
        push("Save Trace");
        // Save Trace writes trace.txt in UTF-8 to the temporary folder, and the file must equal
        // the window text exactly.
        assertEquals(trace, new String(Files.readAllBytes(new File(folder.getRoot(), "trace.txt").toPath()), "UTF-8"));
    }

    /** Clicks the blank button at the right of Show and types the secret word. */
    static void revealDebug(JSFrame f) throws Exception {
        JeliButton debug = (JeliButton) field(f, "debugButton");
        mouse(debug, 2, 2, java.awt.event.InputEvent.BUTTON1_MASK, java.awt.event.MouseEvent.MOUSE_PRESSED,
            java.awt.event.MouseEvent.MOUSE_RELEASED);
        // Each letter is sent on the event thread as KEY_TYPED with no key code, so only the
        // character counts; after debug the button reads Debug.
        for (char c : "debug".toCharArray())
            java.awt.EventQueue.invokeAndWait(() -> debug.dispatchEvent(
                new KeyEvent(debug, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
        assertEquals("Debug", debug.getLabel());
    }
}
