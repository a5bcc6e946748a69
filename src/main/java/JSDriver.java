import Jeli.JeliApplicationVersion;
import Jeli.JeliDriver;
import Jeli.Utility;
import Jeli.Widgets.JeliFrame;

/**
*   Applet class for starting Java Execution Simulator
*
*   This applet has no simulation "world".  Instead it is the driver
*   for a simulation.
*   Parameters:
*   <DL>.
*   <DT>CONFIG</DT>    <DD>Configuration file name.</DD>
*   </DL>
*/

public class JSDriver extends JeliDriver {

    /**
     * The constructor catches and only prints any exception from jbInit, so construction never
     * fails because of it.
     */
    public JSDriver() {
        try  {
            jbInit();
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }   // JSDriver constructor


    private String configString = null;

    static public void main( String[] args ) {
        JeliFrame  initf = null;
        JeliApplicationVersion version = new JSVersion();
        args = Utility.setupApplication( version, args );

        // Only the first command-line argument is taken as the configuration name; with no
        // arguments the frame opens without calling setConfigurationNames.
        if( args != null && args.length > 0 ) 
            Utility.setConfigurationNames( args[0], "jsconfig" );
        
        initf = new JSFrame();
        initf.setVisible( true );
    }   // main

    public void init()  {
        super.initMost( new JSVersion() );
        // CONFIG is null when the page does not supply it, and it is passed on unchanged.
        configString = getParameter( "CONFIG" );
        Utility.setConfigurationNames( configString, "jsconfig" );

    }   // init

    public void run()  {
        // The frame is registered as the initial frame before it is made visible.
        JeliFrame frame = new JSFrame();
        setInitialFrame( frame );
        frame.setVisible( true );
    }   // run

    public String getClassification()  {
        return( "Startup applet for Java Execution Simulator" );
    }   // getClassification
    
    private void jbInit() throws Exception  {
    }   // jbInit

}   // JSDriver class
