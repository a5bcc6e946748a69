// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Get;

public interface ButtonPopupCallBack {
    void buttonPopupFound(String name, int id, int ind, String label);
}
