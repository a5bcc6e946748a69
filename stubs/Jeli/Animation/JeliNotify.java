// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Animation;

public interface JeliNotify {
    void notifyMe(Object source);
}
