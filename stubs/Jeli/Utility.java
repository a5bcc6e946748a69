// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli;

import Jeli.Animation.VirtualTime;
import Jeli.Widgets.HelpManager;
import Jeli.Widgets.JeliRefreshable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.util.Vector;

public class Utility {
    public static HelpManager hm = new HelpManager();

    public static final Color jeliLightGray = new Color(200, 200, 200);
    public static final Color jeliVeryLightGray = new Color(230, 230, 230);
    public static final Color jeliLightRed = new Color(255, 160, 160);
    public static final Color jeliVeryLightRed = new Color(255, 210, 210);
    public static final Color jeliLightGreen = new Color(160, 255, 160);
    public static final Color jeliVeryLightGreen = new Color(210, 255, 210);
    public static final Color jeliVeryLightMagenta = new Color(255, 210, 255);
    public static final Color jeliVeryLightYellow = new Color(255, 255, 210);

    private static JeliMessenger messenger = null;
    private static JeliApplicationVersion applicationVersion = null;
    private static Vector refreshables = new Vector();
    private static String fullConfigFilename = null;
    private static String configDirectory = "";
    private static boolean useAudio = true;
    private static VirtualTime virtualTime = null;

    /** Records the version and warns when this library is older than it requires. */
    public static String[] setupApplication(JeliApplicationVersion v, String[] args) {
        applicationVersion = v;
        if (JeliVersion.VERSION < v.getMinimalJeliVersion())
            System.out.println(v.getName() + " requires Jeli version " + v.getMinimalJeliVersion()
                + " but this is " + JeliVersion.fullVersionMessage());
        return args;
    }

    /** config may be null, a directory (its defaultName is used) or a file. */
    public static void setConfigurationNames(String config, String defaultName) {
        if (config == null) {
            fullConfigFilename = null;
            configDirectory = "";
            return;
        }
        if (new File(config).isDirectory()) {
            configDirectory = config.endsWith(File.separator) ? config : config + File.separator;
            fullConfigFilename = configDirectory + defaultName;
            return;
        }
        fullConfigFilename = config;
        String parent = new File(config).getParent();
        configDirectory = parent == null ? "" : parent + File.separator;
    }

    public static String getFullConfigFilename() {
        return fullConfigFilename;
    }

    public static String getConfigDirectory() {
        return configDirectory;
    }

    public static void setMessenger(JeliMessenger m) {
        messenger = m;
    }

    /** To the registered messenger; before there is one, type 0 goes to standard output. */
    public static void displayMessage(int type, String s) {
        JeliMessenger m = messenger;
        if (m != null) m.displayMessage(type, s);
        else if (type == 0) System.out.println(s);
    }

    public static String getJavaVersion() {
        return "Java version " + System.getProperty("java.version") + " from "
            + System.getProperty("java.vendor");
    }

    public static void drawArrow(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
        double angle = Math.atan2(y2 - y1, x2 - x1);
        for (int side = -1; side <= 1; side += 2) {
            double a = angle + Math.PI - side * Math.PI / 7;
            g.drawLine(x2, y2, x2 + (int) Math.round(8 * Math.cos(a)), y2 + (int) Math.round(8 * Math.sin(a)));
        }
    }

    public static void drawArrow(Graphics g, Point from, Point to) {
        drawArrow(g, from.x, from.y, to.x, to.y);
    }

    /**
     * The screen position: the locations summed up the parent chain, the window's being on the
     * screen. It does not wait for the window system, so it is the same at once after a move.
     */
    public static Point getAbsolutePosition(Component c) {
        Point p = new Point(0, 0);
        for (Component k = c; k != null; k = k.getParent()) {
            Point q = k.getLocation();
            p.translate(q.x, q.y);
        }
        return p;
    }

    /** Only records r; the program refreshes itself when it is ready. */
    public static void addRefreshable(JeliRefreshable r) {
        refreshables.addElement(r);
    }

    public static void makeUndecorated(Dialog d) {
        try {
            d.setUndecorated(true);
        }
        catch (RuntimeException e) {
            // already displayable: it keeps its decorations
        }
    }

    public static void setAllInvisible() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) windows[i].setVisible(false);
    }

    /** The program is always quiet; the flag is only recorded. */
    public static void setUseAudio(boolean f) {
        useAudio = f;
    }

    public static void useVirtualTime(VirtualTime vt) {
        virtualTime = vt;
    }
}
