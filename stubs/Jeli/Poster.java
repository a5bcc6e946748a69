// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli;

public interface Poster {
    void postLine(String s);
    void postNoLine(String s);
}
