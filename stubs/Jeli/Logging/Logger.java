// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Logging;

import Jeli.Utility;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import javax.imageio.ImageIO;

/** Writes the HTML log file logDir + logFile, and images beside it. */
public class Logger {
    private String logDir;
    private String logPath;
    private String imageName;
    int uniqueFilenameDigits = 0;
    private int imageCounter = 0;
    private Writer writer = null;

    Logger(String logDir, String logFile, String imageName) {
        this.logDir = logDir;
        this.logPath = logDir + logFile;
        this.imageName = imageName;
    }

    String getPath() {
        return logPath;
    }

    synchronized boolean isOpen() {
        return writer != null;
    }

    /** Opens the log, made with its directory if missing, emptied unless append, and writes header. */
    synchronized void open(boolean append, String header) throws IOException {
        close();
        File f = new File(logPath).getAbsoluteFile();
        f.getParentFile().mkdirs();
        writer = new OutputStreamWriter(new FileOutputStream(f, append), "UTF-8");
        logStringSimple(header);
    }

    synchronized void close() {
        if (writer == null) return;
        try {
            writer.close();
        }
        catch (IOException e) {
            Utility.displayMessage(0, "Closing the log " + logPath + " failed: " + e.getMessage());
        }
        writer = null;
    }

    /** Appends html to the open log; ignored when none is open. */
    public synchronized void logStringSimple(String html) {
        if (writer == null) return;
        try {
            writer.write(html);
            writer.flush();
        }
        catch (IOException e) {
            Utility.displayMessage(0, "Writing the log " + logPath + " failed: " + e.getMessage());
        }
    }

    /** Writes im as a PNG beside the log, adds title and an img for it, then tells sio. */
    public void logImage(Image im, String title, SaveImageInfo sio) {
        if (!isOpen()) {
            Utility.displayMessage(0, "No log is open: the image was not saved");
            sio.saveImageFinished(false);
            return;
        }
        String name = imageName + nextSuffix() + ".png";
        BufferedImage bi = new BufferedImage(im.getWidth(null), im.getHeight(null), BufferedImage.TYPE_INT_RGB);
        bi.getGraphics().drawImage(im, 0, 0, null);
        try {
            ImageIO.write(bi, "png", new File(logDir + name));
        }
        catch (IOException e) {
            Utility.displayMessage(0, "Saving the image " + logDir + name + " failed: " + e.getMessage());
            sio.saveImageFinished(false);
            return;
        }
        logStringSimple(title + "<br>\n<img src=\"" + name + "\" alt=\"" + name + "\"><br>\n");
        sio.saveImageFinished(true);
    }

    /** A counter zero-padded to the unique-filename digits, skipping names in use, or the time. */
    private synchronized String nextSuffix() {
        if (uniqueFilenameDigits <= 0) return "" + System.currentTimeMillis();
        String s;
        do {
            s = "" + (++imageCounter);
            while (s.length() < uniqueFilenameDigits) s = "0" + s;
        } while (new File(logDir + imageName + s + ".png").exists());
        return s;
    }
}
