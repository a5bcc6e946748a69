/*
 * Holds the settings for a run: source and destination directories, a configuration name that
 * defaults to jsconfig, flags, a main file, and an ordered list of file names.
 */
import java.util.Vector;

public class RunOptions {
    public String sourceDir = null;
    public String destDir = null;
    public String configName = "jsconfig";
    public boolean runFlag = false;
    public boolean fatalErrorFlag = false;
    public String mainFile = null;

    private Vector fileList = null;

    public RunOptions() {
        fileList = new Vector();
    }

    public void addFile(String s) {
        fileList.addElement(s);
    }

    public int getFileListSize() {
        return fileList.size();
    }

    /**
     * An index outside the list gives null instead of throwing.
     */
    public String getFileName(int n) {
        if (n < 0)
            return null;
        if (n >= fileList.size())
            return null;
        return (String)fileList.elementAt(n);
    }
}
