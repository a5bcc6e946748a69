// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Logging;

public interface SaveImageInfo {
    void saveImageFinished(boolean f);
}
