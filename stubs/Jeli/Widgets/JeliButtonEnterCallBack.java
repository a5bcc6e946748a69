// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

public interface JeliButtonEnterCallBack {
    void jeliButtonEntered(JeliButton b);
    void jeliButtonExited(JeliButton b);
}
