// Stand-in for the remote log server, which cannot be had (see README). Start it with the
// port as its argument; the simulator's Show Remote Log then talks to it on this machine.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Each connection sends the user's name on its first line and then that user's log. The server
 * keeps the log, per user, and answers with what it keeps.
 */
public class LogServer {
    private final Map logs = new HashMap();

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("Log server listening on port " + server.getLocalPort());
        new LogServer().serve(server);
    }

    public void serve(ServerSocket server) throws IOException {
        while (true) {
            Socket s = server.accept();
            try {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) got.write(buf, 0, n);
                String text = got.toString("UTF-8");
                int end = text.indexOf('\n');
                String user = end < 0 ? text : text.substring(0, end);
                synchronized (logs) {
                    logs.put(user, end < 0 ? "" : text.substring(end + 1));
                    s.getOutputStream().write(((String) logs.get(user)).getBytes("UTF-8"));
                }
            }
            finally {
                s.close();
            }
        }
    }
}
