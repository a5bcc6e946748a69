/*
 * Runs JSRunner as a separate Java process, with the test's class path and the temporary folder as
 * working directory, and checks the files it writes and what it prints. One test converts a source
 * folder and reads the configuration and the converted program it writes. The other gives a
 * destination that names the source folder, by absolute path or by a different relative spelling,
 * and expects a refusal with the source file left in place.
 */
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** JSRunner, started as its own program, converts a folder of ordinary Java files for the simulator. */
public class JSRunnerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs JSRunner with these arguments in the temporary folder; what it printed. */
    String runner(String... args) throws Exception {
        // The same java executable and class path as the running test are used, so JSRunner's
        // class is found.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "JSRunner"));
        command.addAll(Arrays.asList(args));
        File log = folder.newFile();
        // Standard output and errors go to one log file, and waitFor blocks until the process
        // exits, so the files are complete before they are read.
        new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(log).start().waitFor();
        return read(log);
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void convertsAFolderAndWritesItsConfiguration() throws Exception {
        File src = folder.newFolder("src");
        ConfigurationTest.write(new File(src, "Main.java"), "import java.util.Vector;\npublic class Main {\n"
            + "  // the program\n  public static void main(String[] args) {\n    int x =\n      5;\n  }\n}\n");
        ConfigurationTest.write(new File(src, "Pt.java"), "public class Pt {\n/* a point */\nprivate int x;\n}\n");
        // Both folders are relative, resolved against the temporary folder set as the process's
        // directory.
        runner("-s", "src", "-d", "dest");
        File dest = new File(folder.getRoot(), "dest");
        assertEquals("user New User\nrectanglestatic\nquiet\nProgram Main.java\nclass Pt.java\n", read(new File(dest, "jsconfig")));
        // The converted program loses the import and the comments, loses its indentation, has the
        // declaration split over two lines joined, and has int replaced by double.
        assertEquals("public class Main {\npublic static void main(String[] args) {\ndouble x = 5;\n}\n}\n",
            read(new File(dest, "Main.java")));
    }

    @Test
    public void refusesTheSourceFolderAsDestinationUnderAnotherName() throws Exception {
        File src = folder.newFolder("src");
        ConfigurationTest.write(new File(src, "Main.java"), "public class Main {\npublic static void main(String[] args) {\n}\n}\n");
        assertTrue(runner("-s", "src", "-d", src.getAbsolutePath()).contains("Source and destination directories must be different"));
        assertTrue(runner("-s", "./src", "-d", "src").contains("Source and destination directories must be different"));
        // The source file is still there after both refusals.
        assertTrue(new File(src, "Main.java").exists());
    }
}
