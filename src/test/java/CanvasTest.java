/*
 * Drives the simulator's canvas with synthetic mouse events and checks what dragging, the expand
 * triangle, Shift-clicked breakpoints and Step Over do to the drawing and to the program counter.
 * Target points are read from the drawn objects by reflection, so the clicks follow wherever the
 * layout puts them. Tests that run code set a zero run delay and wait for the run thread to go
 * idle before asserting.
 */
import Jeli.Widgets.JeliMessageFrame;

import org.junit.Test;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The canvas: dragging, expanding, breakpoints and Step Over. */
public class CanvasTest extends SimulatorHarness {
    /**
     * Short names for the event ids and the left button mask passed to the harness's mouse method.
     */
    static final int PRESS = MouseEvent.MOUSE_PRESSED;
    static final int DRAG = MouseEvent.MOUSE_DRAGGED;
    static final int RELEASE = MouseEvent.MOUSE_RELEASED;
    static final int LEFT = InputEvent.BUTTON1_MASK;

    /** The middle of statement offset of the main method, on the canvas. */
    static int statementY(JSFrame f, int offset) throws Exception {
        // The statement's startY and endY bound it on the canvas, so their average lands inside
        // it; 100 and 120 give 110.
        Object code = ((JavaSimulationBlock) field(f, "mainMethod")).getCode(offset);
        return ((Integer) field(code, "startY") + (Integer) field(code, "endY")) / 2;
    }

    @Test
    public void aDraggedObjectStaysUntilStandardPositions() throws Exception {
        JSFrame f = start();
        Component canvas = (Component) field(f, "jsCanvas");
        JavaSimulationObject main = (JavaSimulationObject) field(f, "mainClass");
        java.awt.Point home = main.getPosition();
        // Pressing at 30,10 and dragging to 130,60 moves the object 100 right and 50 down, which
        // the assertion below expects its position to follow.
        mouse(canvas, home.x + 30, home.y + 10, LEFT, PRESS);
        mouse(canvas, home.x + 130, home.y + 60, LEFT, DRAG);
        mouse(canvas, home.x + 130, home.y + 60, LEFT, RELEASE);
        f.redisplay();
        f.waitForRepaint();
        assertEquals(new java.awt.Point(home.x + 100, home.y + 50), main.getPosition());
        // Standard Positions puts the dragged object back where it started.
        menu("Display Options", "Standard Positions");
        f.waitForRepaint();
        assertEquals(home, main.getPosition());
    }

    @Test
    public void shiftDragReportsTheItem() throws Exception {
        JSFrame f = start();
        Component canvas = (Component) field(f, "jsCanvas");
        java.awt.Point home = ((JavaSimulationObject) field(f, "mainClass")).getPosition();
        mouse(canvas, home.x + 30, home.y + 10, LEFT, PRESS);
        // The drag carries the Shift modifier, but the report is only checked for after the
        // release that follows.
        mouse(canvas, home.x + 40, home.y + 20, LEFT | InputEvent.SHIFT_MASK, DRAG);
        JeliMessageFrame messages = (JeliMessageFrame) field(f, "messages");
        assertFalse(messages.getText().contains("JavaSimulationObject at"));
        mouse(canvas, home.x + 40, home.y + 20, LEFT | InputEvent.SHIFT_MASK, RELEASE);
        assertTrue(messages.getText(), messages.getText().contains("JavaSimulationObject at"));
    }

    @Test
    public void aClickOnTheTriangleExpandsOrCollapses() throws Exception {
        JSFrame f = start();
        f.setRunDelay(0);
        Component canvas = (Component) field(f, "jsCanvas");
        JavaSimulationBlock main = (JavaSimulationBlock) field(f, "mainMethod");
        boolean expanded = main.getExpanded();
        // The triangle's centre comes from the block itself, so the click hits it wherever the
        // block is drawn.
        int x = (Integer) field(main, "triangleCenterX");
        int y = (Integer) field(main, "triangleCenterY");
        mouse(canvas, x, y, LEFT, PRESS, RELEASE);
        waitIdle(f);
        assertEquals(!expanded, main.getExpanded());
        mouse(canvas, x, y, LEFT, PRESS, RELEASE);
        waitIdle(f);
        assertEquals(expanded, main.getExpanded());
    }

    @Test
    public void aRunStopsAtAShiftClickedBreakpoint() throws Exception {
        JSFrame f = start();
        f.setRunDelay(0);
        Component canvas = (Component) field(f, "jsCanvas");
        startMain(f);
        int y = statementY(f, 5);
        // A Shift-click at x 40 on the statement's row toggles a breakpoint there; while one is
        // set, Run is replaced by Run Fast and Run Slow, so no Run button is found.
        mouse(canvas, 40, y, LEFT | InputEvent.SHIFT_MASK, PRESS, RELEASE);
        assertNull("Run gives way to Run Fast and Run Slow", button("Run"));
        mouse(canvas, 40, y, LEFT | InputEvent.SHIFT_MASK, PRESS, RELEASE);
        assertNotNull("a second Shift-click removes it", button("Run"));
        // A third Shift-click sets the breakpoint again for the run below.
        mouse(canvas, 40, y, LEFT | InputEvent.SHIFT_MASK, PRESS, RELEASE);
        push("Run Fast");
        waitIdle(f);
        // The run stops at substep 0 of statement 5, before that statement does any work, and
        // reaching it removes the breakpoint.
        assertEquals(5, f.getPc().getOffset());
        assertEquals(0, f.getPc().substep);
        assertNotNull("the breakpoint clears and Run comes back", button("Run"));
        assertEquals("rect1: rectangle: 7.46 by 1.23\nrect2: rectangle: 7.46 by 1.23\n", text("Output"));
    }

    @Test
    public void stepOverRunsACalledMethodAndStopsAtTheNextStatement() throws Exception {
        JSFrame f = start();
        f.setRunDelay(0);
        startMain(f);
        JavaSimulationBlock main = (JavaSimulationBlock) field(f, "mainMethod");
        while (!(f.getPc().block == main && f.getPc().getOffset() == 7 && f.getPc().substep == 0)) step(f, 1);
        push("Step Over");
        waitIdle(f);
        assertEquals(main, f.getPc().block);
        assertEquals(8, f.getPc().getOffset());
        // An empty call stack shows the called method has returned, and newWidth holding 5 shows
        // its work was done.
        assertEquals(0, ((java.util.Vector) field(f, "callStack")).size());
        assertEquals(5.0, value(f, "newWidth"), 0);
    }
}
