// Stand-in for the browser or applet viewer that once hosted JSDriver as an applet, which no
// longer exists (see README). It gives the applet its parameters from name=value arguments, then
// calls init() and start() as a browser would.

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.io.File;

public class AppletHost implements AppletStub {
    private final Map parameters = new HashMap();

    public AppletHost(String[] args) {
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
    }

    public static void main(String[] args) {
        JSDriver applet = new JSDriver();
        applet.setStub(new AppletHost(args));
        applet.init();
        applet.start();
    }

    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        try {
            return new File(".").toURI().toURL();
        }
        catch (MalformedURLException e) {
            return null;
        }
    }

    /** No browser stands behind this host, so there is no context: Quit ends the program. */
    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
