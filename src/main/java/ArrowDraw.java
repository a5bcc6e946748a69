/*
 * Captures a Graphics context and two endpoints so that an arrow from the source point to the
 * destination point can be drawn later through Utility.drawArrow.
 */
import Jeli.Utility;

import java.awt.Graphics;

public class ArrowDraw {
    private Graphics g;
    private int sourceX;
    private int sourceY;
    private int destX;
    private int destY;

    public ArrowDraw(Graphics g, int sourceX, int sourceY, int destX, int destY) {
        this.g = g;
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.destX = destX;
        this.destY = destY;
    }

    public void draw() {
        Utility.drawArrow(g, sourceX, sourceY, destX, destY);
    }
}
