// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Get;

import Jeli.Utility;
import Jeli.Widgets.HelpManager;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliButtonCallBack;
import Jeli.Widgets.JeliLabel;
import Jeli.Widgets.JeliShowable;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A menu popup: a non-modal dialog owned by the frame with a title label, one button for each
 * label in a column, and a Hide button. A push on button i calls
 * cb.buttonPopupFound(title, id, i, label as pushed) and leaves the popup open.
 */
public class GetButtonPopup implements JeliShowable {
    private String title;
    private int id;
    private ButtonPopupCallBack cb;
    private Component anchor;
    private Frame owner;
    private Dialog dialog;
    private JeliLabel titleLabel;
    private JeliButton hideButton;
    private Panel centerPanel;
    private Component[] items;
    private PopupButton[] buttons;
    private boolean positionBottom = false;
    private int integerIndex = -1;
    private String integerPrompt;
    private int integerValue;
    private JeliButtonCallBack integerCallBack;
    private Dialog integerDialog = null;
    private TextField integerField;
    private Label integerReason;

    /** A button whose integer minimum the popup can read. */
    private static class PopupButton extends JeliButton {
        PopupButton(String label, JeliButtonCallBack cb) {
            super(label, cb);
        }

        int min() {
            return getIntegerMin;
        }
    }

    private JeliButtonCallBack handler = new JeliButtonCallBack() {
        public void jeliButtonPushed(JeliButton b) {
            if (b == hideButton) {
                hideit();
                return;
            }
            for (int i = 0; i < buttons.length; i++) {
                if (b != buttons[i]) continue;
                if (i == integerIndex) askInteger();
                else if (cb != null) cb.buttonPopupFound(title, id, i, b.getLabel());
                if (dialog.isVisible()) dialog.pack();
            }
        }
    };

    public GetButtonPopup(Frame owner, String title, int id, String[] labels, int n, HelpManager hm,
            boolean undecorated, boolean f2, ButtonPopupCallBack cb, Component anchor) {
        this.owner = owner;
        this.title = title;
        this.id = id;
        this.cb = cb;
        this.anchor = anchor;
        dialog = new Dialog(owner, title.trim(), false);
        if (undecorated) Utility.makeUndecorated(dialog);
        dialog.setLayout(new BorderLayout());
        titleLabel = new JeliLabel(title);
        titleLabel.setPositionCenter();
        dialog.add(titleLabel, BorderLayout.NORTH);
        centerPanel = new Panel(new GridLayout(labels.length, 1));
        items = new Component[labels.length];
        buttons = new PopupButton[labels.length];
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = new PopupButton(labels[i], handler);
            items[i] = buttons[i];
            centerPanel.add(buttons[i]);
        }
        dialog.add(centerPanel, BorderLayout.CENTER);
        hideButton = new JeliButton("Hide", handler);
        hideButton.setPositionCenter();
        dialog.add(hideButton, BorderLayout.SOUTH);
    }

    public JeliButton getButton(int index) {
        return buttons[index];
    }

    public void setLabel(int index, String label) {
        buttons[index].setLabel(label);
    }

    public void setBackground(Color c) {
        dialog.setBackground(c);
        titleLabel.setBackground(c);
        hideButton.setBackground(c);
        for (int i = 0; i < buttons.length; i++) buttons[i].setBackground(c);
    }

    /** Dragging the title label moves the popup. */
    public void setDraggable() {
        titleLabel.setDraggable(owner, dialog);
    }

    public boolean getNoDec() {
        return dialog.isUndecorated();
    }

    public void setComponent(Component anchor) {
        this.anchor = anchor;
    }

    public Component getTopComponent() {
        return dialog;
    }

    /** When shown, the popup is placed just under its anchor. */
    public void setPositionBottom() {
        positionBottom = true;
    }

    /** Button index asks for a whole number and hands it to cb.jeliButtonGotInteger. */
    public void setAsGetInteger(int index, String prompt, int initialValue, int n, JeliButtonCallBack cb) {
        integerIndex = index;
        integerPrompt = prompt;
        integerValue = initialValue;
        integerCallBack = cb;
    }

    public void replaceComponent(Component c, int pos) {
        centerPanel.remove(items[pos]);
        centerPanel.add(c, pos);
        items[pos] = c;
    }

    public void showit() {
        dialog.pack();
        if (positionBottom && anchor != null) {
            Point p = Utility.getAbsolutePosition(anchor);
            dialog.setLocation(Math.max(0, p.x), Math.max(0, p.y + anchor.getBounds().height));
        }
        dialog.setVisible(true);
    }

    public void hideit() {
        dialog.setVisible(false);
    }

    public boolean isVisible() {
        return dialog.isVisible();
    }

    private void askInteger() {
        if (integerDialog == null) {
            integerDialog = new Dialog(owner, integerPrompt, false);
            integerDialog.setLayout(new BorderLayout());
            integerDialog.add(new Label(integerPrompt), BorderLayout.NORTH);
            integerField = new TextField(10);
            integerDialog.add(integerField, BorderLayout.CENTER);
            Panel bottom = new Panel(new BorderLayout());
            integerReason = new Label("");
            bottom.add(integerReason, BorderLayout.NORTH);
            Panel row = new Panel();
            Button ok = new Button("OK");
            Button cancel = new Button("Cancel");
            row.add(ok);
            row.add(cancel);
            bottom.add(row, BorderLayout.SOUTH);
            integerDialog.add(bottom, BorderLayout.SOUTH);
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    gotInteger(integerField.getText().trim());
                }
            });
            integerField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    gotInteger(integerField.getText().trim());
                }
            });
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    integerDialog.setVisible(false);
                }
            });
        }
        integerField.setText("" + integerValue);
        integerReason.setText("");
        integerDialog.pack();
        integerDialog.setLocationRelativeTo(dialog);
        integerDialog.setVisible(true);
    }

    private void gotInteger(String s) {
        int value;
        try {
            value = Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            refuse("\"" + s + "\" is not a whole number");
            return;
        }
        int min = buttons[integerIndex].min();
        if (value < min) {
            refuse(value + " is below the least value, " + min);
            return;
        }
        integerValue = value;
        integerDialog.setVisible(false);
        integerCallBack.jeliButtonGotInteger(buttons[integerIndex], value);
    }

    private void refuse(String why) {
        integerReason.setText(why);
        integerDialog.pack();
    }
}
