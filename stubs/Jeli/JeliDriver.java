// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli;

import Jeli.Widgets.JeliFrame;

import java.applet.Applet;

/** Applet base: start() runs the subclass's run() on a new thread. */
public abstract class JeliDriver extends Applet implements Runnable {
    private JeliFrame initialFrame = null;

    public void start() {
        new Thread(this).start();
    }

    public void initMost(JeliApplicationVersion v) {
        Utility.setupApplication(v, null);
        UtilityIO.appletContext = getAppletContext();
    }

    public void setInitialFrame(JeliFrame f) {
        initialFrame = f;
    }
}
