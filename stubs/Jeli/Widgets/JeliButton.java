// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import Jeli.Utility;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A button drawn by hand: a push (press and release inside it) calls jeliButtonPushed.
 * The reverse and border types are given for the normal, mouse-over and pressed states.
 */
public class JeliButton extends JeliPanel implements JeliRefreshable {
    private String label;
    private JeliButtonCallBack cb;
    private int colorNumber = -1;
    private boolean centered = false;
    private int[] borderTypes = {1, 1, 1};
    private int[] reverseTypes = {0, 1, 1};
    private boolean inhibitReverse = false;
    private boolean jeliEnabled = true;
    private boolean noMouse = false;
    private boolean mouseOver = false;
    private boolean pressed = false;
    private String callbackDelay = null;
    private JeliButtonEnterCallBack enterCallback = null;
    private String debugSecret = null;
    private int debugId;
    private DebugRegistration debugRegistration;
    private String typed = "";
    private int buttonWidth = -1;
    private int buttonHeight = -1;
    private String classification = "";
    /** The least value an integer-input button accepts (see GetButtonPopup.setAsGetInteger). */
    protected int getIntegerMin = Integer.MIN_VALUE;

    public JeliButton(String label, JeliButtonCallBack cb) {
        this.label = label;
        this.cb = cb;
        setFont(new Font("Dialog", Font.PLAIN, 12));
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                if (noMouse) return;
                mouseOver = true;
                repaint();
                if (enterCallback != null) enterCallback.jeliButtonEntered(JeliButton.this);
            }

            public void mouseExited(MouseEvent e) {
                if (noMouse) return;
                mouseOver = false;
                pressed = false;
                repaint();
                if (enterCallback != null) enterCallback.jeliButtonExited(JeliButton.this);
            }

            public void mousePressed(MouseEvent e) {
                if (debugSecret != null) requestFocus();
                if (noMouse) return;
                pressed = true;
                repaint();
            }

            public void mouseReleased(MouseEvent e) {
                if (noMouse || !pressed) return;
                pressed = false;
                repaint();
                if (contains(e.getX(), e.getY())) push();
            }
        });
    }

    private void push() {
        if (!jeliEnabled || cb == null) return;
        if (callbackDelay != null) {
            setLabel(callbackDelay);
            Graphics g = getGraphics();
            if (g != null) {
                paint(g);
                g.dispose();
            }
        }
        cb.jeliButtonPushed(this);
    }

    public void setLabel(String s) {
        label = s;
        invalidate();
        repaint();
        Container top = getParent();
        if (top == null) return;
        while (top.getParent() != null) top = top.getParent();
        final Container root = top;
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                root.validate();
            }
        });
    }

    public String getLabel() {
        return label;
    }

    public void setBackground(int colorNumber) {
        this.colorNumber = colorNumber;
        setBackground(Utility.hm.getColor(colorNumber));
        repaint();
    }

    public void refresh() {
        if (colorNumber >= 0) setBackground(colorNumber);
    }

    public void setButtonSize(int w) {
        buttonWidth = w;
    }

    public void setButtonSize(int w, int h) {
        buttonWidth = w;
        buttonHeight = h;
    }

    public void setCallbackDelay(String s) {
        callbackDelay = s;
    }

    public void setReverseType(int t) {
        setReverseType(0, t == 0 ? 0 : 1, t == 0 ? 0 : 1);
    }

    public void setReverseType(int normal, int over, int down) {
        reverseTypes = new int[] {normal, over, down};
        repaint();
    }

    public void setBorderType(int t) {
        setBorderType(t, t, t);
    }

    public void setBorderType(int normal, int over, int down) {
        borderTypes = new int[] {normal, over, down};
        repaint();
    }

    public void setEnterCallback(JeliButtonEnterCallBack cb) {
        enterCallback = cb;
    }

    public void increaseFontSize() {
        Font f = getFont();
        setFont(f.deriveFont(f.getSize2D() + 2));
    }

    public void setPositionCenter() {
        centered = true;
    }

    public void enableJeliButton() {
        jeliEnabled = true;
        repaint();
    }

    public void disableJeliButton() {
        jeliEnabled = false;
        repaint();
    }

    public String getInfo() {
        return classification + " JeliButton \"" + label + "\" " + (jeliEnabled ? "enabled" : "disabled")
            + " at " + getBounds();
    }

    public void setGetIntegerMin(int min) {
        getIntegerMin = min;
    }

    /** Typing secret on this button (it takes the focus when clicked) calls dr.setDebugFound(id). */
    public void setDebugString(String secret, int id, DebugRegistration dr) {
        boolean first = debugSecret == null;
        debugSecret = secret;
        debugId = id;
        debugRegistration = dr;
        setFocusable(true);
        if (!first) return;
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                typed = typed + e.getKeyChar();
                if (typed.length() > debugSecret.length()) typed = typed.substring(typed.length() - debugSecret.length());
                if (typed.equals(debugSecret)) {
                    typed = "";
                    debugRegistration.setDebugFound(debugId);
                }
            }
        });
    }

    public void setNoMouse(boolean f) {
        noMouse = f;
        if (f) mouseOver = pressed = false;
        repaint();
    }

    public void setInhibitReverse(boolean f) {
        inhibitReverse = f;
    }

    public void setClassification(String s) {
        classification = s;
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int w = buttonWidth > 0 ? buttonWidth : fm.stringWidth(label) + 12;
        int h = buttonHeight > 0 ? buttonHeight : fm.getHeight() + 8;
        return new Dimension(w, h);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        int state = pressed ? 2 : mouseOver ? 1 : 0;
        Color bg = getBackground() == null ? Color.white : getBackground();
        Color fg = getForeground() == null ? Color.black : getForeground();
        if (!inhibitReverse && jeliEnabled && reverseTypes[state] != 0) {
            Color c = bg;
            bg = fg;
            fg = c;
        }
        g.setColor(bg);
        g.fillRect(0, 0, d.width, d.height);
        g.setColor(fg);
        if (borderTypes[state] != 0) g.drawRect(0, 0, d.width - 1, d.height - 1);
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        if (!jeliEnabled) g.setColor(Color.gray);
        int x = centered ? (d.width - fm.stringWidth(label)) / 2 : 4;
        g.drawString(label, x, (d.height + fm.getAscent() - fm.getDescent()) / 2);
    }
}
