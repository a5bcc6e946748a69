/*
 * Holds the simulator's name, version string, update text and minimal Jeli version. The getters
 * expose these through the JeliApplicationVersion interface, and main prints them.
 */
import Jeli.JeliApplicationVersion;

public class JSVersion implements JeliApplicationVersion {
	public static final String versionMessageShort = "1.00c";
	public static final String versionMessageUpdate = "March 4, 2007";
	public static final int minimalJeliVersion = 288;
	
	
	public static final String name = "Java Execution Simulator";
	
	/**
	 * Prints three version lines to standard output; the arguments are ignored.
	 */
	public static void main(String[] args) {
		System.out.println("Java Execution Simulator, version "+versionMessageShort);
		System.out.println("Last updated "+versionMessageUpdate);
		System.out.println("Requires Jeli version "+minimalJeliVersion+" or later");
	}
	
	 public String getName() {return name;}
	   public String getVersionMessageShort(){return versionMessageShort;}
	   public String getVersionMessageUpdate(){return versionMessageUpdate;}
	   public int getMinimalJeliVersion() {return minimalJeliVersion;}
	 
	
	
}
