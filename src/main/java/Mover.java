/*
 * Animates either a text string or an arrow along a path over a set duration, relying on
 * MoveAlongPath for timing and for the point at a given time. makeMover asks the controller for a
 * path from its source point to its destination point; for text, when a Graphics is given, it
 * passes offsets of half the string width and half the ascent minus descent. The return factories
 * reuse a path that already exists. Every factory calls startAnimation before building, and draw
 * chooses text or arrow by whether an object is held.
 */
import Jeli.Animation.MoveAlongPath;
import Jeli.Utility;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Mover class encapsulating info about a moving object
 */
public class Mover extends MoveAlongPath
{
	private String s;
	private JavaSimulationObject object;

	private Mover(Point points[], String s, long startTime, long duration)
	{
		super(points, startTime, duration, null, null);
		this.s = s;
		this.object = null;
	}

	private Mover(Point points[], JavaSimulationObject object, long startTime, long duration)
	{
		super(points, startTime, duration, null, null);
		this.object = object;
		s = "test";
	}

	public static Mover makeMover(String s, long duration, JSController jsController, Graphics g)
	{
		int deltaX = 0, deltaY = 0;
		if (g != null)
		{
			FontMetrics fm = g.getFontMetrics();
			deltaX = fm.stringWidth(s) / 2;
			deltaY = (fm.getMaxAscent() - fm.getMaxDescent()) / 2;
		}
		// The animation is started before the path is known, so it is started even when a null
		// path makes this method return null.
		jsController.startAnimation();

		Utility.displayMessage(JSController.MT_PATH, "calling makePath from Mover");
		JSPath path = jsController.makePath(jsController.getSourcePoint(), jsController.getDestPoint(), deltaX, deltaY);
		if (path == null)
			return null;
		return new Mover(path.getPoints(), s, System.currentTimeMillis(), duration);
	}

	public static Mover makeMover(JavaSimulationObject object, long duration, JSController jsController)
	{
		jsController.startAnimation();
		Utility.displayMessage(JSController.MT_PATH, "Calling jsController.makePath from makeMover");
		JSPath path = jsController.makePath(jsController.getSourcePoint(), jsController.getDestPoint());
		if (path == null)
		{
			Utility.displayMessage(0, "Cannot calculate path for animate");
			return null;
		}
		return new Mover(path.getPoints(), object, System.currentTimeMillis(), duration);
	}

	public static Mover makeReturnMover(long duration, JSPath path, String s, JSController jsController)
	{
		jsController.startAnimation();
		return new Mover(path.getPoints(), s, System.currentTimeMillis(), duration);
	}

	public static Mover makeReturnMover(long duration, JSPath path, JavaSimulationObject obj, JSController jsController)
	{
		jsController.startAnimation();
		return new Mover(path.getPoints(), obj, System.currentTimeMillis(), duration);
	}

	public String getString()
	{
		return s;
	}

	public void draw(Graphics g, long time)
	{
		Point p = getPoint(time);
		if (p == null)
		{
			return;
		}
		if (object == null) // then writing a message!
		{
			// A four-point path draws the string with its baseline at the point; any other length
			// centers the string, so width 40 with ascent 10 and descent 3 draws at (x - 20, y +
			// 3).
			if (points.length == 4)
			{
				g.drawString(s, p.x, p.y); // the path already includes the string offsets
			} else // x,y is the center of the string
			{
				FontMetrics fm = g.getFontMetrics();
				g.drawString(s, p.x - fm.stringWidth(s) / 2, p.y + (fm.getMaxAscent() - fm.getMaxDescent()) / 2);
			}
		} else // draw an arrow
		{
			// The arrow runs from the moving point to the object's current position, so it follows
			// the object if the object moves.
			Utility.drawArrow(g, p, object.getActualPosition());
		}

	}

	protected void draw(Graphics g, int x, int y, int w, int h)
	{
		// not implemented; only reports the position
		Utility.displayMessage(JSController.MT_INFO,
				"Must draw at position x=" + x + " and y=" + y);
	}
}
