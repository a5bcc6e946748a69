// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Logging;

import Jeli.Poster;
import Jeli.Utility;
import Jeli.UtilityIO;
import Jeli.Widgets.HelpManager;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliButtonCallBack;
import Jeli.Widgets.JeliMessageFrame;
import Jeli.Widgets.JeliTextFrame;
import Jeli.Widgets.TextDisplayButtonCallBack;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

/**
 * The log buttons: Open Log (Close Log while open), Start New Log, Log Comment and Show Remote
 * Log. Buttons registered here, and the Log buttons of registered frames, work only while the
 * log is open.
 */
public class StandardLogButtons {
    private HelpManager hm;
    private String user;
    private String header;
    private int remotePort;
    private LogButtonCallBack cb;
    private Poster poster;
    private Logger logger;
    private Vector registeredButtons = new Vector();
    private JeliButton openButton;
    private JeliButton startButton;
    private JeliButton commentButton;
    private JeliButton remoteButton;

    private JeliButtonCallBack handler = new JeliButtonCallBack() {
        public void jeliButtonPushed(JeliButton b) {
            if (b == openButton) {
                if (logger.isOpen()) closeLog();
                else openLog(true);
            }
            else if (b == startButton) openLog(false);
            else if (b == commentButton) askComment();
            else if (b == remoteButton) showRemoteLog();
        }
    };

    public StandardLogButtons(HelpManager hm, String user, String logFile, String logDir, String imageName,
            String appName, String versionHtml, boolean f, int remotePort, LogButtonCallBack cb, Poster poster) {
        this.hm = hm;
        this.user = user;
        this.remotePort = remotePort;
        this.cb = cb;
        this.poster = poster;
        header = "<html><head><title>" + appName + " log</title></head><body>\n<h2>" + appName + "</h2>\n"
            + versionHtml + "<br>\nUser: " + user + "<br>\n";
        logger = new Logger(logDir, logFile, imageName);
        openButton = new JeliButton("Open Log", handler);
        startButton = new JeliButton("Start New Log", handler);
        commentButton = new JeliButton("Log Comment", handler);
        remoteButton = new JeliButton("Show Remote Log", handler);
        if (remotePort <= 0) remoteButton.disableJeliButton();
        registeredButtons.addElement(commentButton);
        setButtonStates();
    }

    public void registerLog(JeliMessageFrame f) {
        registerLogButtonOf(f);
    }

    public void registerLog(JeliTextFrame f) {
        registerLogButtonOf(f);
    }

    public void registerLogButton(JeliButton b) {
        registeredButtons.addElement(b);
        setButtonStates();
    }

    public void setBackground(int colorNumber) {
        openButton.setBackground(colorNumber);
        startButton.setBackground(colorNumber);
        commentButton.setBackground(colorNumber);
        remoteButton.setBackground(colorNumber);
    }

    public void setUniqueFilenameDigits(int n) {
        logger.uniqueFilenameDigits = n;
    }

    public Logger getLogger() {
        return logger;
    }

    public JeliButton getOpenButton() {
        return openButton;
    }

    public JeliButton getStartButton() {
        return startButton;
    }

    public JeliButton getCommentButton() {
        return commentButton;
    }

    public JeliButton getShowRemoteLogButton() {
        return remoteButton;
    }

    /** Shows the frame's own Log button, which then follows the log's state. */
    private void registerLogButtonOf(Container c) {
        Component[] parts = c.getComponents();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] instanceof JeliButton && ((JeliButton) parts[i]).getLabel().equals("Log")) {
                parts[i].setVisible(true);
                registerLogButton((JeliButton) parts[i]);
            }
            else if (parts[i] instanceof Container) registerLogButtonOf((Container) parts[i]);
        }
    }

    private void openLog(boolean append) {
        try {
            logger.open(append, header + new Date() + "\n<hr>\n");
            poster.postLine("Log " + logger.getPath() + " open");
            cb.lBCallBack(1, logger.getPath());
        }
        catch (IOException e) {
            Utility.displayMessage(0, "Cannot open the log " + logger.getPath() + ": " + e.getMessage());
        }
        setButtonStates();
    }

    private void closeLog() {
        logger.close();
        poster.postLine("Log " + logger.getPath() + " closed");
        cb.lBCallBack(0, logger.getPath());
        setButtonStates();
    }

    private void setButtonStates() {
        boolean open = logger.isOpen();
        openButton.setLabel(open ? "Close Log" : "Open Log");
        for (int i = 0; i < registeredButtons.size(); i++) {
            JeliButton b = (JeliButton) registeredButtons.elementAt(i);
            if (open) b.enableJeliButton();
            else b.disableJeliButton();
        }
    }

    private void askComment() {
        final Dialog d = new Dialog(windowOf(commentButton), "Log Comment");
        final TextField field = new TextField(50);
        Button ok = new Button("OK");
        Button cancel = new Button("Cancel");
        ActionListener write = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                logger.logStringSimple("<p><b>" + user + ":</b> " + escape(field.getText()) + "</p>\n");
                d.dispose();
            }
        };
        ok.addActionListener(write);
        field.addActionListener(write);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                d.dispose();
            }
        });
        d.setLayout(new BorderLayout());
        d.add(field, BorderLayout.CENTER);
        Panel row = new Panel();
        row.add(ok);
        row.add(cancel);
        d.add(row, BorderLayout.SOUTH);
        d.pack();
        d.setVisible(true);
    }

    /** Sends the log to the log server on this machine and shows the copy it answers with. */
    private void showRemoteLog() {
        String text = UtilityIO.readEntireFile(logger.getPath());
        if (text == null) text = "";
        String answer;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress("localhost", remotePort), 5000);
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            out.write((user + "\n" + text).getBytes("UTF-8"));
            s.shutdownOutput();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) got.write(buf, 0, n);
            answer = got.toString("UTF-8");
            s.close();
        }
        catch (IOException e) {
            Utility.displayMessage(0, "Cannot reach the log server at port " + remotePort + ": " + e.getMessage());
            return;
        }
        JeliTextFrame frame = new JeliTextFrame(0, 30, 80, "Remote log for " + user, hm,
            new TextDisplayButtonCallBack() {
                public void textDisplayButtonCallBack(int id, String label) {
                }

                public void textDisplayLogCallBack(int id, String label) {
                }

                public void textDisplayLabelCallBack(int ind) {
                }
            }, hm.getTableFont());
        frame.setButtons(new String[][] {{"Hide"}});
        frame.append(answer);
        frame.setVisible(true);
    }

    private static Window windowOf(Component c) {
        while (c != null && !(c instanceof Window)) c = c.getParent();
        return (Window) c;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
