/**
 * Receives run output one line per call.
 */
public interface RunLogger {
    public void logLine(String line);
}
