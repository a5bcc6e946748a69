// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli.Animation;

/** The animation clock: this program only hands it to Utility.useVirtualTime, which records it. */
public class VirtualTime {
    public VirtualTime() {
    }
}
