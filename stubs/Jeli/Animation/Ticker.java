// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Animation;

/** A daemon thread that calls notifyMe(this) once a second. */
public class Ticker extends Thread {
    private JeliNotify n;

    public Ticker(JeliNotify n) {
        this.n = n;
        setDaemon(true);
        setName("Jeli Ticker");
        start();
    }

    public void run() {
        while (true) {
            try {
                sleep(1000);
            }
            catch (InterruptedException e) {
                return;
            }
            n.notifyMe(this);
        }
    }
}
