// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli;

public class JeliVersion {
    static final int VERSION = 288;

    public static String fullVersionMessage() {
        return "Jeli L" + VERSION + ", last modified March 1, 2007";
    }
}
