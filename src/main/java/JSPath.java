import java.awt.Graphics;
import java.awt.Point;

/**
 * A path of straight segments through the given points, in order. It is drawn with an
 * arrowhead at the last point, and movers travel along its points.
 */
public class JSPath {
	private Point[] points;

	public JSPath(int[] x, int[] y) {
		points = new Point[x.length];
		for (int i = 0; i < x.length; i++)
			points[i] = new Point(x[i], y[i]);
	}

	public Point[] getPoints() {
		return points;
	}

	public int numSegments() {
		return points.length - 1;
	}

	/**
	 * Draws the segments in the current color, with an arrowhead of size head at the last point,
	 * pointing along the last segment that has a length.
	 */
	public void draw(Graphics g, int head) {
		for (int i = 1; i < points.length; i++)
			g.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y);
		Point tip = points[points.length - 1];
		for (int i = points.length - 2; i >= 0; i--) {
			double length = tip.distance(points[i]);
			if (length == 0) continue;
			double dx = (tip.x - points[i].x) / length;
			double dy = (tip.y - points[i].y) / length;
			int[] xs = {tip.x, (int) Math.round(tip.x - head * dx - head * dy / 2),
				(int) Math.round(tip.x - head * dx + head * dy / 2)};
			int[] ys = {tip.y, (int) Math.round(tip.y - head * dy + head * dx / 2),
				(int) Math.round(tip.y - head * dy - head * dx / 2)};
			g.fillPolygon(xs, ys, 3);
			return;
		}
	}
}
