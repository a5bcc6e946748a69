// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A button with no push callback, and a second text drawn at its right end. */
public class JeliLabel extends JeliButton {
    private String label2 = null;

    public JeliLabel(String text) {
        super(text, null);
        setReverseType(0);
    }

    public void setLabel2(String s) {
        label2 = s;
        repaint();
    }

    /** Dragging this label moves w. */
    public void setDraggable(Frame f, final Window w) {
        MouseAdapter drag = new MouseAdapter() {
            private Point start;
            private Point windowStart;

            public void mousePressed(MouseEvent e) {
                start = e.getLocationOnScreen();
                windowStart = w.getLocation();
            }

            public void mouseDragged(MouseEvent e) {
                if (start == null) return;
                Point p = e.getLocationOnScreen();
                w.setLocation(windowStart.x + p.x - start.x, windowStart.y + p.y - start.y);
            }
        };
        addMouseListener(drag);
        addMouseMotionListener(drag);
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (label2 == null) return;
        Dimension d = getSize();
        g.drawString(label2, d.width - g.getFontMetrics().stringWidth(label2) - 6,
            (d.height + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
    }
}
