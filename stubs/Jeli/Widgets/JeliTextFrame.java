// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A window with a label line, a read-only text of lines and a row of buttons. A "Hide" button
 * also hides the window; a "Log" button (shown once the frame is registered for logging) calls
 * textDisplayLogCallBack.
 */
public class JeliTextFrame extends TextWindow {
    private int id;
    private TextDisplayButtonCallBack cb;
    private JeliLabel label;
    private TextArea area;
    private Panel buttonPanel = new Panel();
    private StringBuffer text = new StringBuffer();
    private JeliButtonCallBack buttonHandler = new JeliButtonCallBack() {
        public void jeliButtonPushed(JeliButton b) {
            if (b.getLabel().equals("Log")) {
                cb.textDisplayLogCallBack(id, b.getLabel());
                return;
            }
            if (b.getLabel().equals("Hide")) setVisible(false);
            cb.textDisplayButtonCallBack(id, b.getLabel());
        }
    };
    private JeliButton logButton = new JeliButton("Log", buttonHandler);

    public JeliTextFrame(int id, int lines, int columns, String title, HelpManager hm,
            TextDisplayButtonCallBack cb, Font f) {
        super(title);
        this.id = id;
        this.cb = cb;
        setLayout(new BorderLayout());
        label = new JeliLabel(title);
        label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                JeliTextFrame.this.cb.textDisplayLabelCallBack(0);
            }
        });
        add(label, BorderLayout.NORTH);
        area = new TextArea("", lines, columns, TextArea.SCROLLBARS_VERTICAL_ONLY);
        area.setEditable(false);
        area.setFont(f);
        add(area, BorderLayout.CENTER);
        logButton.setVisible(false);
        logButton.disableJeliButton();
        buttonPanel.add(logButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void setButtons(String[][] labels) {
        for (int i = 0; i < labels.length; i++)
            for (int j = 0; j < labels[i].length; j++)
                buttonPanel.add(new JeliButton(labels[i][j], buttonHandler), buttonPanel.getComponentCount() - 1);
    }

    public void setLabel(String s) {
        label.setLabel(s);
    }

    /** Adds s as a new line; one trailing newline of s is dropped, and "" adds nothing. */
    public synchronized void append(String s) {
        if (s.length() == 0) return;
        if (s.endsWith("\n")) s = s.substring(0, s.length() - 1);
        text.append(s).append('\n');
        area.append(s + "\n");
    }

    /** Continues the last line. */
    public synchronized void appendToCurrent(String s) {
        if (text.length() > 0) text.setLength(text.length() - 1);
        text.append(s).append('\n');
        area.setText(text.toString());
    }

    public synchronized void clear() {
        text.setLength(0);
        area.setText("");
    }

    public synchronized String getText() {
        return text.toString();
    }
}
