// Stand-in for the Jeli library, which cannot be had: written from this program's calls (see README).
package Jeli;

import java.util.StringTokenizer;

/** One configuration line: its first word, the trimmed rest, and the integer that rest starts with. */
public class ConfigInfo {
    public String name;
    public String str;
    public int intval = -1;

    ConfigInfo(String line) {
        StringTokenizer stk = new StringTokenizer(line);
        name = stk.nextToken();
        str = line.trim().substring(name.length()).trim();
        if (str.length() > 0) {
            try {
                intval = Integer.parseInt(new StringTokenizer(str).nextToken());
            }
            catch (NumberFormatException e) {
                intval = -1;
            }
        }
    }

    public boolean checkName(String key) {
        return name.equalsIgnoreCase(key);
    }
}
