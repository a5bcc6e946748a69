/*
 * Checks the simulator's menu bar, whose menus open as popup windows, along with Display Options
 * and the hidden Debug menu, driving buttons with synthetic mouse and action events. A popup is
 * found as the window holding one of its buttons, and its screen place is compared with the button
 * that opened it. Helpers here find components by type and button label and answer the simple
 * input dialogs; other test classes reuse find.
 */
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliMessageFrame;

import org.junit.Test;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The menu bar, its popups, Display Options and the Debug menu. */
public class MenuTest extends SimulatorHarness {

    /**
     * Climbs the parents to the enclosing window; c must lie inside one, else getParent reaches
     * null and the loop throws.
     */
    static Window windowOf(Component c) {
        while (!(c instanceof Window)) c = c.getParent();
        return (Window) c;
    }

    /** Lets X's late reports of a newly shown window's place reach AWT, whose place JSFrame compares. */
    static void settle(Window w) throws Exception {
        // The pause lets late place reports arrive, the flush lets AWT handle them, and the wait
        // ends once AWT's location matches the screen's.
        Thread.sleep(300);
        flush();
        waitFor(() -> w.getLocation().equals(w.getLocationOnScreen()));
    }

    @Test
    public void popupsOpenUnderTheirButtonsAndUnmovedOnesHideThemselves() throws Exception {
        JSFrame f = start();
        JeliButton file = button("File");
        // Just moving the mouse onto the File button opens its popup; no press is needed.
        mouse(file, 5, 5, 0, MouseEvent.MOUSE_ENTERED);
        Window filePopup = windowOf(button("File Menu"));
        assertTrue(filePopup.isShowing());
        Point under = file.getLocationOnScreen();
        // The popup's top-left is expected at the button's screen x and just below its bottom
        // edge.
        waitFor(() -> filePopup.getLocationOnScreen().equals(new Point(under.x, under.y + file.getHeight())));
        settle(filePopup);

        JeliButton showButton = button("Show");
        mouse(showButton, 5, 5, 0, MouseEvent.MOUSE_ENTERED);
        Window show = windowOf(button("Show Messages"));
        assertFalse("another menu hides the unmoved File popup", filePopup.isShowing());
        Point underShow = showButton.getLocationOnScreen();
        waitFor(() -> show.getLocationOnScreen().equals(new Point(underShow.x, underShow.y + showButton.getHeight())));
        settle(show);
        Point before = show.getLocation();
        // The popup's first component is the grip button that drags it.
        JeliButton grip = (JeliButton) ((Container) show).getComponent(0);
        // Pressing at 5,5 and dragging to 45,25 on the grip should move the popup 40 right and 20
        // down.
        EventQueue.invokeAndWait(() -> {
            grip.dispatchEvent(new MouseEvent(grip, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK,
                5, 5, before.x + 5, before.y + 5, 1, false, MouseEvent.BUTTON1));
            grip.dispatchEvent(new MouseEvent(grip, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK,
                45, 25, before.x + 45, before.y + 25, 1, false, MouseEvent.BUTTON1));
        });
        waitFor(() -> show.getLocationOnScreen().equals(new Point(before.x + 40, before.y + 20)));

        mouse(button("Run Options"), 5, 5, 0, MouseEvent.MOUSE_ENTERED);
        Window runOptions = windowOf(button("Show Speed Control"));
        assertTrue("a dragged popup stays", show.isShowing());
        // Entering the canvas makes the unmoved Run Options popup hide, while the dragged Show
        // popup stays open.
        mouse((Component) field(f, "jsCanvas"), 300, 300, 0, MouseEvent.MOUSE_ENTERED);
        waitFor(() -> !runOptions.isShowing());
        assertTrue(show.isShowing());
    }

    @Test
    public void fontSizeTakesAWholeNumberOfAtLeastOne() throws Exception {
        JSFrame f = start();
        menu("Display Options", "Font Size");
        Dialog ask = null;
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && "Font Size".equals(((Dialog) w).getTitle())) ask = (Dialog) w;
        assertNotNull(ask);
        // The field first holds 12, the current font size.
        assertEquals("12", answer(ask, null));
        // Zero falls below the least value and a word is not a whole number; each reason appears
        // in the dialog while the size stays 12.
        assertTrue(answer(ask, "0").contains("below the least value, 1"));
        assertTrue(answer(ask, "big").contains("not a whole number"));
        assertTrue("a refused value keeps the dialog open", ask.isShowing());
        assertEquals(12, field(f, "fontSize"));
        answer(ask, "16");
        assertFalse(ask.isShowing());
        assertEquals(16, field(f, "fontSize"));
        // An accepted size reaches both the frame's fontSize and the canvas's font.
        assertEquals(16, ((java.awt.Font) field(field(f, "jsCanvas"), "font")).getSize());
    }

    /** With text null, the field's text; else types text, pushes OK and gives the reason shown. */
    static String answer(Dialog ask, String text) throws Exception {
        // The first text field in the dialog, searched depth-first.
        TextField field = (TextField) find(ask, TextField.class, null);
        if (text == null) return field.getText();
        Button ok = (Button) find(ask, Button.class, "OK");
        EventQueue.invokeAndWait(() -> {
            field.setText(text);
            ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
        });
        StringBuilder labels = new StringBuilder();
        // The reasons are read from the Labels inside the dialog's third child, so this depends on
        // that layout.
        for (Component k : ((Container) ((Container) ask.getComponent(2))).getComponents())
            if (k instanceof Label) labels.append(((Label) k).getText());
        return labels.toString();
    }

    static Component find(Container c, Class<?> type, String label) {
        for (Component k : c.getComponents()) {
            // A non-null label is compared after a cast to Button, so it is only for Button types;
            // with a null label the first component of the type, depth-first, is returned.
            if (type.isInstance(k) && (label == null || label.equals(((Button) k).getLabel()))) return k;
            if (k instanceof Container) {
                Component got = find((Container) k, type, label);
                if (got != null) return got;
            }
        }
        return null;
    }

    @Test
    public void displayTogglesShowTheirState() throws Exception {
        JSFrame f = start();
        // Each toggle's label shows its current state, so pushing "(off)" turns it on and the
        // label becomes "(on)".
        menu("Display Options", "Animate (off)");
        assertEquals(true, field(f, "animation"));
        push("Animate Expand (off)");
        assertEquals(true, field(f, "animateExpand"));
        push("Auto Expand Subblocks (off)");
        assertNotNull(button("Auto Expand Subblocks (on)"));
        push("Animate (on)");
        assertEquals(false, field(f, "animation"));
        // Turning Animate off leaves Animate Expand shown as on.
        assertNotNull(button("Animate Expand (on)"));
    }

    @Test
    public void resizeToFitMakesTheWindowHoldTheDrawing() throws Exception {
        JSFrame f = start();
        f.setRunDelay(0);
        startMain(f);
        // Four steps grow the drawing, so its widest point, largestX, differs from the canvas
        // width beforehand.
        step(f, 4);
        Component canvas = (Component) field(f, "jsCanvas");
        int largestX = (Integer) field(canvas, "largestX");
        assertTrue(largestX + 10 != canvas.getWidth());
        menu("Display Options", "Resize to Fit");
        // Resize to Fit makes the canvas width largestX plus a margin of 10.
        waitFor(() -> canvas.getWidth() == largestX + 10);
    }

    @Test
    public void theDebugMenuAppearsForItsSecretWord() throws Exception {
        JSFrame f = start();
        JeliButton debug = (JeliButton) field(f, "debugButton");
        // A blank label stands for the hidden Debug button, which opens no menu when pressed.
        assertEquals(" ", debug.getLabel());
        mouse(debug, 2, 2, InputEvent.BUTTON1_MASK, MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
        assertFalse("the blank button ignores the mouse", ((java.awt.Dialog) ((Jeli.Get.GetButtonPopup)
            field(f, "debugMenuPopup")).getTopComponent()).isShowing());
        WindowsTest.revealDebug(f);
        menu("Debug", "Show Program");
        JeliMessageFrame messages = (JeliMessageFrame) field(f, "messages");
        push("Show All Messages");
        // Show Program writes the program source to the messages, shown here after Show All
        // Messages.
        assertTrue(messages.getText().contains("Program source: 2\npublic class DefaultRectangleTester {"));
        push("Hide Debug");
        // Hide Debug blanks the button's label again.
        assertEquals(" ", debug.getLabel());
    }
}
