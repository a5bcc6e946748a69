// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.util.Vector;

/**
 * The Messages window. It keeps every message with its type; type 0 is always shown, and type
 * t (1 to 16) while the toggle button t-1 is on. All toggles start off.
 */
public class JeliMessageFrame extends TextWindow {
    private static final Color ON = new Color(160, 255, 160);
    private int id;
    private TextDisplayButtonCallBack logCallBack = null;
    private TextArea area = new TextArea("", 20, 80, TextArea.SCROLLBARS_BOTH);
    private Panel togglePanel = new Panel(new GridLayout(0, 4));
    private JeliButton[] toggles = new JeliButton[0];
    private volatile boolean[] shown = {true};
    private Vector types = new Vector();
    private Vector texts = new Vector();
    private JeliButtonCallBack buttonHandler = new JeliButtonCallBack() {
        public void jeliButtonPushed(JeliButton b) {
            if (b == hideButton) setVisible(false);
            else if (b == logButton) {
                if (logCallBack != null) logCallBack.textDisplayLogCallBack(id, b.getLabel());
            }
            else for (int i = 0; i < toggles.length; i++)
                if (b == toggles[i]) setShown(i + 1, !shown[i + 1]);
        }
    };
    private JeliButton hideButton = new JeliButton("Hide", buttonHandler);
    private JeliButton logButton = new JeliButton("Log", buttonHandler);

    public JeliMessageFrame(int id) {
        super("Messages");
        this.id = id;
        setLayout(new BorderLayout());
        add(togglePanel, BorderLayout.NORTH);
        area.setEditable(false);
        add(area, BorderLayout.CENTER);
        Panel bottom = new Panel();
        bottom.add(hideButton);
        logButton.setVisible(false);
        logButton.disableJeliButton();
        bottom.add(logButton);
        add(bottom, BorderLayout.SOUTH);
    }

    public void setButtons(String[] typeLabels) {
        togglePanel.removeAll();
        toggles = new JeliButton[typeLabels.length];
        boolean[] s = new boolean[typeLabels.length + 1];
        s[0] = true;
        for (int i = 0; i < typeLabels.length; i++) {
            toggles[i] = new JeliButton(typeLabels[i], buttonHandler);
            toggles[i].setBackground(Color.white);
            togglePanel.add(toggles[i]);
        }
        shown = s;
    }

    public void setLogCallBack(TextDisplayButtonCallBack cb) {
        logCallBack = cb;
    }

    /** Keeps the message; shows it at once when its type is on. Safe from any thread. */
    public void addLines(int type, String s) {
        synchronized (texts) {
            types.addElement(new Integer(type));
            texts.addElement(s);
        }
        if (isShown(type)) area.append(s + "\n");
    }

    public String getText() {
        StringBuffer b = new StringBuffer();
        synchronized (texts) {
            for (int i = 0; i < texts.size(); i++)
                if (isShown(((Integer) types.elementAt(i)).intValue())) b.append(texts.elementAt(i)).append('\n');
        }
        return b.toString();
    }

    /** Shows every type of message. */
    public void setDebugFound(int id) {
        for (int t = 1; t < shown.length; t++) setShown(t, true);
    }

    private boolean isShown(int type) {
        boolean[] s = shown;
        return type >= 0 && type < s.length && s[type];
    }

    private void setShown(int type, boolean on) {
        shown[type] = on;
        toggles[type - 1].setBackground(on ? ON : Color.white);
        area.setText(getText());
    }
}
