// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import java.awt.Dialog;
import java.awt.Frame;

/** A non-modal dialog that takes its own buttons' callbacks. */
public class JeliDialog extends Dialog implements JeliButtonCallBack {

    public JeliDialog(Frame owner, String title) {
        super(owner, title, false);
    }

    public void jeliButtonPushed(JeliButton b) {
    }
}
