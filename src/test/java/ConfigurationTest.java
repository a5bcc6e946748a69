/*
 * Runs the simulator on programs written into the temporary folder through configuration files,
 * and checks their output, messages and commentary. The run helper wraps the given statements in a
 * Tester main class, adds a class line per extra class, starts the simulator, runs main to its end
 * with no delay and returns the output text. Other tests write their own configurations to try a
 * directory, commentary files, digits and faulty entries, and one runs the example configuration
 * in the project.
 */
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A user's own configuration, program, classes and commentary file; the calls they make; and the example. */
public class ConfigurationTest extends SimulatorHarness {
    /**
     * Text is written as UTF-8 bytes; other test classes reuse this helper for their own files.
     */
    static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    /** The simulator that run started. */
    JSFrame f;

    /** Runs main, with these classes, to its end; the output. */
    String run(String main, String... classes) throws Exception {
        // Every run configuration names Tester as the program, whose file is written just below.
        String config = "program Tester\n";
        write(new File(folder.getRoot(), "Tester"),
            "public class Tester {\npublic static void main(String[] args) {\n" + main + "}\n}\n");
        for (String c : classes) {
            // The name is cut between "public class " and the first " {", so each class text must
            // begin exactly so; "public class Acc {" gives Acc.
            String name = c.substring("public class ".length(), c.indexOf(" {"));
            // Each class is stored under its bare name, with no extension, matching the class line
            // added to the configuration.
            write(new File(folder.getRoot(), name), c);
            config += "class " + name + "\n";
        }
        // TemporaryFolder.newFile fails if the file already exists, so run can be called only once
        // per test.
        File file = folder.newFile("tester.cfg");
        write(file, config);
        // The frame is kept in f so tests can read its messages after run returns.
        f = start(file.getPath());
        f.setRunDelay(0);
        startMain(f);
        push("Run");
        waitIdle(f);
        return text("Output for Tester");
    }

    @Test
    public void callsInPrintAndInAStringReturnGetTheirArguments() throws Exception {
        // With no digits line numbers print with two decimals: a balance of 10.0 plus 3.0 gives
        // 13.00, and show(5.0) returns "s: " joined to plus(5.0), 15.00.
        assertEquals("13.00\np: 14.00\ns: 15.00\n", run("Acc a = null;\na = new Acc(10.0);\n"
            + "System.out.println(a.plus(3.0));\nSystem.out.println(\"p: \" + a.plus(4.0));\n"
            + "System.out.println(a.show(5.0));\n",
            "public class Acc {\nprivate double balance;\npublic Acc(double initial) {\nbalance = initial;\n}\n"
            + "public double plus(double x) {\nreturn balance + x;\n}\n"
            + "public String show(double x) {\nreturn \"s: \" + plus(x);\n}\n}\n"));
    }

    @Test
    public void anArrayFieldIsFoundWithoutThis() throws Exception {
        // The constructor sets vals[0] to 4 and vals[1] to 4 + 2, so sum returns 10.
        assertEquals("10.00\n", run("double y = 0;\nBox b = null;\nb = new Box();\ny = b.sum();\nSystem.out.println(y);\n",
            "public class Box {\nprivate double[] vals;\npublic Box() {\nvals = new double[2];\nvals[0] = 4.0;\n"
            + "vals[1] = vals[0] + 2;\n}\npublic double sum() {\nreturn vals[0] + vals[1];\n}\n}\n"));
    }

    @Test
    public void staticMethodsAreCalledByTheirClassName() throws Exception {
        // twice and note each add one to the static calls, so it ends at 2, and y is 4.0 times 2.
        assertEquals("8.00\n2.00\n", run("double y = 0;\ny = Util.twice(4.0);\nUtil.note();\n"
            + "System.out.println(y);\nSystem.out.println(Util.calls);\n",
            "public class Util {\npublic static double calls = 0;\npublic static double twice(double x) {\n"
            + "calls = calls + 1;\nreturn x * 2;\n}\npublic static void note() {\ncalls = calls + 1;\n}\n}\n"));
    }

    @Test
    public void aNestedBlockWhoseHeaderEndsInABraceStaysInItsMethod() throws Exception {
        // v starts at 1, the if block adds 1 and the line after it adds 1 more, so the closing
        // brace of the if must not end the constructor for 3 to come out.
        assertEquals("3.00\n", run("double y = 0;\nBox b = null;\nb = new Box();\ny = b.get();\nSystem.out.println(y);\n",
            "public class Box {\nprivate double v;\npublic Box() {\nv = 1;\nif (true) {\nv = v + 1;\n}\nv = v + 1;\n}\n"
            + "public double get() {\nreturn v;\n}\n}\n"));
    }

    @Test
    public void overloadsTellAScalarFromAnArray() throws Exception {
        // f(a) with a double array picks the array overload, 2, and g(boxes) with a Box array
        // picks the Box[] overload, 4.
        assertEquals("2.00\n4.00\n", run("double y = 0;\ndouble[] a = {1, 2};\nBox[] boxes = null;\nBox b = null;\n"
            + "b = new Box();\ny = b.f(a);\nSystem.out.println(y);\ny = b.g(boxes);\nSystem.out.println(y);\n",
            "public class Box {\npublic Box() {\n}\npublic double f(double x) {\nreturn 1;\n}\npublic double f(double[] x) {\nreturn 2;\n}\n"
            + "public double g(Box x) {\nreturn 3;\n}\npublic double g(Box[] x) {\nreturn 4;\n}\n}\n"));
    }

    @Test
    public void classesWhoseMethodsDoNotParseAreRefusedAndMainStillRuns() throws Exception {
        // Note's method takes a String and Bump's constructor uses v++; the messages below show
        // both refused while main still prints 1.00.
        assertEquals("1.00\n", run("System.out.println(1);\n", "public class Note {\npublic void say(String s) {\n}\n}\n",
            "public class Bump {\nprivate double v;\npublic Bump() {\nv = 1;\nv++;\n}\n}\n"));
        String messages = ((Jeli.Widgets.JeliMessageFrame) field(f, "messages")).getText();
        assertTrue(messages.contains("Class Note is not a valid class"));
        assertTrue(messages.contains("Class Bump is not a valid class"));
    }

    @Test
    public void theExampleRunsToWhatJavaPrints() throws Exception {
        // The example configuration is found relative to the working directory the tests run in.
        JSFrame f = start(new File("examples/jsconfig").getAbsolutePath());
        f.setRunDelay(0);
        startMain(f);
        push("Run");
        waitIdle(f);
        assertEquals("Total: 170.25\nLast recorded: balance 20.00\nEntries: 2.00\nAccounts opened: 2.00\n",
            text("Output for AccountTester"));
        // the arrow into a static field, count, starts and ends in an object
        assertFalse(((Jeli.Widgets.JeliMessageFrame) field(f, "messages")).getText().contains("Cannot find objects"));
    }

    @Test
    public void readsTheUsersProgramClassesAndCommentary() throws Exception {
        File progs = folder.newFolder("progs");
        write(new File(progs, "Hello"), "public class Hello {\npublic static void main(String[] args) {\n"
            + "double x = 2.5;\nCounter c = null;\nc = new Counter(x);\nSystem.out.print(\"x is \");\n"
            + "System.out.println(x);\nSystem.out.println(\"twice: \" + c.twice());\n}\n}\n");
        write(new File(progs, "Counter"), "public class Counter {\nprivate double value;\n"
            + "public Counter(double v) {\nvalue = v;\n}\npublic double twice() {\nreturn 2*value;\n}\n}\n");
        // Each commentary line pairs a statement index with its text; "x" in the bad file is not
        // an index, which gives the message checked below.
        write(new File(progs, "notes"), "1:Welcome to Hello.\n3+:Now x gets its value.\n");
        write(new File(progs, "bad"), "x:not a step\n");
        File config = folder.newFile("hello.cfg");
        // The directory line points the reads at progs; the missing class, the unknown key bogus
        // and forceopen with a single argument each add a message.
        write(config, "directory " + progs.getPath() + "\nprogram Hello\nclass Counter\nclass Missing\n"
            + "commentary notes\ncommentary bad\ndigits 3\nexternalcommentary\nbogus 1\nforceopen Counter\n");
        JSFrame f = start(config.getPath());
        String messages = ((Jeli.Widgets.JeliMessageFrame) field(f, "messages")).getText();
        assertTrue(messages.contains("Unknown configuration parameter!bogus!"));
        assertTrue(messages.contains("Failed to read class from file Missing"));
        assertTrue(messages.contains("forceopen requires at least 2 parameters"));
        assertTrue(messages.contains("Invalid commentary index: x"));

        f.setRunDelay(0);
        startMain(f);
        // Just after Start Main only the entry for index 1 shows; after two steps the entry marked
        // 3+ is appended to it.
        assertEquals("Welcome to Hello.\n", text("Commentary for Hello"));
        step(f, 2);
        assertTrue(text("Commentary for Hello").endsWith("\nNow x gets its value.\n"));
        push("Run");
        waitIdle(f);
        // digits 3 prints 2.5 as 2.500 and twice's 5.0 as 5.000.
        assertEquals("x is 2.500\ntwice: 5.000\n", text("Output for Hello"));
    }
}
