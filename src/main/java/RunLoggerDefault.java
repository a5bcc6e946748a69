/**
 * Prints each logged line to standard output with a newline.
 */
public class RunLoggerDefault implements RunLogger {
    public void logLine(String s) {
        System.out.println(s);
    }
}
