// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

public interface TextDisplayButtonCallBack {
    void textDisplayButtonCallBack(int id, String label);
    void textDisplayLogCallBack(int id, String label);
    void textDisplayLabelCallBack(int ind);
}
