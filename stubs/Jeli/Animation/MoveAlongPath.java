// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Animation;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;

/**
 * Moves at constant speed along the polyline points from startTime for duration milliseconds.
 * The image and its observer are for the draw hook, which the base leaves to subclasses.
 */
public class MoveAlongPath {
    protected Point[] points;
    private long startTime;
    private long duration;

    public MoveAlongPath(Point[] points, long startTime, long duration, Image image, ImageObserver observer) {
        this.points = points;
        this.startTime = startTime;
        this.duration = duration;
    }

    /** The position at time t; the last point at the end, null once t is past the end. */
    public Point getPoint(long t) {
        if (t > startTime + duration) return null;
        double fraction = duration <= 0 ? 1 : Math.max(0, (t - startTime) / (double) duration);
        double total = 0;
        for (int i = 1; i < points.length; i++) total += points[i].distance(points[i - 1]);
        double left = fraction * total;
        for (int i = 1; i < points.length; i++) {
            double d = points[i].distance(points[i - 1]);
            if (left <= d && d > 0) {
                return new Point((int) Math.round(points[i - 1].x + (points[i].x - points[i - 1].x) * left / d),
                    (int) Math.round(points[i - 1].y + (points[i].y - points[i - 1].y) * left / d));
            }
            left -= d;
        }
        return new Point(points[points.length - 1]);
    }

    /** Draws the moving item at x, y with size w x h; the base draws nothing. */
    protected void draw(Graphics g, int x, int y, int w, int h) {
    }
}
