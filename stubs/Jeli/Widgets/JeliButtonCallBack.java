// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

/** A push calls jeliButtonPushed; a button that asks for a value hands it to its jeliButtonGot method. */
public interface JeliButtonCallBack {
    void jeliButtonPushed(JeliButton b);

    default void jeliButtonGotDouble(JeliButton b, double val) {
    }

    default void jeliButtonGotInteger(JeliButton b, int val) {
    }

    default void jeliButtonGotString(JeliButton b, String s) {
    }
}
