/*
 * Keeps a path between two mutable Points and rebuilds it with JSController.makePath only when no
 * path exists yet or when either point has moved since the last build. The coordinates are stored
 * as plain ints because source and dest are shared objects that can be moved in place. draw
 * refreshes the path first and draws it only when one exists.
 */
import Jeli.Utility;

import java.awt.Graphics;
import java.awt.Point;

/**
 * PointPair keeps the path between two points,
 * recomputing it when either point moves
 */
public class PointPair
{
  public static PointPair nullPair = new PointPair(null, null);
public Point source, dest;
private JSPath path = null;
private int sourceX, sourceY, destX, destY;
public PointPair(Point source, Point dest)
    {
        this.source = source;
	this.dest = dest;
    }
  /**
   * If makePath returns null, the path stays null and the next call tries again.
   */
  public JSPath getPath(JSController jsController)
  { if (path == null || source.x != sourceX || source.y != sourceY || dest.x != destX || dest.y != destY)
  	{
  	  Utility.displayMessage(JSController.MT_PATH,"Calling jsController.makePath from PointPair");
  	  path=jsController.makePath(source, dest);
  	  sourceX = source.x;
  	  sourceY = source.y;
  	  destX =  dest.x;
  	  destY = dest.y;
  	}
  	return path;
  }
public void draw(Graphics g, JSController jsController, int head)
  {
    // Called for its side effect of refreshing the cached path.
    getPath(jsController);
   	if (this.path != null)
   		this.path.draw(g, head);
  }
}
