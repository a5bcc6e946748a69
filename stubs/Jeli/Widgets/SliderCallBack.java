// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

public interface SliderCallBack {
    void sliderchanged(int id, double val);
    void sliderchanged(int id);
}
