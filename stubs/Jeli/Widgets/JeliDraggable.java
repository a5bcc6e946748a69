// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import Jeli.Utility;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * An item drawn by hand into a canvas and dragged there: its top-left is
 * (boundary.x + relativeX, boundary.y + relativeY) and its size w x h.
 */
public class JeliDraggable {
    protected int w = 0;
    protected int h = 0;
    protected int relativeX = 0;
    protected int relativeY = 0;
    protected Rectangle boundary = null;
    protected Point standardPosition = new Point(0, 0);
    protected boolean useStandardPosition = true;
    private int actualX = 0;
    private int actualY = 0;
    private int grabX = 0;
    private int grabY = 0;

    public JeliDraggable() {
    }

    /** Keeps the reference: the canvas changes the rectangle in place. */
    public void setBoundary(Rectangle r) {
        boundary = r;
    }

    public void setStandardPosition(Point p) {
        standardPosition = new Point(p);
    }

    public void setUseStandardPosition(boolean f) {
        useStandardPosition = f;
    }

    public void setPosition(Point p) {
        relativeX = p.x;
        relativeY = p.y;
    }

    public Point getPosition() {
        actualX = boundary.x + relativeX;
        actualY = boundary.y + relativeY;
        return new Point(actualX, actualY);
    }

    public int getActualX() {
        return actualX;
    }

    public int getActualY() {
        return actualY;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    /** Keeps the top-left corner at or below and right of the boundary's corner. */
    public void fixPosition() {
        if (relativeX < 0) relativeX = 0;
        if (relativeY < 0) relativeY = 0;
    }

    public JeliDraggable checkIn(int x, int y) {
        int left = boundary.x + relativeX;
        int top = boundary.y + relativeY;
        if (x < left || x > left + w || y < top || y > top + h) return null;
        grabX = x - relativeX;
        grabY = y - relativeY;
        return this;
    }

    /** Follows the mouse, keeping the offset at which checkIn grabbed the item. */
    public void moveto(int x, int y) {
        relativeX = x - grabX;
        relativeY = y - grabY;
        useStandardPosition = false;
    }

    public void showInfo() {
        Utility.displayMessage(0, getClass().getName() + " at (" + (boundary.x + relativeX) + ","
            + (boundary.y + relativeY) + ") size " + w + "x" + h
            + (useStandardPosition ? ", standard position" : ", moved"));
    }
}
