// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli;

public interface JeliApplicationVersion {
    String getName();
    String getVersionMessageShort();
    String getVersionMessageUpdate();
    int getMinimalJeliVersion();
}
