// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Logging;

public interface LogButtonCallBack {
    void lBCallBack(int type, String str);
}
