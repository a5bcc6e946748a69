/*
 * Draws a multi-line message as a draggable boxed panel, keeping the text as an array of lines.
 * setMessage splits text on newlines, append and prepend split added text the same way and join it
 * after or before the current lines, and appendToCurrent extends the last line. display places the
 * panel, draws an optional title and then the lines, and sets w and h from the measured text. A
 * changed position is reported to the controller and turns off the standard position.
 */
import Jeli.Widgets.JeliDraggable;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

public class DraggableMessage extends JeliDraggable implements Message {
    private String[] lines = null;
    private JSController jsController;
    private int id;
    private String title = null;
    /**
     * A positive value caps how many lines are drawn and fixes the box height; -1 leaves both to
     * the line count.
     */
    private int fixedLines = -1;
    /**
     * A positive value sets a minimum box width of this many widths of the character x.
     */
    private int minColumns = -1;
    private boolean standardLowerRight = false;

    public DraggableMessage(JSController jsController, int id) {
	this.jsController = jsController;
	this.id = id;
    }

    public void setStandardLowerRight(boolean f) {
	standardLowerRight = f;
    }

    public boolean getStandardLowerRight() {
	return standardLowerRight;
    }

    public void setTitle(String s) {
	title = s;
    }

    public int getId() {
	return id;
    }

    public void setMinColumns(int n) {
	minColumns = n;
    }

    public void setNumLines(int n) {
	fixedLines = n;
    }

    public void setMessage(String m) {
	boolean lastWasNewline = true;

	// A null message clears the lines, and display then draws nothing unless a title is set.
	if (m == null) {
	    lines = null;
	    return;
	}

	// A newline right after text only ends that line; each further newline adds an empty line.
	Vector lineVector = new Vector();
	// Delimiters come back as tokens, so "a\n\nb" yields a, \n, \n, b and becomes lines a, "", b;
	// a leading newline yields an empty first line.
	StringTokenizer stk = new StringTokenizer(m, "\n", true);
	while (stk.hasMoreTokens()) {
	    String token = stk.nextToken();
	    if (token.equals("\n")) {
		token = "";
		if (!lastWasNewline) {
		    lastWasNewline = true;
		    continue;
		}
	    } else {
		lastWasNewline = false;
	    }
	    lineVector.addElement(token);
	}
	lines = new String[lineVector.size()];
	for (int i = 0; i < lineVector.size(); i++) {
	    lines[i] = (String)lineVector.elementAt(i);
	}
    }
    /**
     * Uses the same splitting as setMessage but returns the lines; m must not be null, because the
     * StringTokenizer constructor throws on a null string.
     */
    public Vector setVectorFromMessage(String m) {
	boolean lastWasNewline = true;

	Vector lineVector = new Vector();
	StringTokenizer stk = new StringTokenizer(m, "\n", true);
	while (stk.hasMoreTokens()) {
	    String token = stk.nextToken();
	    if (token.equals("\n")) {
		token = "";
		if (!lastWasNewline) {
		    lastWasNewline = true;
		    continue;
		}
	    } else {
		lastWasNewline = false;
	    }
	    lineVector.addElement(token);
	}
	return lineVector;
    }

    public void append(String m) {
	if (lines == null) {
	    setMessage(m);
	    return;
	}
	Vector v = setVectorFromMessage(m);
	// Appended text always starts on a new line; appendToCurrent is the way to continue the last
	// line.
	String[] newLines = new String[lines.length + v.size()];
	for (int i = 0; i < lines.length; i++) {
	    newLines[i] = lines[i];
	}
	for (int i = 0; i < v.size(); i++) {
	    newLines[i + lines.length] = (String)v.elementAt(i);
	}
	lines = newLines;
    }

    public void appendToCurrent(String m) {
	if (lines == null) {
	    append(m);
	} else if (lines.length == 0) {
	    append(m);
	} else {
	    // m is added without splitting, so any newlines in it stay inside the last line.
	    lines[lines.length - 1] = lines[lines.length - 1] + m;
	}
    }
    
    public void prepend(String m) {
	if (lines == null) {
	    setMessage(m);
	    return;
	}
	Vector v = setVectorFromMessage(m);
	String[] newLines = new String[lines.length + v.size()];
	for (int i = 0; i < v.size(); i++) {
	    newLines[i] = (String)v.elementAt(i);
	}
	for (int i = 0; i < lines.length; i++) {
	    newLines[i + v.size()] = lines[i];
	}
	lines = newLines;
    }

    protected void fixPositionTest() {
	int relX = relativeX;
	int relY = relativeY;
	// The offsets are compared before and after fixPosition; only a change drops the standard
	// position and marks the controller's position as changed.
	fixPosition();
	if (relX == relativeX && relY == relativeY) return;
	useStandardPosition = false;
	jsController.setPositionChanged(true);
    }

    public void display(Graphics g) {
	int borderX = 5;
	int borderY = 5;

	// While the standard position is in use it overrides any dragged offset.
	if (useStandardPosition) {
	    relativeX = standardPosition.x;
	    relativeY = standardPosition.y;
	}
	fixPositionTest();

	FontMetrics fm = g.getFontMetrics();
	// Line step in pixels: the tallest ascent plus the deepest descent plus one.
	int deltaY = fm.getMaxAscent() + fm.getMaxDescent() + 1;
	int x = boundary.x + relativeX;
	int y = boundary.y + relativeY;
	w = 0;
	h = 0;
	if (title != null) {
	    y += deltaY;
	    w = fm.stringWidth(title) + 5;
	    g.drawString(title, x + borderX, y);
	    y += deltaY / 2;
	}
	// With a title but no text, an empty array is stored so that a one-line box is still drawn
	// under the title.
	if (lines == null) {
	    if (title == null) return;
	    lines = new String[0];
	}
	for (int i = 0; i < lines.length; i++) {
	    int thisLength = fm.stringWidth(lines[i]);
	    if (thisLength > w) {
		w = thisLength;
	    }
	    g.drawString(lines[i], x + borderX, y + (i + 1) * deltaY);
	    if (fixedLines > 0 && i == fixedLines - 1) break;
	}
	if (minColumns > 0) {
	    if (w < minColumns * fm.stringWidth("x")) {
		w = minColumns * fm.stringWidth("x");
	    }
	}
	// The border is added on both sides after the minimum-width check, so minColumns limits only
	// the text width.
	w += 2 * borderX;
	int displayedLines;
	if (fixedLines > 0) {
	    displayedLines = fixedLines;
	} else {
	    displayedLines = lines.length;
	}
	// An empty message still gets a box one line tall.
	if (displayedLines == 0) displayedLines = 1;
	h = displayedLines * deltaY + borderY;
	// Two nested rectangles give a two-pixel border.
	g.drawRect(x, y, w, h);
	g.drawRect(x + 1, y + 1, w - 2, h - 2);
	if (title != null) {
	    // The title rows lie above the box's top, so h is grown afterwards to cover them; for
	    // example, with deltaY 15 and two lines, h goes from 35 to 35 + 15 + 7 = 57.
	    h += deltaY + deltaY / 2;
	}
    }
}
