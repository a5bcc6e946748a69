// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

public interface JeliShowable {
    void showit();
    void hideit();
    boolean isVisible();
}
