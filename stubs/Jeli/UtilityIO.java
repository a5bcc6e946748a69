// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli;

import java.applet.AppletContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

public class UtilityIO {
    private static Class resourceClass = null;
    static AppletContext appletContext = null;

    /** The whole file, else the resource of that name once a resource class is set, else null. */
    public static String readEntireFile(String name) {
        try {
            InputStream in = null;
            if (new File(name).isFile()) in = new FileInputStream(name);
            else if (resourceClass != null) in = resourceClass.getResourceAsStream(name);
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        }
        catch (IOException e) {
            return null;
        }
    }

    public static void setResourceClass(Class c) {
        resourceClass = c;
    }

    /** A Vector of ConfigInfo, one for each line that is not blank; null for null. */
    public static Vector processConfigurationString(String s) {
        if (s == null) return null;
        Vector v = new Vector();
        StringTokenizer lines = new StringTokenizer(s, "\r\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken();
            if (line.trim().length() > 0) v.addElement(new ConfigInfo(line));
        }
        return v;
    }

    public static boolean saveInFile(String name, String contents) {
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(name), "UTF-8");
            w.write(contents);
            w.close();
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    /** The library's sounds are not part of this stand-in, so there is nothing to preload. */
    public static void loadSoundsQuick() {
    }

    /** The context JeliDriver.initMost recorded; null in the application. */
    public static AppletContext getAppletContext() {
        return appletContext;
    }
}
