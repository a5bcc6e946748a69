// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

public interface JeliButtonCallBack {
    void jeliButtonPushed(JeliButton b);
    void jeliButtonGotDouble(JeliButton b, double val);
    void jeliButtonGotInteger(JeliButton b, int val);
    void jeliButtonGotString(JeliButton b, String s);
}
