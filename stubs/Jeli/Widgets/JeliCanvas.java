// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double-buffered canvas: every paint calls fillImage() and then draws canvasImage.
 * Mouse events reach the jeliMouse hooks, with the old-style modifier masks.
 */
public class JeliCanvas extends Canvas {
    protected Image canvasImage = null;
    protected Graphics canvasGC = null;
    protected Graphics[] graphics = null;
    private Color[] graphicsColors = new Color[0];

    public JeliCanvas() {
        MouseAdapter m = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                jeliMousePressed(e.getX(), e.getY(), e.getModifiers(), e.getClickCount());
            }

            public void mouseReleased(MouseEvent e) {
                jeliMouseReleased(e.getX(), e.getY(), e.getModifiers(), e.getClickCount());
            }

            public void mouseDragged(MouseEvent e) {
                jeliMouseDragged(e.getX(), e.getY());
            }

            public void mouseMoved(MouseEvent e) {
                jeliMouseMoved(e.getX(), e.getY());
            }

            public void mouseEntered(MouseEvent e) {
                jeliMouseEnter();
            }
        };
        addMouseListener(m);
        addMouseMotionListener(m);
    }

    public void setPreferredSize(int w, int h) {
        setPreferredSize(new Dimension(w, h));
    }

    public void setGraphicsSize(int n) {
        graphicsColors = new Color[n];
    }

    public void setGraphicsColor(int i, Color c) {
        graphicsColors[i] = c;
        if (graphics != null && graphics[i] != null) graphics[i].setColor(c);
    }

    /** Fills the image; answers whether it should be filled again. */
    public boolean fillImage() {
        fillImage(getWidth(), getHeight());
        return false;
    }

    /** (Re)creates the image and its graphics contexts when the size changed. */
    protected void fillImage(int w, int h) {
        w = Math.max(w, 1);
        h = Math.max(h, 1);
        if (canvasImage != null && canvasImage.getWidth(null) == w && canvasImage.getHeight(null) == h) return;
        Image im = createImage(w, h);
        if (im == null) return;
        canvasImage = im;
        canvasGC = im.getGraphics();
        graphics = new Graphics[graphicsColors.length];
        for (int i = 0; i < graphics.length; i++) {
            graphics[i] = im.getGraphics();
            if (graphicsColors[i] != null) graphics[i].setColor(graphicsColors[i]);
        }
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        fillImage();
        if (canvasImage != null) g.drawImage(canvasImage, 0, 0, null);
    }

    public void jeliMousePressed(int x, int y, int mod, int count) {
    }

    public void jeliMouseReleased(int x, int y, int mod, int count) {
    }

    public void jeliMouseDragged(int x, int y) {
    }

    public void jeliMouseMoved(int x, int y) {
    }

    public void jeliMouseEnter() {
    }
}
