import Jeli.Animation.JeliNotify;
import Jeli.Animation.Ticker;
import Jeli.Animation.VirtualTime;
import Jeli.ConfigInfo;
import Jeli.Get.ButtonPopupCallBack;
import Jeli.Get.GetButtonPopup;
import Jeli.JeliMessenger;
import Jeli.JeliVersion;
import Jeli.Logging.LogButtonCallBack;
import Jeli.Logging.Logger;
import Jeli.Logging.SaveImageInfo;
import Jeli.Logging.StandardLogButtons;
import Jeli.Poster;
import Jeli.Utility;
import Jeli.UtilityIO;
import Jeli.Widgets.DebugRegistration;
import Jeli.Widgets.HelpManager;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliButtonEnterCallBack;
import Jeli.Widgets.JeliDraggable;
import Jeli.Widgets.JeliFrame;
import Jeli.Widgets.JeliGridLayout;
import Jeli.Widgets.JeliLabel;
import Jeli.Widgets.JeliMessageFrame;
import Jeli.Widgets.JeliPanel;
import Jeli.Widgets.JeliRefreshable;
import Jeli.Widgets.JeliShowable;
import Jeli.Widgets.JeliTextDisplay;
import Jeli.Widgets.JeliTextFrame;
import Jeli.Widgets.TextDisplayButtonCallBack;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A frame for a Java Execution Simulator that steps through Java code and displays
 * 	the objects, blocks and variables involved.
 */

public class JSFrame extends JeliFrame 
	implements LogButtonCallBack,JeliNotify,JeliRefreshable,SaveImageInfo,ObjectRegistry,
		JeliMessenger,TextDisplayButtonCallBack,Poster,JeliButtonEnterCallBack, 
		ButtonPopupCallBack,DebugRegistration {
	
	// used to test file input with paste
	private boolean testPasteFlag=false;
	// overrides file input by prompting for a file
	private boolean pasteFileFlag=false;
	private boolean inhibitStepBackButton=false;
	private boolean autoMenuPopup=false;		// popups when mouse is on menu button
	
	// the following should not be changed
	public static final int DEBUG_ID=0;			// id for debug object
	private boolean useTopMenu=true;
	private int init_width=1000,init_height=800;
	/**
	 * Color numbers index defaultColorList and colorListNames. Both need 15 entries in this order;
	 * the constructor reports when their sizes differ.
	 */
	public static final int COLOR_NUMBER_QUIT=0;
	public static final int COLOR_NUMBER_FILE=1;
	public static final int COLOR_NUMBER_LOG=2;
	public static final int COLOR_NUMBER_RUN_OPTIONS=3;
	public static final int COLOR_NUMBER_DISPLAY_OPTIONS=4;
	public static final int COLOR_NUMBER_SHOW=5;
	public static final int COLOR_NUMBER_START_MAIN=6;
	public static final int COLOR_NUMBER_RUN=7;
	public static final int COLOR_NUMBER_STOP=8;
	public static final int COLOR_NUMBER_STEP=9;
	public static final int COLOR_NUMBER_STEP_FORWARD=10;
	public static final int COLOR_NUMBER_STEP_BACK=11;
	public static final int COLOR_NUMBER_BUTTON_BORDER=12;
	public static final int COLOR_NUMBER_INTERNAL_CLASS=13;
	public static final int COLOR_NUMBER_DEBUG=14;
		
	public static final int OUTPUT_ID=1;
	private static final int MESSAGES_ID=2;
	public static final int COMMENTARY_ID=3;
	private static final int TRACE_ID=4;
	
	private static final int TOP_MENU_FILE_ID=200;
	private static final int TOP_MENU_LOG_ID=201;
	private static final int TOP_MENU_RUN_OPTIONS_ID=202;
	private static final int TOP_MENU_DISPLAY_OPTIONS_ID=203;
	private static final int TOP_MENU_SHOW_ID=204;
	private static final int TOP_MENU_DEBUG_ID=205;
	
	private static boolean sizeChanged=false;			// flag to see if size changed
	
	// interface variable
	private static LogButtonCallBack cb=null;

	// the URL to return to when quitting as an Applet
	private static URL backURL=null;
           
    // some default colors
    private Color [] defaultColorList={ Utility.jeliLightRed, Utility.jeliLightRed,
		Utility.jeliVeryLightGreen,Utility.jeliVeryLightMagenta,Utility.jeliVeryLightYellow,
		Utility.jeliVeryLightRed, Utility.jeliLightGreen,Utility.jeliVeryLightGreen,
		Utility.jeliVeryLightRed,Utility.jeliVeryLightGreen,Utility.jeliVeryLightGreen,
		Utility.jeliVeryLightGreen, Utility.jeliVeryLightGray,Color.blue,new Color(255,128,128)};
                                                        

	// key for the color list, used in setDefaultColors
    private String [] colorListNames={"Quit","File","Log","Run Options",
    	"Display Options","Show","Start Main",
		"Run","Stop","Step","Step Forward","Step Back","Button Border","Internal Class",
    	"Debug"};
	
	private String defaultConfig="jsconfigdefault";
	
	private String configfile="jsconfig";
	
	// set by the rectanglestatic and norectanglestatic configuration lines
	private boolean useRectangleStatic=true;
	
	// the window with the help button(s)
	private HelpManager hm;		
	 
	// logging buttons
	private StandardLogButtons slb;
    private boolean quietFlag=true;         		// no sounds
    private String logFilename="logfile.html";		// default log file name
    private String username="Unknown User";			// default user name
    private String logDirname="";					// subdirectory for log file
    private String imageName="im";          		// image names
    private Panel  bottomPanel;
    private int mainX=10,mainY=30;				// main method position
    private int rectX=650,rectY=30;				// rectangle class position
    private int remotePort=0;					// port to send log file
    private int initialWidth;					// for resizing of frame
    private int uniqueFilenameDigits=0;			// number of digits for filename; 0 to just use timeStamp
    
    // top menu related fields
    private int visibleTopPopup=-1;         			// index of visible popup
    private int tick=0;                   				// ticks since popup is visible
    private String infoString;              			// displayed at bottom of screen
    private String version_message;					// version string
    private String ver1_msg;							// version with Jeli version
    private String ver2_msg;							// version with link information
    
    private JSCanvas jsCanvas;							// display
    
	private JeliLabel infoLabel;							// bottom label
    private Panel     buttonPanel;						// big button
    private int buttonBorder=4;							// big button border
    private int bigButtonWidth=100;						// big button size
    private int bigButtonHeight=40;
	private boolean runButtonFlag;						// true if using run button
	private boolean runSpeedChanged=false;				// true if run speed changed from specified
	private int runDelaySaved;							// normal run delay
    private JeliButton startMainButton;
	private JeliButton runButton;					// run button
	private JeliButton runSlowButton,runFastButton;		// run slow and fast
	private Panel runPanel;								// panel with run buttons
	private JeliButton stepButton;
    private JeliButton stepOverButton;
	private JeliButton stepForwardButton;
	private JeliButton stepBackButton;
	private JeliButton topMenuQuitButton;
	private JeliButton logImageButton;
    private JeliPanel  topMenuList[];					// top menu button array
    private JeliShowable topMenuPopups[];                 // array of top menu corresponding popups
    private GetButtonPopup fileMenuPopup;				// file menu
    private GetButtonPopup runOptionsMenuPopup;			// run options menu popup
    private GetButtonPopup showMenuPopup;				// show menu popup
    private GetButtonPopup debugMenuPopup;				// debug menu popup
    private GetButtonPopup displayMenuPopup;            // display menu popup
    private LogPopup logPopup;                        // popup for log file
    private Point initialPopupPositions[];              // initial popup positions
    private Point defaultPopupPosition=new Point(0,0);	// initial position if no menu component
	
	// some important objects
	private JavaSimulationObject mainClass=null;		// object with main method  see JavaSimulationObject.java
	private JavaSimulationBlock mainMethod=null;		// main method  see JavaSimulationBlock.java
	private JavaSimulationBlock testBlock=null;			// test a block  see JavaSimulationBlock.java
	private JavaSimulationObject rectangleClass;		// rectangle class  see JavaSimulationObject.java
	private ProgramCounter pc=null;						// program counter  see ProgramCounter.java
	private Vector callStack;							// call stack - vector of ProgramCounter objects
	private RunningThread runner;						// runs code in separate thread  see RunningThread.java
	private boolean animation=false;					// animate movements
	private boolean animateExpand=false;				// animate expansion
	private Mover mover=null;							// for animation  see Mover.java
	private VirtualTime vt;								// for animation, see VirtualTime.java

	// the vast lists
	private Vector allBlocks;							// all Blocks
	private Vector allObjects;							// all objects - main class is first
	private Vector allDisplayedObjects;					// objects to draw
	private Vector allVariables;						// all variables
	private Vector allCodes;							// all codes
	private Vector forceOpenList;						// vector of MethodDescriptor objects for forceOpen
															//		of some objects

	// debug flags
	private boolean showPc=false;                       // show pc if true

	// JSController logic control
	private JSController jsController;					// see JSController.java
	
	// the filenames and strings
	private String defaultProgramFilename="programdefault";
	private String programFilename="program";
	private String programString=null;					// the default program or file string
	private Vector classStringList;						// vector of user classes
	private String classStrings[];
	private String usedConfigString;					// the string of the configuration file actually used
	private int	configSource;							// source for configuration file 0=external, 1=internal, 2=default
	private String usedProgramString;					// program actually used
	private int programSource;							// source of program


	// the following control the output
	private JeliMessageFrame messages;					// class messages information
	private JeliButton fontSizeButton;                  // sets font size
	private JeliButton standardPositionsButton;         // arranges objects in canvas
	private JeliButton resizeToFitButton;               // resize canvas to display rectangle
	private JeliButton animateButton;                  	// turn animation on and off
	private JeliButton animateExpandButton;             // turn animate expansion on and off
	private JeliButton autoExpandBlocksButton;          // toggle auto expansion of subblocks
	private JeliButton runSpeedButton;          		// set run speed
	private JeliButton animateSpeedButton;               // set speed of animation
	private JeliButton expandSpeedButton;               // set speed of expansion
	private JeliButton commentaryExternalButton;       	// toggle external commentary
	private JeliButton outputExternalButton;            // toggle external output stream
	private JeliButton debugButton;						// button with debug methods
	private int fontSize=12;                            // default font size
	private DraggableMessage commentaryMessage;			// draggable commentary message
	private DraggableMessage outputMessage;				// draggable output message
	private Commentary commentary;						// commentary
	private JeliTextFrame outputFrame;					// for external output frame
	private JeliTextFrame commentaryFrame;				// for external commentary frame
	private JeliTextFrame traceFrame;					// for trace (PCs)
	private FrameMessage commentaryFrameMessage;		// for commentaries
	private boolean lastOutputNewline=true;				// true if last output ended with a newline or no output
	private JSSpeedControl speedControl;				// speed control
	private Component runOptionsMenuComponent;      	// component for run options menu
	private String programDirectory="";                     // directory of the program file
    
	// speed control
	private boolean runFastFlag=false;					// toggle run button speed
	private boolean runningFastFlag=false;				// true if running fast
	private boolean animateFastFlag=false;				// toggle fast animate
	private boolean expandFastFlag=false;				// toggle fast expand
	
	private boolean currentlyRunningFastFlag=false;		// currently running in a fast run
	
	// parameters for drawing the JavaSimulationObject objects, see JavaSimulationObject.java
	private boolean verticalObjects=false;				// set to true to display vertically
	
	// lists for initialization
	private int initBlocksCount;						// # of static blocks 
	private int initVarsCount;							// # of static vars
	private int initCodesCount;							// # of static codes
	
	private boolean showOutputFlag=false;				// true to display output at start
	private boolean showCommentaryFlag=false;			// true to display commentary at start
	private int outputFontSize=-1;						// size for output font, use default if negative
	private int outputLines=10;                         // default number of lines in output message
	private int outputColumns=80;                       // default number of columns in output message
	private int commentaryFontSize=-1;					// size for commentary font, use default if negative
	private int commentaryLines=10;                     // default number of lines in commentary message
	private int commentaryColumns=80;                   // default number of columns in commentary message
	private int traceLines=20;							// lines in trace
	private int traceColumns=80;						// columns in trace
	
	// commentary
	private NumberedString commentaryList[]=null;		// list of commentaries
	private int currentStep=0;							// current position in commentary list
	
	// commentary location: true means external
	private boolean externalCommentary=false;
	private boolean externalOutput=true;
	

	// used from configuration file to set sizes for commentary or output created after
	//  the configuration file is read
	private boolean setCommentaryLines=false;
	private boolean setOutputLines=false;
	private boolean setOutputColumns=false;
	private boolean setCommentaryColumns=false;
	private boolean setOutputLowerRight=false;
	private boolean setCommentaryLowerRight=false;
	private boolean outputFirst=false;					// if top, then output above commentary

	
	// link message
	private String linkMsg="See <a href=http://simulators.example"+
		">http://simulators.example</a>"+
		" for simulator information.";
	
	// top menu lists
	private String topMenuFileList[]={"","Quit",""};				// first and third are blank
	private String topMenuRunOptionsList[]={"Run Speed: slow ",
		"Animate Speed:  slow ","Expand Speed: slow ",
		"Show Speed Control"};
	private String topMenuShowList[]={"Show Output","Show Messages",
		"Show Commentary (xxx)"};
	private String topMenuDebugList[]={"Show PC", 
			"Toggle Display Locks",
			"Toggle Display PC",
			"Toggle Display Blocks",
			"Toggle Display Objects",
			"Toggle Display Serial Numbers",
			"Toggle Display Code Type",
			"Show Blocks",
			"Show Classes",
			"Display Variables",
			"Show Configuration",
			"Show Program",
			"Show Backup Stack",
			"Show Variables",
			"Show Codes",
			"Show Objects",
			"Show Static Classes",
			"Hide Debug",
			"Show Defaults",
			"Set Ref Bits",
			"Show All Messages",
			"Show Force Open List",
			"Show Commentaries",
			"Toggle External Commentary",
			"Toggle External Output",
			"Show Trace",
			"Save Trace",
			"Show Run Queue",
			"Debug3"};	// debug menu popup
	
	
    // other strings
    private final String RUN_LABEL_RUN="Run";
    private final String RUN_LABEL_STOP="Stop";
    private static final String RUN_SPEED_LABEL="Run Speed: ";
    private static final String ANIMATE_SPEED_LABEL="Animate Speed: ";
    private static final String EXPAND_SPEED_LABEL="Expand Speed: ";
    private static final String COMMENTARY_LABEL="Commentary: ";
    private static final String OUTPUT_LABEL="Output: ";



//////  CODE STARTS HERE /////


    /**
     * Constructor.<br><br>
     * 	Has several tasks: <br>
     * 		- constructs message frame <br>
     * 		- reads configuration file <br>
     * 		- registers top level class <br>
     *  	- makes commentary <br>
     */

	public JSFrame() {	
		
		super("Java Execution Simulator");
		
		JeliTextDisplay.setDefaultIndentPixels(1);
		
		// set up some pathnames
        String config=Utility.getFullConfigFilename();
        programDirectory=Utility.getConfigDirectory();
        if (config!=null) configfile=config;

		cb=this;								// remember logging interface object
		hm=Utility.hm;							// get help manager
		
		// Static controller state is cleared before this frame creates its own controller.
		JSController.resetStaticVariables();

		messages=new JeliMessageFrame(MESSAGES_ID);
		messages.setButtons(JSController.messageTypes);
		messages.setLogCallBack(this);
		Utility.setMessenger(this);

		Utility.displayMessage(0,JSVersion.name+",version "+JSVersion.versionMessageShort);
		Utility.displayMessage(0,"Last updated "+JSVersion.versionMessageUpdate);
		Utility.displayMessage(0,"Requires Jeli version "+JSVersion.minimalJeliVersion+" or later");
		Utility.displayMessage(0,JeliVersion.fullVersionMessage());
		Utility.displayMessage(0,Utility.getJavaVersion());
		Utility.displayMessage(0," ");

		// set default colors
		if (!hm.setDefaultColors(defaultColorList,colorListNames)) {
		    Utility.displayMessage(0,"Color lists have different sizes");
		}


		// initialize object lists
		allBlocks=new Vector();
		allObjects=new Vector();
		allDisplayedObjects=new Vector();
		allVariables=new Vector();
		allCodes=new Vector();
		forceOpenList=new Vector();
		jsController=new JSController(this,allObjects,
									allDisplayedObjects,allBlocks,allVariables,allCodes);

		// process configuration file
		setupConfiguration();



		// initialize output window
		Font f=hm.getTableFont();
		if (outputFontSize>0)
			f=new Font(f.getName(),f.getStyle(),outputFontSize);
		outputFrame=new JeliTextFrame(OUTPUT_ID,outputLines,outputColumns,"Output",Utility.hm,this,f);
		String [][] outputFrameButtons=new String[1][1];
		outputFrameButtons[0][0]="Hide";
		outputFrame.setButtons(outputFrameButtons);

		// commentary
		f=hm.getTableFont();
		if (commentaryFontSize>0)
			f=new Font(f.getName(),f.getStyle(),commentaryFontSize);
		commentaryFrame=new JeliTextFrame(COMMENTARY_ID,commentaryLines,commentaryColumns,"Commentary",Utility.hm,this,f);
		String [][] commentaryFrameButtons=new String[1][1];
		commentaryFrameButtons[0][0]="Hide";
		commentaryFrame.setButtons(commentaryFrameButtons);
		commentaryFrameMessage=new FrameMessage(commentaryFrame);
		
		// trace
		traceFrame=new JeliTextFrame(TRACE_ID,traceLines,traceColumns,"Trace",Utility.hm,this,f);
		String [][] traceFrameButtons=new String[1][1];
		traceFrameButtons[0][0]="Hide";
		traceFrame.setButtons(traceFrameButtons);



		// load sounds unless quiet
		if (!quietFlag) UtilityIO.loadSoundsQuick();

		// do some work on the version string
		version_message=JSVersion.name+" by J. Doe version "+JSVersion.versionMessageShort+", last modified "+JSVersion.versionMessageUpdate;
		ver1_msg=version_message+" using Jeli "+"L288"+" last modified "+"March 1, 2007";
		ver2_msg=ver1_msg+"<br>\n"+linkMsg;
		
		// define standard log buttons object
		slb=new StandardLogButtons(hm,username,logFilename,logDirname,
			imageName,"Java Execution Simulator",ver2_msg,
			false,
			remotePort,this,this);
		slb.registerLog(messages);			// this sets up the log file
		
		slb.setBackground(COLOR_NUMBER_LOG);
        slb.setUniqueFilenameDigits(uniqueFilenameDigits);
		
		infoString=JSVersion.name+" version "+JSVersion.versionMessageShort+"L288 Last updated "+JSVersion.versionMessageUpdate;
		if (useTopMenu) {
			setLayoutTop();
		}
		else {
			setupLayout();
		}
		
		// hide debug button
		hideDebug();

		// pack window
		pack();

		// must record the initial width for resizing
		initialWidth=getBounds().width;
		
		// set the boundary in the canvas for registration
		jsCanvas.setAllObjects(allObjects);
		jsCanvas.setAllDisplayedObjects(allDisplayedObjects);

		// register main class
		mainClass=JSConfiguration.getClassFromString(programString,true,jsController);
		// When the main class cannot be built, the constructor stops here. pc, runner, commentary
		// and speedControl then stay unset, and later calls that use them would fail.
		if (mainClass==null) {
			System.out.println("Warning ... Invalid main class");
			return;
		}

		// apply force open list to the main class
		forceOpen(mainClass);
				
		if (outputFrame!=null) {
			String label="Output for "+mainClass.getName();
			outputFrame.setTitle(label);
			outputFrame.setLabel(label);
			slb.registerLog(outputFrame);
		}
		if (commentaryFrame!=null) {
			String label="Commentary for "+mainClass.getName();
			commentaryFrame.setTitle(label);
			commentaryFrame.setLabel(label);
			slb.registerLog(commentaryFrame);
		}
		if (traceFrame!=null) {
			String label="Trace for "+mainClass.getName();
			traceFrame.setTitle(label);
			traceFrame.setLabel(label);
			slb.registerLog(traceFrame);
		}
		
		mainClass.setBoundary(jsCanvas.getFullBoundary());
		mainClass.setStandardPosition(new Point(10,0));
		mainClass.setPosition(10,0);
		mainClass.setReferenced(true);				// main class is always referenced
		mainClass.setAsMainClass();					// to allow test of equality
		// startMain keeps only index 0 of allObjects on restart, so the main class must stay
		// first.
		allObjects.add(0,mainClass);					// MUST be the first
		// Registered before the output and commentary messages, so startMain's trim from the end
		// stops at those messages.
		allDisplayedObjects.add(0,mainClass);

		// record size here (after static variables set but before
		// program counter created)
		initBlocksCount=allBlocks.size();
		initVarsCount=allVariables.size();
		initCodesCount=allCodes.size();

		
		// set up program counter and run thread
		pc=new ProgramCounter();
		callStack=new Vector();
		runner=new RunningThread(this,jsController);
		
		vt=new VirtualTime();
		Utility.useVirtualTime(vt);

		// add commentary object
		commentaryMessage=new DraggableMessage(jsController,COMMENTARY_ID);
		commentaryMessage.setMessage("\n     Push the Start Main button to start the simulator.     \n\n");
		commentaryFrameMessage.setMessage("\n     Push the Start Main button to start the simulator.     \n\n");
		commentaryMessage.setTitle("Commentary");
		
		// add output object
		outputMessage=new DraggableMessage(jsController,OUTPUT_ID);
		outputMessage.setTitle("Output");
		if (setOutputLines) outputMessage.setNumLines(outputLines);
		if (setOutputColumns) outputMessage.setMinColumns(outputColumns);
		if (setOutputLowerRight) outputMessage.setStandardLowerRight(true);
		
		// The registration order of the two messages follows the outputFirst setting. Either way
		// both must come right after the main class for startMain's trim to work.
		if (outputFirst) {
			registerDisplayedObject(commentaryMessage);
			registerDisplayedObject(outputMessage);
		}
		else {
			registerDisplayedObject(outputMessage);
			registerDisplayedObject(commentaryMessage);
		}
		
		
		// create commentary
		makeCommentary();
		
		// display first commentary
		setCommentaryCurrentStep();

		// speed control
		speedControl=new JSSpeedControl(this,jsController,runOptionsMenuComponent);
		// Re-applied now that speedControl exists. Configuration lines for animate and
		// animateexpand ran earlier while speedControl was still null, so only the flags were
		// stored then.
		setExpandSpeed();
		setAnimateSpeed();
		speedControl.setPositionBottom();	// means display on bottom after resizing of speed panel

		// refresh uses speedControl and every menu popup, so it must not run before both exist.
		refresh();
		
		if (showOutputFlag && externalOutput) showOutputFrame();	// display output if configuration file says so
		if (showCommentaryFlag && externalCommentary) showCommentaryFrame();	// display commentary frame as well
	}
	
	/**
	 * Set up commentary object, either in the external frame or in the
	 * 		draggable commentary message.
	 */
	private void makeCommentary() {
		if (externalCommentary) {
			commentary=new Commentary(commentaryFrameMessage,jsController);
		}
		else {
			commentary=new Commentary(commentaryMessage,jsController);
			if (setCommentaryLines) commentaryMessage.setNumLines(commentaryLines);
			if (setCommentaryColumns) commentaryMessage.setMinColumns(commentaryColumns);
			if (setCommentaryLowerRight) commentaryMessage.setStandardLowerRight(true);
		}
	}
	
	/**
	 * @return The flag for the current state of the external commentary display.
	 */
	public boolean getExternalCommentary() {
		return externalCommentary;
	}
	
	/**
	 * @return The flag for the current state of the external output display.
	 */
	public boolean getExternalOutput() {
		return externalOutput;
	}
	
	
	/** 
	 * Resize the frame to account for additional width and height.
	 * @param deltaX  Additional width.
	 * @param deltaY  Additional height.
	 */
	public void resizeDelta(int deltaX,int deltaY) {
		// Returns early so a zero change triggers no resize or layout pass.
		if (deltaX==0 && deltaY==0) return;
		Rectangle bounds=getBounds();
		int newW=bounds.width+deltaX;
		int newH=bounds.height+deltaY;
		setSize(newW,newH);
		validate();
	}

	/**
	 * Registers an object for display and for getting the full boundary,
	 * 		easier than running through allDisplayedObjects.
	 * @param object  Object to register.
	 */
	public void registerJSObject(JavaSimulationObject object) {
		object.setBoundary(jsCanvas.getFullBoundary());
		allObjects.addElement(object);
	}
	
	/**
	 * Registers an object for display and for getting the full boundary,
	 * 		easier than running through allDisplayedObjects.
	 * @param object  Object to register.
	 */
	public void registerDisplayedObject(JeliDraggable object) {
		object.setBoundary(jsCanvas.getFullBoundary());
		allDisplayedObjects.addElement(object);
	}
	
	
	
	/** 
	 * Set up layout for frame.
	 */
	public void setupLayout() {
		Utility.displayMessage(0,"Only top menu layout supported by this simulator");
		setLayoutTop();

	}


	/**
	 * Make all buttons and label for frame.
	 */
	private void makeWidgets() {
		infoLabel=new JeliLabel(infoString);
		infoLabel.setButtonSize(600);
		
		logImageButton=new JeliButton("Log Image",this);
		logImageButton.setCallbackDelay("Saving ...");
		logImageButton.setBackground(COLOR_NUMBER_LOG);
		Utility.addRefreshable(logImageButton);
		slb.registerLogButton(logImageButton);

		startMainButton=new JeliButton("Start Main",this);
 		runButton=new JeliButton("Run",this);
		runFastButton=new JeliButton("Run Fast",this);
		runSlowButton=new JeliButton("Run Slow",this);
		stepButton=new JeliButton("Step Into",this);
  		stepOverButton=new JeliButton("Step Over",this);
		stepForwardButton=new JeliButton("Step Forward",this);
		stepBackButton=new JeliButton("Step Back",this);
		startMainButton.setBackground(COLOR_NUMBER_START_MAIN);
		runButton.setBackground(COLOR_NUMBER_RUN);
		runFastButton.setBackground(COLOR_NUMBER_RUN);
		runSlowButton.setBackground(COLOR_NUMBER_RUN);
		stepButton.setBackground(COLOR_NUMBER_STEP);
  		stepOverButton.setBackground(COLOR_NUMBER_STEP);
		
		// Run and step stay disabled until Start Main sets up the program counter.
		disableRunButtons();
		
		
	}

	/**
	 * Creates a simple bottom panel.
	 * @return  The new panel.
	 */
	@SuppressWarnings("unused")
	private Panel makeBottomPanelOld() {
		Panel bp=new Panel();
		bp.setLayout(new GridLayout(1,1));
		bp.add(infoLabel);

		return bp;
	}
	
	/**
	 * Creates a more complicated bottom panel.
	 * @return   The new bottom panel.
	 */
	private Panel makeBottomPanelNew() {
		Panel bottomPanel=new Panel();
		
		// holds big buttons
		Panel centerPanel=new Panel();
		GridBagLayout gridBag=new GridBagLayout();
		GridBagConstraints c=new GridBagConstraints();		// used for adding buttonPanel to centerPanel
		
		bottomPanel.setLayout(new BorderLayout());
		centerPanel.setLayout(gridBag);

		// add bigButtonsPanel to centerpanel
		c.gridx=0;
		c.gridy=0;
		buttonPanel=makeBigButtonsPanel();
		buttonPanel.setBackground(hm.getColor(COLOR_NUMBER_BUTTON_BORDER));
		gridBag.setConstraints(buttonPanel,c);
		centerPanel.add(buttonPanel);

		// add label to bottom panel
		bottomPanel.add(infoLabel,BorderLayout.SOUTH);

		// add center panel to bottom panel
		bottomPanel.add(centerPanel,BorderLayout.CENTER);

		return bottomPanel;
	}

	/**
	 * Create a menu button with standardized properties.
	 * @param name  Text of button.
	 * @return  The new button.
	 */
	private JeliButton makeMenuButton(String name) {
		JeliButton b=new JeliButton(name,this);
		b.setReverseType(0,1,0);
		b.setBorderType(0);
		b.setForeground(Color.black);
		b.setBackground(Color.white);
		return b;
	}
    
    /**
     * Makes the top menu buttons show their popups when the mouse enters them.
     */
    private void makeAutoPopup() {
        for (int i=0;i<topMenuList.length;i++)
            ((JeliButton) topMenuList[i]).setEnterCallback(this);
    }

	/**
	 * Create a large button with with standardized properties.
	 * @param button  Button to reformat.
	 */
	private void makeBigButton(JeliButton button) {
		button.increaseFontSize();
		button.increaseFontSize();
		button.increaseFontSize();
		button.setButtonSize(bigButtonWidth,bigButtonHeight);
		button.setPositionCenter();
	}
	
	/**
	 * Create a large button with with standardized properties, but no font change.
	 * @param button  Button to reformat.
	 */
	private void makeBigButtonNoFont(JeliButton button) {
		button.setButtonSize(bigButtonWidth,bigButtonHeight);
		button.setPositionCenter();
	}
	
	/**
	 * Panel used for big buttons on lower border of frame.
	 * @return   The panel.
	 */
	private Panel makeBigButtonsPanel() {
		Panel buttonsPanel=new Panel();
		GridBagLayout gridBag=new GridBagLayout();
		GridBagConstraints c=new GridBagConstraints();

		c.gridy=0;
		c.gridx=0;
		// Left, top and bottom borders with no right border, so neighbouring buttons are separated
		// by one border width.
		c.insets.left=buttonBorder;
		c.insets.right=0;
		c.insets.top=buttonBorder;
		c.insets.bottom=buttonBorder;

		buttonsPanel.setLayout(gridBag);

		makeBigButton(startMainButton);
		gridBag.setConstraints(startMainButton,c);
		buttonsPanel.add(startMainButton);
		
		c.gridx++;
		makeBigButton(runButton);
		runButtonFlag=true;
		// runPanel keeps one grid cell that holds either the Run button or the Run Fast/Run Slow
		// pair, so swapping them does not move the other buttons.
		runPanel=new Panel();
		runPanel.setLayout(new GridLayout(1,1));
		runPanel.add(runButton);
		gridBag.setConstraints(runPanel,c);
		buttonsPanel.add(runPanel);
		
		makeBigButton(stepButton);
		c.gridx++;
		gridBag.setConstraints(stepButton,c);
		buttonsPanel.add(stepButton);


		makeBigButton(stepOverButton);
		c.gridx++;
		gridBag.setConstraints(stepOverButton,c);
		buttonsPanel.add(stepOverButton);

		Panel stepPanel=new Panel();
		stepPanel.setLayout(new JeliGridLayout(1,1));
		stepPanel.add(stepBackButton);
		stepForwardButton.setPositionCenter();
		stepBackButton.setPositionCenter();
		stepForwardButton.increaseFontSize();
		makeBigButton(stepBackButton);
		stepForwardButton.setBackground(COLOR_NUMBER_STEP_FORWARD);
		stepBackButton.setBackground(COLOR_NUMBER_STEP_BACK);
		c.gridx++;
		gridBag.setConstraints(stepPanel,c);
		buttonsPanel.add(stepPanel);

		return buttonsPanel;
	}

	/**
	 * Set up top menu layout.
	 */
	private void setLayoutTop() {
		
		setBackground(Color.white);
	
		jsCanvas=new JSCanvas(init_width,init_height,this,jsController);
		jsCanvas.setVerticalObjects(verticalObjects);

		// Applies a fontsize from configuration now that the canvas exists. When configuration
		// called setFontSize earlier, only the field was set.
		setFontSize(fontSize);				// this sets font size in the canvas

		setLayout(new BorderLayout());
		
		Panel centerPanel=new Panel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(jsCanvas,BorderLayout.CENTER);
		add(centerPanel);
		
		makeWidgets();
			
		bottomPanel=makeBottomPanelNew();		// contains label and buttons
		add(bottomPanel,BorderLayout.SOUTH);


		
		setBackground(hm.getColor(COLOR_NUMBER_BUTTON_BORDER));
		
		topMenuQuitButton=makeMenuButton("Quit");
		topMenuQuitButton.setBackground(hm.getColor(COLOR_NUMBER_QUIT));
		JeliButton [] rightMenuButtons={topMenuQuitButton};	
		// Index order is File, Log, Run Options, Display Options, Show, Debug. It must match
		// topMenuPopups and initialPopupPositions, each sized 6.
		topMenuList=new JeliButton[6];
        topMenuPopups=new JeliShowable[6];
		topMenuList[0]=makeMenuButton("File");
		topMenuList[1]=makeMenuButton("Log");
        topMenuList[2]=makeMenuButton("Run Options");
        topMenuList[3]=makeMenuButton("Display Options");
		topMenuList[4]=makeMenuButton("Show");
		topMenuList[5]=makeMenuButton("Debug");
		debugButton=(JeliButton) topMenuList[5];
		runOptionsMenuComponent=topMenuList[2];
		JSMenu topMenu=new JSMenu(topMenuList,rightMenuButtons);
		add(topMenu,BorderLayout.NORTH);

		// menus
        
		topMenuPopups[0]=new GetButtonPopup(this," File Menu ",TOP_MENU_FILE_ID,
              topMenuFileList,0,Utility.hm,
              true,false,this,topMenuList[0]);
		fileMenuPopup=(GetButtonPopup) topMenuPopups[0];
		fileMenuPopup.setBackground(hm.getColor(COLOR_NUMBER_FILE));
		if (fileMenuPopup.getNoDec()) makeAutoPopup();

		
		topMenuPopups[2]=new GetButtonPopup(this," Run Options Menu ",TOP_MENU_RUN_OPTIONS_ID,
			topMenuRunOptionsList,0,Utility.hm,
			true,false,this,topMenuList[2]);
		GetButtonPopup tempPopup;
		tempPopup=(GetButtonPopup) topMenuPopups[2];
		runSpeedButton=tempPopup.getButton(0);             
		animateSpeedButton=tempPopup.getButton(1);		 
		expandSpeedButton=tempPopup.getButton(2);		 
		// The speed buttons must be fetched before this call. setSpeedLabels returns early while
		// runSpeedButton is still null.
		setSpeedLabels();
		runOptionsMenuPopup=(GetButtonPopup) topMenuPopups[2];
		runOptionsMenuPopup.setBackground(hm.getColor(COLOR_NUMBER_RUN_OPTIONS));
		runOptionsMenuPopup.setDraggable();
		
		String[] topMenuDisplayList={
			"Font Size",
			"Standard Positions",
			"Resize to Fit",
			"Animate (xxx)",
			"Animate Expand (xxx)",
			"Auto Expand Subblocks (xxx)",
			"Commentary: external",
			"Output: external"
			};
		topMenuPopups[3]=new GetButtonPopup(this," Display ",TOP_MENU_DISPLAY_OPTIONS_ID,
			topMenuDisplayList,0,Utility.hm,
			true,false,this,topMenuList[3]);
		displayMenuPopup=(GetButtonPopup) topMenuPopups[3];
		displayMenuPopup.setComponent(topMenuList[3]);
		displayMenuPopup.setDraggable();
		displayMenuPopup.setBackground(hm.getColor(COLOR_NUMBER_DISPLAY_OPTIONS));
		tempPopup=(GetButtonPopup) topMenuPopups[3];
		// Indexes 6 and 7 are the Commentary and Output entries of topMenuDisplayList. Reordering
		// that list requires changing these indexes and the ones below.
		commentaryExternalButton=tempPopup.getButton(6);
		outputExternalButton=tempPopup.getButton(7);
		setExternalLabels();
		fontSizeButton=displayMenuPopup.getButton(0);
		standardPositionsButton=displayMenuPopup.getButton(1);
		resizeToFitButton=displayMenuPopup.getButton(2);
		animateButton=displayMenuPopup.getButton(3);
		animateExpandButton=displayMenuPopup.getButton(4);
		autoExpandBlocksButton=displayMenuPopup.getButton(5);
		// Button 0 asks for an integer font size. The minimum of 1 matches the value>0 test in
		// jeliButtonGotInteger.
		displayMenuPopup.setAsGetInteger(0,"Font Size",fontSize,
			0,this);
		fontSizeButton.setGetIntegerMin(1);
		setDisplayButtonLabels();
		

		
		topMenuPopups[4]=new GetButtonPopup(this," Show ",TOP_MENU_SHOW_ID,
			topMenuShowList,0,Utility.hm,
			true,false,this,topMenuList[4]);
		showMenuPopup=(GetButtonPopup) topMenuPopups[4];
		showMenuPopup.setComponent(topMenuList[4]);
		showMenuPopup.setDraggable();
		showMenuPopup.setBackground(hm.getColor(COLOR_NUMBER_SHOW));
		setShowButtonLabels();
		
		topMenuPopups[5]=new GetButtonPopup(this," Debug ",TOP_MENU_DEBUG_ID,
			topMenuDebugList,0,Utility.hm,
			true,true,this,topMenuList[5]);
		debugMenuPopup=(GetButtonPopup) topMenuPopups[5];
		debugMenuPopup.setBackground(hm.getColor(COLOR_NUMBER_DEBUG));
		debugMenuPopup.setDraggable();

		// all positions at bottom
		for (int i=0;i<topMenuPopups.length;i++)
            if (topMenuPopups[i]!=null && topMenuPopups[i] instanceof GetButtonPopup)
                ((GetButtonPopup) topMenuPopups[i]).setPositionBottom();
                
        // make log popup
        logPopup=new LogPopup(this,slb,logImageButton,COLOR_NUMBER_LOG);
        logPopup.setComponent(topMenuList[1]);
        topMenuPopups[1]=logPopup;
        
        // record initial positions for each of the popups
        initialPopupPositions=new Point[6];
        // Every slot shares the same default Point object until a popup is shown and its own
        // position recorded.
        for (int i=0;i<6;i++) initialPopupPositions[i]=defaultPopupPosition;
		
        // set up ticker
        new Ticker(this);
		Utility.addRefreshable(this);		
	}

	/**
	 * Sets the text labels of the speed control buttons on the Run Options Menu.
	 */
	private void setSpeedLabels() {
		// Configuration calls setAnimateSpeed and setExpandSpeed before the menu exists, so the
		// labels are set later from the flags.
		if (runSpeedButton==null) return;
		runSpeedButton.setLabel(RUN_SPEED_LABEL+getFastSlowString(runFastFlag));
		animateSpeedButton.setLabel(ANIMATE_SPEED_LABEL+getFastSlowString(animateFastFlag));
		expandSpeedButton.setLabel(EXPAND_SPEED_LABEL+getFastSlowString(expandFastFlag));
	}
	
	/**
	 * Sets the text labels of the buttons on the Display Options menu for 
	 * 		commentary and output external/internal.
	 */
	private void setExternalLabels() {
		commentaryExternalButton.setLabel(COMMENTARY_LABEL+getExternalInternalString(externalCommentary));
		outputExternalButton.setLabel(OUTPUT_LABEL+getExternalInternalString(externalOutput));
	}
	
	/**
	 * @param f  The external flag.
	 * @return  "external" if f is true, otherwise "internal".
	 */
	private String getExternalInternalString(boolean f) {
		if (f) return "external";
		return "internal";
	}
	
	/**
	 * Sets the text labels of buttons on the Show menu for commentary and output.
	 */
	private void setShowButtonLabels() {
        // Index 2 is commentary and index 0 is output, as in topMenuShowList. Internal displays
        // show their on/off state in the label; external ones do not.
        if (externalCommentary) showMenuPopup.setLabel(2,"Show Commentary");
        else showMenuPopup.setLabel(2,"Show Commentary "+getOnOffString(jsController.getShowCommentary()));
		if (externalOutput) showMenuPopup.setLabel(0,"Show Output");
		else showMenuPopup.setLabel(0,"Show Output "+getOnOffString(jsController.getShowOutput()));
    }
    
	/**
	 * Sets the text labels of the buttons on the Display menu.
	 */
    private void setDisplayButtonLabels() {
        animateButton.setLabel("Animate "+getOnOffString(animation));
        animateExpandButton.setLabel("Animate Expand " +getOnOffString(animateExpand));
        autoExpandBlocksButton.setLabel("Auto Expand Subblocks "+
            getOnOffString(jsController.getAutoExpandSubblocks()));
    }
    
	/**
	 * Gives on/off with parentheses around it.
	 * @param f  The on/off flag.
	 * @return  A string for appending to a menu button.
	 */
	private String getOnOffString(boolean f) {
		if (f) return "(on)";
		return "(off)";
	}
	
	/**
	 * Gives a string which is either slow or fast.
	 * @param f  The fast slow flag.
	 * @return  The corresponding string.
	 */
	private String getFastSlowString(boolean f) {
		if (f) return "fast ";
		return "slow";
	}
	
    /**
     * Read configuration file.<br>
     * The name of the file comes from the fields configfile and defaultConfig <br>
     *   The general approach is: <br>
     * 			- read configfile <br>
     *  		- if it is not there, read defaultConfig <br>
     *  		- if this is not there either, use the default string <br>
     */
	private void setupConfiguration() {
		System.getProperty("file.separator");
		
		// create local class list
		classStringList=new Vector();
		
		// record configuration source
		configSource=0;			// external
				
		// try to read configuration file
		usedConfigString=UtilityIO.readEntireFile(configfile);
		Utility.displayMessage(JSController.MT_CONFIG,"Trying configuration file "+configfile);

		if (usedConfigString==null) {
			

			// resource class used for reading files
			Class cls=classForName("JSFrame");
			UtilityIO.setResourceClass(cls);
			
			// get configuration file - first try to read from disk
			configSource=1;				// default file
			Utility.displayMessage(JSController.MT_CONFIG,"Trying default configuration file "+defaultConfig);
			usedConfigString=UtilityIO.readEntireFile(defaultConfig);
			if (usedConfigString==null) {
				configSource=2;			// internal for default
				Utility.displayMessage(JSController.MT_INIT,"Using default internal configuration");
				usedConfigString=JSDefault.defaultConfiguration;
			}
			else {
				Utility.displayMessage(JSController.MT_CONFIG,"Using internal configuration file");
			}
				
		}
		else {
			Utility.displayMessage(JSController.MT_CONFIG,"Using external configuration file "+configfile);
		}
		
		
		// Allow user interaction to locate configuration file
		if (usedConfigString!=null && usedConfigString.startsWith("prompt")) {
		    Utility.displayMessage(JSController.MT_CONFIG,"Prompting for configuration file");
			usedConfigString=promptForConfigFile();
			// Cancelled: the built-in configuration brings the default program with its class.
			if (usedConfigString==null) usedConfigString=JSDefault.defaultConfiguration;
		}
		
		
		// process configuration string
		Vector v=UtilityIO.processConfigurationString(usedConfigString);
		handleConfigurationVector(v);
		
		// fix program directory so it ends with a separator
		fixProgramDirectory();
		
		// set up program and then set classStrings and finish initialization
		Utility.displayMessage(JSController.MT_CONFIG,"programFilename is "+programDirectory+programFilename);
		// The same three-level fallback as the configuration: programSource is 0 for the named
		// file, 1 for the default file, 2 for the built-in string.
		programString=readEntireFile(programDirectory+programFilename);
		programSource=0;			// external by default
		if (programString==null) {
			programSource=1;		// local default
			programString=readEntireFile(programDirectory+defaultProgramFilename);
			if (programString==null) {
				programSource=2;
				programString=JSDefault.defaultProgramString;
			}
		}
		usedProgramString=programString;
		
		// create classString array
		classStrings=new String[classStringList.size()];
		for (int i=0;i<classStringList.size();i++)
			classStrings[i]=(String) classStringList.elementAt(i);
		
		Utility.displayMessage(JSController.MT_CLASS,"Number of class Strings found: "+classStrings.length);
		for (int i=0;i<classStrings.length;i++)
			Utility.displayMessage(JSController.MT_CLASS,"  !"+JSConfiguration.getClassNameFromString(classStrings[i])+"!");	
	}
	

	/**
	 * Allows user to search for configuration file.
	 * @return The configuration file or null.
	 */
	
	private String promptForConfigFile() {
		String filename=null;
		String directory=null;
		String s;
		
		System.out.println("Must prompt for config file");
		try {
			FileDialog fileDialog=
			new FileDialog(this,
					"Choose the configuration file",
					FileDialog.LOAD);
			fileDialog.setVisible(true);
			filename=fileDialog.getFile();
			directory=fileDialog.getDirectory();
			if (filename==null) {
				System.out.println("No file chosen");
				return null;
			}
			// Program and class files are then read from the chosen directory, unless a later
			// directory line overrides it.
			programDirectory=directory;
			s=readEntireFile(directory+filename);
		}
		catch (Exception e) {
			// FileDialog can fail where file access is not permitted. The user is then asked to
			// paste a file named jsconfig.
			System.out.println("Not allowed to prompt for file");
			s=null;
			filename="jsconfig";
		}
		if (s==null || testPasteFlag) {
			s=getPastedFile(filename);
			// From here on readEntireFile prompts for pasted text for every program and class file
			// instead of reading from disk.
			pasteFileFlag=true;
		}
		System.out.println("File:\n"+s);
		return s;
	}
	
	private String readEntireFile(String filename) {
		// After a prompted configuration every later read goes through the paste dialog, keyed by
		// file name.
		if (pasteFileFlag) return getPastedFile(filename);
		return UtilityIO.readEntireFile(filename);
	}
	
	/**
	 * Prompt the user to paste a file.
	 * @param s  Name of the file.
	 * @return  The pasted contents.
	 */
	private String getPastedFile(String s) {
		GetFileDialog dialog=new GetFileDialog(s,this,20,100);
		return dialog.getContents();
	}
	
	
	/**
	 * Add file separator to program directory string.
	 */
	private void fixProgramDirectory() {
		if (programDirectory.length()==0) return;
		// Either slash style counts as a separator. Example: "progs" becomes "progs/" where the
		// separator is /, while "" stays empty so plain file names are used.
		if (programDirectory.endsWith("/")) return;
		if (programDirectory.endsWith("\\")) return;
		programDirectory=programDirectory+System.getProperty("file.separator");
	}

	/**
     * Processes a vector of configuration information (ConfigInfo objects)
     * Configuration information comes from a file and is processed into ConfigInfo
     *   objects in UtilityIO.java
     * @param v  Vector of ConfigInfo objects.
     */
	public void handleConfigurationVector(Vector v) {
        if (v==null) return;
        for (int i=0;i<v.size();i++) 
            handleConfiguration((ConfigInfo) v.elementAt(i));
        if (quietFlag) Utility.setUseAudio(false);
	}

    /**
     * Handles one configuration object.
     * @param ci  ConfigInfo object to handle.
     */
	private void handleConfiguration(ConfigInfo ci) {
		
		Utility.displayMessage(JSController.MT_CONFIG,"Handling configuration line starting with "+ci.str);
	
		// Lines whose name starts with a semicolon are comments. Names that match nothing below
		// are reported as unknown rather than rejected.
		if (ci.name.startsWith(";")) return;		// this is a comment
		if (ci.checkName("user"))        username=ci.str;
		else if (ci.checkName("quiet"))  quietFlag=true;
		else if (ci.checkName("directory")) programDirectory=fixDirectory(ci.str);
		else if (ci.checkName("logfile")) logFilename=ci.str;
		else if (ci.checkName("logdir")) logDirname=fixDirectory(ci.str);
		else if (ci.checkName("imagename")) imageName=ci.str;
        else if (ci.checkName("uniquefilename")) uniqueFilenameDigits=ci.intval;
		else if (ci.checkName("port")) {
			// A negative port falls back to 0.
			if (ci.intval>=0) remotePort=ci.intval;
			else remotePort=0;
		}
		
		else if (ci.checkName("rectanglestatic"))
			useRectangleStatic=true;
		else if (ci.checkName("norectanglestatic"))
			useRectangleStatic=false;
		else if (ci.checkName("program")) {
			Utility.displayMessage(JSController.MT_CONFIG,"got program "+ci.str);
			programFilename=ci.str;
		}
		else if (ci.checkName("class")) {
			Utility.displayMessage(JSController.MT_CONFIG,"got class "+ci.str);
			addClassString(ci.str);
		}
		else if (ci.checkName("fontsize")) {
			if (ci.intval>0)
				setFontSize(ci.intval);
		}
		else if (ci.checkName("digits")) {
			if (ci.intval>=0) {
				JSController.setNumberFormatDigits(ci.intval);
			}
		}
		else if (ci.checkName("width")) {		// change width of screen
			// Zero or negative width and height are ignored, keeping 1000 by 800.
			if (ci.intval>0) init_width=ci.intval;
		}
		else if (ci.checkName("height")) {		// change height of screen
			if (ci.intval>0) init_height=ci.intval;
		}
		else if (ci.checkName("verticalobjects")) {		// display objects vertically
			verticalObjects=true;
		}
		else if (ci.checkName("forceopen")) {
			forceOpen(ci.str);
		}
		else if (ci.checkName("show")) {
			// Values other than output and commentary are ignored.
			if ("output".equals(ci.str)) {
				showOutputFlag=true;
				jsController.setShowOutput(true);
			}
			else if ("commentary".equals(ci.str)) {
				showCommentaryFlag=true;
				jsController.setShowCommentary(true);
			}
		}
		else if (ci.checkName("commentaryfontsize")) {
			commentaryFontSize=ci.intval;
		}
		else if (ci.checkName("commentarylines")) {
			setCommentaryLines=true;
			commentaryLines=ci.intval;
		}
		else if (ci.checkName("commentarycolumns")) {
			commentaryColumns=ci.intval;
			setCommentaryColumns=true;
		}
		else if (ci.checkName("commentarylowerright")) {
			setCommentaryLowerRight=true;
		}
		else if (ci.checkName("externalcommentary")) {
			// A missing value or anything other than the exact string false turns external
			// commentary on.
			if (ci.str==null || !ci.str.equals("false")) {
				externalCommentary=true;
			}
			else externalCommentary=false;
		}
		else if (ci.checkName("externaloutput")) {
			if (ci.str==null || !ci.str.equals("false")) {
				externalOutput=true;
			}
			else externalOutput=false;
		}
		else if (ci.checkName("outputlowerright")) {
			setOutputLowerRight=true;
		}
		else if (ci.checkName("outputFirst")) {
			outputFirst=true;
		}
		else if (ci.checkName("outputfontsize")) {
			outputFontSize=ci.intval;
		}
		else if (ci.checkName("outputlines")) {
			outputLines=ci.intval;
			setOutputLines=true;
		}
		else if (ci.checkName("outputcolumns")) {
			outputColumns=ci.intval;
			setOutputColumns=true;
		}
		else if (ci.checkName("commentary")) {
			setCommentary(ci.str);
		}
		else if (ci.checkName("animate")) {
			// A missing, empty or on value enables animation. slow and fast change only the speed
			// and leave the on/off state as it was. Other values are ignored.
			if (ci.str==null || ci.str.length()==0 || ci.str.equals("on"))
					animation=true;
			else if (ci.str.equals("off")) animation=false;
			else if (ci.str.equals("slow")) {
				animateFastFlag=false;
				setAnimateSpeed();
			}
			else if (ci.str.equals("fast")) {
				animateFastFlag=true;
				setAnimateSpeed();
			}
		}
		else if (ci.checkName("animateexpand")) {
			// Same value rules as animate, applied to expansion.
			if (ci.str==null || ci.str.length()==0 || ci.str.equals("on"))
					animateExpand=true;
			else if (ci.str.equals("off")) animateExpand=false;
			else if (ci.str.equals("slow")) {
				expandFastFlag=false;
				setExpandSpeed();
			}
			else if (ci.str.equals("fast")) {
				expandFastFlag=true;
				setExpandSpeed();
			}
		}
		else {
			Utility.displayMessage(0,"Unknown configuration parameter!"+ci.name+"!");
		}
	}
	
	/**
	 * Read the commentary file and set up commentary list.
	 * @param filename  File to read.
	 */
	private void setCommentary(String filename) {
		String contents=UtilityIO.readEntireFile(programDirectory+filename);
		if (contents==null) {
			Utility.displayMessage(0,"Cannot find commentary file "+programDirectory+filename);
			return;
		}
		Vector commentaries=new Vector();
		int ind;
		// Each pass takes one "number:" header and the text up to the next header. Example:
		// "1:Hello\n2+:World" gives entry 1 "Hello\n" and entry 2 "World" marked after.
		while (contents.length()>0) {
			// FIRST FIND INDEX
			ind=contents.indexOf(":");
			// The file must begin with a header. Text before the first colon that does not parse
			// as a number stops all parsing and leaves commentaryList unchanged.
			if (ind==-1) {
				Utility.displayMessage(0,"Commentary has invalid start");
				return;
			}
			
			// GET THE INDEX
			boolean after=false;
			boolean before=false;
			String nString=contents.substring(0,ind);
			// A single trailing + or - on the number sets after or before, and the sign is removed
			// before parsing.
			if (nString.endsWith("+")) {
				after=true;
				nString=nString.substring(0,nString.length()-1);
			}
			else if (nString.endsWith("-")) {
				before=true;
				nString=nString.substring(0,nString.length()-1);
			}
			int n;
			try {
				n=Integer.parseInt(nString);
			}
			catch (NumberFormatException e) {
				Utility.displayMessage(0,"Invalid commentary index: "+nString);
				return;
			}
			
			// SKIP CURRENT INDEX AND FIND THE NEXT
			contents=contents.substring(ind+1);
			// The index is one past the newline that ends this entry, so the newline stays with
			// this text and the next pass starts at the next number.
			ind=findNextCommentaryIndex(contents);
			
			// GET THE STRING FROM THIS COMMENTARY TO THE NEXT
			NumberedString numString;
			numString=new NumberedString(n,contents.substring(0,ind));
			numString.before=before;
			numString.after=after;
			commentaries.add(numString);
			contents=contents.substring(ind);
		}
		
		// An empty or header-only file leaves any earlier commentaryList in place.
		if (commentaries.size()==0) return;
		
		// FIND LARGEST COMMENTARY NUMBER
		int max=0;
		for (int i=0;i<commentaries.size();i++) {
			NumberedString numString=(NumberedString) commentaries.elementAt(i);
			if (numString.num>max) max=numString.num;
		}
		// Entries are indexed by their number, so the length is the largest number plus one.
		// Unused numbers stay null and a repeated number keeps the later text. Example: numbers 1
		// and 4 give length 5 with slots 0, 2 and 3 null.
		commentaryList=new NumberedString[max+1];
		for (int i=0;i<=max;i++) commentaryList[i]=null;
		
		// PUT EACH COMMENTARY AT ITS NUMBER
		for (int i=0;i<commentaries.size();i++) {
			NumberedString numString=(NumberedString) commentaries.elementAt(i);
			commentaryList[numString.num]=numString;
		}
	}
	
	/**
	 * Find the start of the next commentary in the string.
	 * NOTE if no remaining commentary, return full length of string.
	 */
	private int findNextCommentaryIndex(String s) {
		for (int i=0;i<s.length();i++)
			if (startsWithCommentary(s,i)) return i+1;
		return s.length();
	}
	
	
	/**
	 * Test a char for being a digit or a sign. 
	 * @param c  Char to test.
	 * @return  true if digit OR sign, false otherwise.
	 */
	private boolean isDigitOrSign(char c) {
		if (c=='+' || c=='-') return true;
		return Character.isDigit(c);
	}

	/**
	 * See if n points to the start of a format for a number followed by :, with 
	 * 		all preceeding by a \n
	 * @param s   String to load.
	 * @param n   Index to start search.
	 * @return  true if a commentary number follows immediately, else false.
	 */
	private boolean startsWithCommentary(String s,int n) {
		// first find "\n"
		int i=n;
		// A header only counts after a newline, so a colon in the middle of a line never starts a
		// new entry.
		if (s.charAt(i)!='\n') return false;
		
		// then go past digits
		i++;	// go past "\n"
		while (i<s.length() && isDigitOrSign(s.charAt(i))) i++;
		// Digits or signs running to the end of the text with no colon are not a header.
		if (i>=s.length()) return false;
		
		// find ":" after digits
		if (s.charAt(i)==':') return true;
		return false;
	}
    
	/**
	 * Called by object initialization to allow forcing of open.
	 */
	public void forceOpen(JavaSimulationObject jso) {
		// Applied to the main class in the constructor. Every descriptor is offered to the object,
		// which decides whether it matches.
		for (int i=0;i<forceOpenList.size();i++)
			jso.forceOpen((MethodDescriptor) forceOpenList.elementAt(i));
	}

    
    /**
     * Adds a method to the force open list.
     * @param s  The class and method name like 'Static count int' ie (className) SPACE (methodName) [SPACE (upper bound)]
     */
    
    private void forceOpen(String s) {
		// Example: "Static count(int) 3" gives class Static, method count, signature "(int)" and
		// count 3. The signature must touch the method name, since tokens split on whitespace.
		StringTokenizer stk=new StringTokenizer(s);
		String methodName;
        String signitureString=null;
		int count=-1;

		if (stk.countTokens()<2) {
			Utility.displayMessage(0,"forceopen requires at least 2 parameters");
			return;
		}
		String className=stk.nextToken();
		methodName=stk.nextToken();
        
        // check for a signature and fix if so
        int ind=methodName.indexOf("(");
        if (ind!=-1) {
            signitureString=methodName.substring(ind);
            methodName=methodName.substring(0,ind);
        }
		// A non-numeric third token is ignored and the count stays -1.
		if (stk.hasMoreTokens()) {
			try {
				count=Integer.parseInt(stk.nextToken());
			}
			catch (NumberFormatException e) {}
		}
		forceOpenList.add(new MethodDescriptor(className,methodName,signitureString,count));
    }

	
    /** 
     * Handles one new user class.
     * @param s  The file name of the class.
     */
	private void addClassString(String s) {
		String classString;
		classString=readEntireFile(programDirectory+s);
		if (classString!=null) classStringList.addElement(classString);

		else {
			// The built-in default class is used only when the missing file has the default class
			// name. Any other missing file is reported and skipped.
			if (s.equals(JSDefault.defaultClassName))
				classStringList.addElement(JSDefault.defaultClassString);
			else
				Utility.displayMessage(0,"Failed to read class from file "+s);
		}
	}
	
	/** 
	 * Fix directory String.  Append last file separator character if not
	 *	 already there.
	 * @param s  The String to handle.
	 * @return   s + file separator if no file separator present, else s
	 */

	private String fixDirectory(String s) {
		// Null or empty gives "", meaning the log goes in the current directory. Example: "logs"
		// becomes "logs" plus the platform separator.
		if (s==null || s.length()==0) return "";
		char lastChar=s.charAt(s.length()-1);
		if (lastChar==File.separatorChar || lastChar=='/' || lastChar=='\\')
			return s;
		else
			return s + File.separatorChar;
	}


	/**
	 * Allow dynamic changing of colors
	 */
	public void refresh() {
		setBackground(hm.getColor(COLOR_NUMBER_BUTTON_BORDER));
		buttonPanel.setBackground(hm.getColor(COLOR_NUMBER_BUTTON_BORDER));
		topMenuQuitButton.setBackground(hm.getColor(COLOR_NUMBER_QUIT));
		fileMenuPopup.setBackground(hm.getColor(COLOR_NUMBER_FILE));
		runOptionsMenuPopup.setBackground(hm.getColor(COLOR_NUMBER_RUN_OPTIONS));
		displayMenuPopup.setBackground(hm.getColor(COLOR_NUMBER_DISPLAY_OPTIONS));
		showMenuPopup.setBackground(hm.getColor(COLOR_NUMBER_SHOW));
		debugMenuPopup.setBackground(hm.getColor(COLOR_NUMBER_DEBUG));
		speedControl.setBackground(hm.getColor(COLOR_NUMBER_RUN_OPTIONS));	// speed control uses same color
		stepButton.refresh();
		stepOverButton.refresh();
		stepBackButton.refresh();
		stepForwardButton.refresh();
		runButton.refresh();
		startMainButton.refresh();
		jsCanvas.refresh();		// must do this after changing background
		jsCanvas.repaint();
	}


	/** 
	 * Quit method in a Java Simulator
	 */
	public void quit() {
		setVisible(false);
		Utility.setAllInvisible();
		
		// return to back URL if applet, quit program if application
		AppletContext app=UtilityIO.getAppletContext();
		// In an applet the page goes to backURL when set; without one the windows are only hidden.
		// A standalone application exits.
		if (app!=null) {
			if (backURL!=null)
				app.showDocument(backURL);
		}
		else if (UtilityIO.getAppletContext()==null) {
			System.exit(0);
		}
	}


    /**
     * Save an image in an HTML file with the image.
     */
    private void logImage() {
        Logger logger=slb.getLogger();
        jsCanvas.fillImage();
        Image im=jsCanvas.getImage();
        // The save runs on its own thread. saveImageFinished puts the label and color back when it
        // ends.
        logImageButton.setBackground(COLOR_NUMBER_LOG);
        Thread lt=new ImageLoggerThread(im,logger,this);
        lt.start();
    }

    public void saveImageFinished(boolean f) {
        // Put button back to original color when done
        logImageButton.setBackground(COLOR_NUMBER_LOG);
        logImageButton.setLabel("Log Image");
        jsCanvas.fillImage();
    }


	/**
	 * Do nothing, use polling.
	 * @param str  String to put into log file.
	 */
	public void lBCallBack(int type,String str) {}

    /**
     * Does nothing.
     * @param   str string to display
     */
	public void postLine(String str) {} 
    
    /**
     * Does nothing.
     * @param   str string to  display
     */
	public void postNoLine(String str) {}

	/**
	 * Takes care of many of the buttons on this frame.
	 * @param jb  Button.
	 */
	public void jeliButtonPushed(JeliButton jb) {
		if (jb==null) return;
		
		if (jb==topMenuQuitButton) quit();
        else if (jb==logImageButton) {
            logImage();
        }
		else if (jb==startMainButton) {
			startMain();
		}
		else if (jb==stepButton) {
			runner.executeOneStep();
		}
		else if (jb==stepOverButton) {
			handleStepOverButton();
		}
		else if (jb==runButton) {
			handleRunButton();
		}
		else if (jb==runFastButton) {
			handleRunFastButton();
		}
		else if (jb==runSlowButton) {
			handleRunSlowButton();
		}
		else if (jb==stepBackButton) {
			// Step numbering never goes below 1, the value startMain starts from, matching the
			// file commentary index.
			jsController.popStateNew();
			if (currentStep>1) currentStep--;
			resetCommentary();
		}
        else if (jb==standardPositionsButton) setStandardPositions();
        else if (jb==resizeToFitButton) jsCanvas.resizeToFit();
		
        // With auto popup off, a push opens the menu instead. For buttons that are not menu
        // buttons the loop in jeliButtonEntered matches nothing.
        if (!autoMenuPopup) jeliButtonEntered(jb);

	}
    
    /**
     * Set the standard positions for the objects.
     */
    private void setStandardPositions() {
        for (int i=0;i<allDisplayedObjects.size();i++) {
            ((JeliDraggable) allDisplayedObjects.elementAt(i)).setUseStandardPosition(true);
        }
        jsCanvas.repaint();
    }
	
	/**
	 * Handles integer returned from the display menu popup (the font size)
	 * @param jb     Button.
	 * @param value  The value retrieved from the button.
	 */
	public void jeliButtonGotInteger(JeliButton jb,int value) {
		jb.getInfo();

		if (jb==fontSizeButton&&value>0) {
		    fontSize=value;
			setFontSize(value);
			jsCanvas.repaint();
			displayMenuPopup.hideit();
		}
	}
	
	/**
	 * Sets the text font size.
	 * @param value  Font size to set to.
	 */
	public void setFontSize(int value) {
		Font f=new Font("Dialog",0,value);
		fontSize=value;
		// might not be an object yet, so test before using
		if (jsCanvas!=null) jsCanvas.useFont(f);
	}
	
	/**
	 * Handles "Step Over" button by setting a breakpoint after the current line
	 * 		and then calling the run button.
	 */
	private void handleStepOverButton() {
		if (pc==null) return;
		JSBreakpoint bp;
		if (pc.block==null) return;
				
		// The breakpoint goes on the line after the current one in the same block. When there is
		// none, the current line is the last in its block.
		bp=pc.block.makeBreakpoint(pc.getOffset()+1);
		
		if (bp==null) {
			// at top level or last in method
			if (callStack.size()==0) {					// top level, just step into
				runner.executeOneStep();
				return;
			}
			else {										// step to the end of method
				// The caller's saved counter already points where execution resumes, so the
				// breakpoint is placed at that offset.
				ProgramCounter pc1=(ProgramCounter) callStack.elementAt(callStack.size()-1);
				bp=pc1.block.makeBreakpoint(pc1.getOffset());
				if (bp==null) return;	// no place to break
			}
		}
		
		jsController.addBreakpoint(bp);
		// Step Over always runs at fast speed until checkBreakpoint finds and removes this
		// breakpoint.
		handleRunFastButton();
	}
	
	/**
	 * Handles the Run Fast button.
	 */
	private void handleRunFastButton() {
		runner.setRunDelay(jsController.getRunFastDelay());
		speedControl.setRunDelay(jsController.getRunFastDelay());
		runningFastFlag=true;
		setRunning();
	}
	
	/**
	 * Handles the Run Slow button
	 */
	private void handleRunSlowButton() {
		runner.setRunDelay(jsController.getRunSlowDelay());		// RUN SLOW
		speedControl.setRunDelay(jsController.getRunSlowDelay());
		runningFastFlag=false;
		setRunning();
	}
	
	/**
	 * Set the fast run delay without starting a run.
	 */
	private void setRunSpeedFast() {
		runner.setRunDelay(jsController.getRunFastDelay());
		speedControl.setRunDelay(jsController.getRunFastDelay());
	}
	
	/**
	 * Set the slow run delay without starting a run.
	 */
	private void setRunSpeedSlow() {
		runner.setRunDelay(jsController.getRunSlowDelay());		// RUN SLOW
		speedControl.setRunDelay(jsController.getRunSlowDelay());
	}
	
	/**
	 * Function to turn on running, change the run button to the Stop button,
	 * 		disable the step buttons and wake up the running thread.
	 */
	private void setRunning() {
		jsController.setRunningState(true);
		runButton.setBackground(COLOR_NUMBER_STOP);
		runButton.setLabel(RUN_LABEL_STOP);
		useRunButton();
		disableStepButtons();
		runner.wakeup();
	}
	
	/**
	 * Handles the run button by choosing the fast or slow run based on the current runFast flag
	 * 		except when the button's label is Stop, when it forces a stop.
	 */
	private void handleRunButton() {
		// The run button's label doubles as the running state. Any label other than Run means a
		// run is active and this push stops it.
		if (!runButton.getLabel().equals(RUN_LABEL_RUN)) {			// STOP
			forceRunStop();
			
			return;
		}
		if (runFastFlag) {
			handleRunFastButton();		// RUN FAST
		}
		else {
			handleRunSlowButton();		// RUN SLOW
		}
	}
		
	/**
	 * Forces stop by setting States and run speed
	 */
	private void forceRunStop() {
		// Restores the delay saved before a run that changed speed, so the next run starts at the
		// normal delay.
		if (runSpeedChanged) {
			setRunDelay(runDelaySaved);
            speedControl.setRunDelay(runDelaySaved);
			runSpeedChanged=false;
		}
		runner.emptyQueue();
		runningFastFlag=false;
		jsController.setRunningState(false);
		runButton.setBackground(COLOR_NUMBER_RUN);
		runButton.setLabel(RUN_LABEL_RUN);
		// Runs before the buttons are re-enabled. The label is already Run, so
		// setRunButtonsFromBreakpoints is no longer blocked and can pick the single Run button or
		// the Fast/Slow pair.
		jsController.setRunButtonsFromBreakpoints();
		currentlyRunningFastFlag=false;
		enableRunButtons();
	}
	
	/**
	 * Called when a button is entered or pushed; shows the popup of a top menu button
	 * 		and hides the other popups.
	 * @param jb The menu button.
	 */
	public void jeliButtonEntered(JeliButton jb)	 {
        for (int i=0;i<topMenuList.length;i++) {
            if (jb==topMenuList[i]) {
				// Popups that have been dragged away stay open. Only unmoved ones are closed when
				// another menu opens.
				hideOtherMenuPopups(i);
                if (topMenuPopups[i]!=null && !topMenuPopups[i].isVisible()) {
                    topMenuPopups[i].showit();
                    visibleTopPopup=i;
                    // The position is recorded at show time. popupPositionUnchanged compares
                    // against it to tell whether the user moved the popup.
                    initialPopupPositions[i]=findPosition(topMenuPopups[i]);
                    setTick(0);                     // reset ticker
                }
            } 
        }
	}
    
    /** 
     * Set tick count to n and possibly cancel display of tick count if n is 0.
     * @param n   Where to set tick to.
     */
    
    public void setTick(int n) {
        if (n==0) infoLabel.setLabel2(null);
        tick=n;
    }
    
    /**
     * Called from tick thread to update display of tick count and close the menu
     * 		when the tick count reaches 0.
     * @param ticker  Tick thread.
     */
    public void notifyMe(Object ticker) {
        // A tick of 0 means no countdown. Showing a popup sets it to 0, so a popup only auto-hides
        // after a positive count is set with setTick.
        if (tick==0) return;                    // no countdowns when it is 0
        tick--;                                 // dec tick count
        if (tick>0) infoLabel.setLabel2(""+tick);                 // show button count
        else {
            infoLabel.setLabel2(null);    
            if (visibleTopPopup>=0 && topMenuPopups[visibleTopPopup]!=null) {
                // A popup the user has dragged is left open. Only one still at the position
                // recorded when it was shown is hidden.
                if (popupPositionUnchanged(visibleTopPopup)) 
					topMenuPopups[visibleTopPopup].hideit();
            }
        }
    }
	
	/**
	 * Find the position of a popup, based on whether it comes from
	 * 		a button popup or a component.
	 * @param obj  Object to find position for
	 * @return   The point for the location of the popup.
	 */
	private Point findPosition(Object obj) {
		if (obj instanceof GetButtonPopup) {
			// GetButtonPopup positions come from its top component; other components use their own
			// absolute position. Anything else gets the shared default point (0,0).
			return Utility.getAbsolutePosition(((GetButtonPopup) obj).getTopComponent());
		}
		if (obj instanceof Component) {
			return Utility.getAbsolutePosition((Component) obj);
		}
		return defaultPopupPosition;
	}
	
	/** 
     * Find if popup at index i has moved since being shown.
     * @param i  Index of popup in menu list.
	 * @return  true if position remain the same
     */
    private boolean popupPositionUnchanged(int i) {
		Point p=findPosition(topMenuPopups[i]);
		Point p1=initialPopupPositions[i];
		return (p.x==p1.x && p.y==p1.y);
    }
    
    /**
     *  Hide all unmoved menu popups except for index n.
     * @param n  Popup to leave alone.
     */
    
    private void hideOtherMenuPopups(int n) {
        for (int i=0;i<topMenuList.length;i++) {
            if (i!=n && topMenuPopups[i]!=null) {
				if (popupPositionUnchanged(i)) topMenuPopups[i].hideit();
            }
        }
    }

	/**
	 * Handle events when a button is exited.
	 * @param jb  Button.
	 */
	public void jeliButtonExited(JeliButton jb) {}
	
	public void buttonPopupFound(String name,int id,
			int ind,String label) {
		if (id==TOP_MENU_DEBUG_ID) handleTopMenuDebug(ind,label);
		else if (id==TOP_MENU_SHOW_ID) handleTopMenuShow(ind,label);
		else if (id==TOP_MENU_RUN_OPTIONS_ID) handleTopMenuRunOptions(ind,label);
		else if (id==TOP_MENU_DISPLAY_OPTIONS_ID) handleTopMenuDisplayOptions(ind,label);
		else if (id==TOP_MENU_FILE_ID) {
			handleTopMenuFile(ind,label);
		}
	}
	
	/**
	 * Handles a selection from the File menu.
	 * @param ind    Index of the selected button.
	 * @param label  Label of the selected button.
	 */
	private void handleTopMenuFile(int ind,String label) {
		if (label.equals("Quit")) quit();	
	}
	
	/**
	 * Handles a selection from the Display Options menu.
	 * @param ind    Index of the selected button.
	 * @param label  Label of the selected button.
	 */
	private void handleTopMenuDisplayOptions(int ind,String label) {
		if (label.equals("Standard Positions")) setStandardPositions();
		else if (label.equals("Resize to Fit")) jsCanvas.resizeToFit();
		else if (label.startsWith("Animate Expand")) {
			animateExpand=!animateExpand;
			setDisplayButtonLabels();
		}
        else if (label.startsWith("Animate")) {
            animation=!animation;
			// Turning animation off also aborts a movement already in progress.
			if (!animation) runner.setAbortAnimate();
            setDisplayButtonLabels();
        }
		else if (label.startsWith("Auto Expand")) {
			jsController.toggleAutoExpandSubblocks();
			setDisplayButtonLabels();
        }
		else if (label.startsWith(COMMENTARY_LABEL)) toggleExternalCommentary();
        else if (label.startsWith(OUTPUT_LABEL)) toggleExternalOutput();
	}
    
    /**
     * Set the animation time based on the fast flag.
     */
    private void setAnimateSpeed() {
        // speedControl is null while configuration is read. Only the flag and labels change then,
        // and the constructor calls this again once it exists.
        if (speedControl!=null) {
            if (animateFastFlag) speedControl.setAnimateTimeFast();
            else speedControl.setAnimateTimeSlow();
        }
        setSpeedLabels();
    }
    
    /**
     * Set the expand time based on the fast flag.
     */
    private void setExpandSpeed() {
        if (speedControl!=null) {
            if (expandFastFlag) speedControl.setExpandSpeedFast();
            else speedControl.setExpandSpeedSlow();
        }
        setSpeedLabels();
    }

	/**
	 * Handles a selection from the Run Options menu.
	 * @param ind    Index of the selected button.
	 * @param label  Label of the selected button.
	 */
	private void handleTopMenuRunOptions(int ind,String label) {
        if (label.startsWith(RUN_SPEED_LABEL)){
            runFastFlag=!runFastFlag;
			setSpeedLabels();
        }
        if (label.startsWith(ANIMATE_SPEED_LABEL)) {
            animateFastFlag=!animateFastFlag;
            if (animateFastFlag) speedControl.setAnimateTimeFast();
            else speedControl.setAnimateTimeSlow();
			setSpeedLabels();
        }
        if (label.startsWith(EXPAND_SPEED_LABEL)) {
            expandFastFlag=!expandFastFlag;
            if (expandFastFlag) speedControl.setExpandSpeedFast();
            else speedControl.setExpandSpeedSlow();
			setSpeedLabels();
        }
		
		
        else if (label.equals("Show Speed Control")) speedControl.showit();

	}
	
	/**
	 * Handles a selection from the Show menu.
	 * @param ind    Index of the selected button.
	 * @param label  Label of the selected button.
	 */
	private void handleTopMenuShow(int ind,String label) {
		if (label.equals("Show Messages")) {
			messages.setLocation(getBounds().width+10,outputFrame.getBounds().height);
			messages.setVisible(true);
		}
		else if (label.startsWith("Show Output")) {
			// When output is external this shows the frame. When internal it toggles the draggable
			// message, whose state is shown in the label.
			if (externalOutput) showOutputFrame();
			else {
                jsController.toggleShowOutput();
                setShowButtonLabels();
            }
		}
		else if (label.startsWith("Show Commentary")) {
			if (externalCommentary) showCommentaryFrame();
			else {
                jsController.toggleShowCommentary();
                setShowButtonLabels();
            }
		}
		else if (label.startsWith("Show Trace")) {
			showTraceFrame();
		}
	}
	
	/**
	 * Display frame showing trace.
	 */
	private void showTraceFrame(){
		// dont show if already shown
		if (traceFrame.isVisible()) return;
		
		int y;
		if (outputFrame.isVisible()) y=outputFrame.getBounds().height;
		else y=getBounds().y;
		
		traceFrame.setLocation(getBounds().x+getBounds().width+1,y);
		traceFrame.setVisible(true);
	}
	
	/**
	 * Display frame showing output.
	 */
	private void showOutputFrame(){
		outputFrame.setLocation(getBounds().width+1,0); 
		outputFrame.setVisible(true);
	}
	
	/**
	 * Display frame showing commentary.
	 */
	private void showCommentaryFrame(){
		commentaryFrame.setLocation(getBounds().width+1,outputFrame.getBounds().height+0); 
		commentaryFrame.setVisible(true);
	}

	/**
	 * Handles a selection from the Debug menu.
	 * @param ind    Index of the selected button.
	 * @param label  Label of the selected button.
	 */
	private void handleTopMenuDebug(int ind,String label) {
		if (label.equals("Show PC")) showPC();
		else if (label.equals("Toggle Display Locks")) jsController.setShowLocks(!jsController.getShowLocks());
		else if (label.equals("Toggle Display PC")) showPc=!showPc;
		else if (label.equals("Toggle Display Blocks")) jsController.toggleShowBlocks();
		else if (label.equals("Toggle Display Objects")) jsController.toggleShowObjects();
		else if (label.equals("Toggle Display Serial Numbers")) jsController.toggleShowSerialNumbers();
		else if (label.equals("Toggle Display Code Type")) jsController.toggleShowCodeType();
		else if (label.equals("Show Blocks")) showAllBlocks();
		else if (label.equals("Show Classes")) jsController.showClasses();
		else if (label.equals("Display Variables")) jsController.showVariables();
		else if (label.equals("Hide Debug")) hideDebug();
		else if (label.equals("Set Ref Bits")) {
			setReferenceBits();
		}
		else if (label.equals("Show Backup Stack")) {
			showBackupStack();
		}
		else if (label.equals("Show Variables")) {
			showVariables();
		}
		else if (label.equals("Show Codes")) {
			showCodes();
		}
		else if (label.equals("Show Objects")) {
			showObjects();
		}
		else if (label.equals("Show Static Classes")) {
			jsController.showStaticVariablesClasses();
		}
		else if (label.equals("Show All Messages")) {
			messages.setDebugFound(0);
		}
		else if (label.equals("Show Force Open List")) {
			showForceOpenList();
		}
		else if (label.equals("Show Commentaries")) {
			showCommentaries();		// testing to see if commentaries read properly
		}
		else if (label.equals("Show Defaults")) {
			showDefaults();
		}
		else if (label.equals("Toggle External Output")) {
			toggleExternalOutput();
		}
		else if (label.equals("Toggle External Commentary")) {
			toggleExternalCommentary();
		}
		else if (label.equals("Save Trace")) {
			saveTraceInFile();
		}
		else if (label.equals("Show Trace")) {
			showTraceFrame();
		}
		else if (label.equals("Show Run Queue")) {
			runner.showQueue();
		}
		else if (label.equals("Show Configuration")) {
			Utility.displayMessage(JSController.MT_CONFIG,"Configuration source: "+configSource+"\n"
					+usedConfigString);
			Utility.displayMessage(JSController.MT_CONFIG,"Configuration source: "+configSource+"\n"
				+usedConfigString+"\n");
		}
		else if (label.equals("Show Program")) {
			Utility.displayMessage(JSController.MT_CONFIG,"Program source: "+programSource+"\n"
				+usedProgramString+"\n");
		}
		
	}
	
	/**
	 * Saves output of trace.
	 */
	private void saveTraceInFile() {
		String s=traceFrame.getText();						// first, get the text
		UtilityIO.saveInFile(programDirectory+"trace.txt",s);		// save it
	}
	
	/**
	 * Toggles the external flag.
	 */
	private void toggleExternalOutput() {
		externalOutput=!externalOutput;
		if (!externalOutput) {
			outputFrame.setVisible(false);
		}
		setShowButtonLabels();
        setExternalLabels();
	}
	
	/**
	 * Toggles the external flag.<br>
	 * Also may need to change the commentary object and
	 * 		hide commentaryFrame
	 */
	private void toggleExternalCommentary() {
		externalCommentary=!externalCommentary;
		if (!externalCommentary) {
			commentaryFrame.setVisible(false);
		}
		
		makeCommentary();			// create new commentary object
		commentary.clearCommentary();
		setShowButtonLabels();
        setExternalLabels();
	}
	
	/**
	 * Show all commentaries in the commentaryList.
	 */
	private void showCommentaries() {
		System.out.println("Current step is "+currentStep);
		if (commentaryList==null) {
			System.out.println("No commentaries");
			return;
		}
		System.out.println("Commentary List:");
		for (int i=0;i<commentaryList.length;i++)
			if (commentaryList[i]!=null) {
				String positionString;
				if (commentaryList[i].before) positionString="-";
				else if (commentaryList[i].after) positionString="+";
				else positionString="";
				System.out.println("   "+i+":"+positionString);
				System.out.println(commentaryList[i].str);
			}
	}
	
	/**
	 * Show all entries in the force open list.
	 */
	private void showForceOpenList() {
		System.out.println("Force Open List:");
		for (int i=0;i<forceOpenList.size();i++)
			System.out.println("   "+i+": "+forceOpenList.elementAt(i));
	}
	
	
	/**
	 * Print out the list of all variables.
	 */
	private void showVariables() {
		System.out.println("Number of variables is "+allVariables.size());
		for (int i=0;i<allVariables.size();i++) {
			JavaSimulationVariable var=(JavaSimulationVariable) allVariables.elementAt(i);
			System.out.println("  "+var.getSerialNumber()+": "+
				var.getName()+
				" in "+var.getParentSerialNumber()+" static: "+var.staticallyDefined());
		}
	}
	
	/**
	 * Print out the list of all codes.
	 */
	private void showCodes() {
		System.out.println("Number of codes is "+allCodes.size());
		for (int i=0;i<allCodes.size();i++) {
			JavaSimulationCode thisCode=(JavaSimulationCode) allCodes.elementAt(i);
			System.out.println(thisCode.getSerialNumber()+": "+
					thisCode.shortDescriptor()
					+" static: "+thisCode.staticallyDefined());
		}
	}

	/**
	 * Print out the list of all JavaSimulationBlock objects.
	 */
	public void showAllBlocks() {
		System.out.println("Number of blocks is "+allBlocks.size());
		for (int i=0;i<allBlocks.size();i++) {
			JavaSimulationBlock thisBlock=(JavaSimulationBlock) allBlocks.elementAt(i);
			System.out.println("  "+thisBlock.getSerialNumber()+": "+
				thisBlock.getName()+" object "+
				thisBlock.getObject().getSerialNumber()+" static "+thisBlock.staticallyDefined());
		}
	}
	
	/**
	 * Print out the list of all objects.
	 */
	public void showObjects() {
		System.out.println("Number of objects is "+allObjects.size());
		for (int i=0;i<allObjects.size();i++) {
			JavaSimulationObject obj=(JavaSimulationObject) allObjects.elementAt(i);
			System.out.println("  "+obj.getSerialNumber()+": "+
					obj.getName()+
					" static: "+obj.staticallyDefined());
		}
	}
	
	/**
	 * Print out the default configuration, program and class.
	 */
	private void showDefaults() {
		System.out.println("Default Configuration:\n"+JSDefault.defaultConfiguration);
		System.out.println("Default Program:\n"+JSDefault.defaultProgramString);
		System.out.println("Default Class:\n"+JSDefault.defaultClassString);
	}
	
	/**
	 * Show the backup stack, using jsController.showBackupStack
	 */
	private void showBackupStack() {
		jsController.showBackupStack();
	}
	
	/**
	 * Sets the reference variables for all JavaSimulationObject objects on allObjects.
	 */
	public void setReferenceBits() {
		// Breadth-first marking: the vector is used as a queue by taking from index 0. Roots are
		// every variables-only object and the main class; setReferenceBits on each object adds
		// what it references.
		Vector stack=new Vector();
		JavaSimulationObject object;

		// all variable-only objects are treated as referenced
		for (int i=0;i<allObjects.size();i++) {
			object=(JavaSimulationObject) allObjects.elementAt(i);
			object.setReferenced(object.getVariablesOnly());
			if (object.getVariablesOnly()) stack.addElement(object);
		}		

		
		// Without a main class the flags are only reset, so all objects except variables-only ones
		// end up unreferenced.
		if (mainClass==null) return;
		mainClass.setReferenced(true);
		stack.addElement(mainClass);

		while (stack.size()>0) {
			object=(JavaSimulationObject) stack.elementAt(0);
			stack.remove(0);
			object.setReferenceBits(stack);
		}
	}
	
	/**
	 * Hides debug button and removes all callbacks from it.
	 */
	private void hideDebug() {

		debugButton.setLabel(" ");
		debugButton.setReverseType(0);
		// The debug menu stays blank and ignores the mouse until setDebugFound is called with
		// DEBUG_ID.
		debugButton.setDebugString("debug",DEBUG_ID,this);
		debugButton.setEnterCallback(null);
		debugButton.setNoMouse(true);
	}
	
	/**
	 * Display the program counter in the messages.
	 */
	private void showPC() {
		if (pc==null) {
			Utility.displayMessage(JSController.MT_INFO,"pc is null");
			return;
		}
		if (pc.object==null) {
			Utility.displayMessage(JSController.MT_INFO,"pc object is null");
			return;
		}
		Utility.displayMessage(JSController.MT_INFO,"Program Counter Follows:");
		Utility.displayMessage(JSController.MT_INFO,"  Object = "+pc.object.getName());
		Utility.displayMessage(JSController.MT_INFO,"  Block is "+pc.block.getName());
		Utility.displayMessage(JSController.MT_INFO,"  Offset is "+pc.getOffset());
	}
	
	/**
	 * Add the start of main to the trace.
	 */
	private void traceStartMain() {
		// Trace lines read step.block serial.substep, for example "1.3.0: Start".
		traceFrame.append(currentStep+"."+pc.block.getSerialNumber()+".0: Start");
	}
	
	/**
	 * Add the line at the given program counter to the trace.
	 * @param pc  Program counter of the line.
	 */
	private void traceCurrentLine(ProgramCounter pc) {
		JavaSimulationCode code=pc.getCode();
		String descriptor;
		if (code==null) descriptor=pc.block.getEndString();
		else descriptor=code.getDisplayString();
		if (descriptor==null) descriptor="unknown";
		// A null code means the counter is on a closing brace, so the block's end string is shown
		// instead.
		traceFrame.append(currentStep+"."+pc.block.getSerialNumber()+"."+
			pc.substep+": "+descriptor);
	}
	
	/**
	 * Execute one step of the program at the program counter.
	 */
	public void executeOneStep() {
		if (pc==null) {
			Utility.displayMessage(JSController.MT_INFO,"pc is null");
			commentary.setCommentaryNull();
			forceRunStop();
			return;
		}
		if (pc.block==null) {
			Utility.displayMessage(JSController.MT_INFO,"No active block");
			commentary.setCommentaryNull();
			forceRunStop();
			return;
		}
		// Counting before the trace and the state push keeps the trace line, the saved state and
		// the file commentary on the same step number.
		currentStep++;
		traceCurrentLine(pc);
		// The state is saved before anything runs, so Step Back restores the program exactly as it
		// was before this step.
		jsController.pushCurrentStateNew();
		Utility.displayMessage(JSController.MT_DISPLAY,"Setting source and dest points null in executeOneStep");
		if (pc.block.isStartBlock(pc.getOffset())) {
			executeOneStepStartBlock();
		}
		else if (pc.block.isEndBlock(pc.getOffset())) {
			executeOneStepEndBlock();
		}
		else {
			// The incOffset that follows always runs. Code that moves the pc inside executeNext
			// (executeCall, finishExecuteReturn) offsets for it by setting -1 or decrementing.
			pc.block.executeNext(this,pc);
			pc.incOffset();
		}
		// pc.block is null once the program has fallen off the end of main. Commentary and arrows
		// are skipped then.
		if (pc.block!=null) {
			setCommentary(pc);
			setArrows(pc);
		}
		setReferenceBits();
		jsCanvas.waitForImageFilled();
	}
	
	/**
	 * Enter a new block, saving the current program counter on the call stack.
	 */
	private void executeOneStepStartBlock() {
		pc.substep=0;
		// The saved counter points to the line after the opening brace, so leaving the block
		// resumes there. A methodReturn of -1 marks a plain nested block rather than a method
		// call, and onCallStack never matches it against an offset of 0 or more.
		ProgramCounter oldPc=pc.duplicate();
		oldPc.incOffset();
		oldPc.methodReturn=-1;
		callStack.addElement(oldPc);
		pc.block=pc.block.getNewBlock(pc.getOffset());
		Utility.displayMessage(JSController.MT_SET_ACTIVE,"setActive called by executeOneStepStartBlock");
		pc.block.setActive(true);
		pc.setOffset(0);
		commentary.setStartBlock(pc);
		setCommentaryCurrentStep();
	}
	
	/**
	 * Leave the current block, restoring the program counter from the call stack.
	 */
	private void executeOneStepEndBlock() {
		waitForSizeChange();
		ProgramCounter pcOld=pc;
		// An empty call stack at a closing brace means main has finished. The run is stopped and
		// the block is cleared so checkDone reports completion.
		if (callStack.size()==0) {
			Utility.displayMessage(JSController.MT_INFO,"Fell off end");
			pc.block=null;
			forceRunStop();
			setStepBackButtons();
			commentary.setCommentaryNull();
			return;
		}
		Utility.displayMessage(JSController.MT_DISPLAY,"Got end brace, fixing PC");
		pc=(ProgramCounter) callStack.elementAt(callStack.size()-1);
		callStack.remove(callStack.size()-1);
		// A counter that resumes at substep above 0 holding a created object is coming back from a
		// constructor body. The new object is animated into the statement's value box.
		if (pc.substep>0 && pc.createdObject!=null) {
			animate(pc.createdObject);
			pc.block.getCode(pc.getOffset()).setBoxValue(pc.createdObject);
		}
		commentary.setEndBlock(pc);
		setCommentaryCurrentStep();
		// The old block is deactivated only after pc has switched to the caller, so the canvas
		// never has no active block mid-step.
		pcOld.block.setActive(false);
	}
	
	/**
	 * Redisplay the commentary for the current program counter.
	 */
	private void resetCommentary() {
		if (pc==null) return;
		if (pc.block==null) return;
		if (pc.block.isStartBlock(pc.getOffset())) {
			commentary.setStartBlock(pc);
			setCommentaryCurrentStep();
		}
		else if (pc.block.isEndBlock(pc.getOffset())) {
			commentary.setEndBlock(pc);
			setCommentaryCurrentStep();
		}
		else setCommentary(pc);
	}
	
	/**
	 * Set the commentary for the code at the given program counter.
	 * @param pc  Program counter of the code.
	 */
	private void setCommentary(ProgramCounter pc) {
		// At substep 0 an assignment first fixes the code's type and turns on its value box before
		// the commentary describes it.
		if (pc.block.isAssign(pc.getOffset()) && pc.substep==0) {
			pc.block.getCode(pc.getOffset()).fixType(pc.block);
			pc.block.getCode(pc.getOffset()).setUseBox(true);
			commentary.setStartAssignment(pc);
		}
		else if (pc.block.isReturn(pc.getOffset())) {
			commentary.setStartReturn(pc);
		}
		else {
			commentary.setCommentary(pc);
		}
		setCommentaryCurrentStep();
	}
	
	/**
	 * Show the commentary from the commentary file for the current step, if any.
	 */
	private void setCommentaryCurrentStep() {
		if (commentaryList==null) return;
		// Only steps with a slot in the file's list are looked up. Later steps keep the generated
		// commentary.
		if (currentStep<commentaryList.length)
			commentary.setCommentary(commentaryList[currentStep]);
	}
	
	/**
	 * Set the source and destination points of the arrows for the given program counter.
	 * @param pc  Program counter of the current code.
	 */
	private void setArrows(ProgramCounter pc) {
		PointPair returnPointPair=null;
		int sa=15;						// message type for arrow messages
		// Arrows are cleared first, so every early return below leaves no arrow showing.
		jsController.setSourcePoint(null);
		jsController.setDestPoint(null);
		if (pc==null) return;
		if (pc.block==null) return;
		JavaSimulationCode code=pc.getCode();
		if (code!=null)
			Utility.displayMessage(sa,"setArrows with substep "+pc.substep+
				" for instruction of type "+pc.getCode().detailedDescriptor());
		returnPointPair=jsController.getTopReturnPoints();
		if (returnPointPair==null) returnPointPair=new PointPair(null,null);
		if (pc.block.isEndBlock(pc.getOffset())) {
			// At a closing brace in main there is no caller to point to.
			if (callStack.size()==0) return;
			Utility.displayMessage(sa,"      Setting arrows to return point");
			jsController.setSourcePoint(returnPointPair.source);
			jsController.setDestPoint(returnPointPair.dest);
			return;
		}
		int substep=pc.substep;
		if (code==null) return;
		if (code.isSimpleCall() && substep>0) {
			JavaSimulationBlock method=code.getCalledMethod();
			if (method==null) {
				Utility.displayMessage(0,"getCallMethod returned null in initializing simple call");
				return;
			}
			waitForSizeChange();
			waitForRepaint();
			Utility.displayMessage(JSController.MT_PATH,"Setting source and dest from setArrows");
			jsController.setSourcePoint(code.getEndPoint());
			jsController.setDestPoint(method.getParametersEnd());
			return;
		}
		if (code.isReturnExpressionString()) {
			if (substep==0) pc.getCode().handleMethodCalls();
			pc.getCode().setUseBox(true);
			// The return arrow appears only after every method call inside the expression has been
			// handled, which is when substep equals the call count.
			if (substep==pc.getCode().getMethodCallCount()) {
				jsController.setSourcePoint(returnPointPair.source);
				jsController.setDestPoint(returnPointPair.dest);
			}
			return;
		}
		if (code.isReturnExpression()) {
			Utility.displayMessage(sa,"    must set arrows for return expression");
			if (substep==0) pc.getCode().setUseBox(true);
			else if (substep==1) {
				Utility.displayMessage(sa,"       return expression substep 1");
				jsController.setSourcePoint(returnPointPair.source);
				jsController.setDestPoint(returnPointPair.dest);
			}
			return;
		}
		if (code.isReturnValue() && pc.substep==1) {
			Utility.displayMessage(sa,"    must set arrows for return");
			jsController.setSourcePoint(returnPointPair.source);
			jsController.setDestPoint(returnPointPair.dest);
		}
		else if (code.isNew() && pc.substep==0) {
			pc.getCode().setUseBox(true);
		}
		else if (code.isNew() && pc.substep==1) {
			Utility.displayMessage(sa,"    must set arrows for new with substep "+pc.substep);
			JavaSimulationBlock method=pc.createdObject.getConstructor(pc.signiture);
			if (method==null)
				Utility.displayMessage(sa,"Failed to get called mthod from new");
			else {
				Utility.displayMessage(sa,"    called method has serial number "+method.getSerialNumber());
				waitForSizeChange();
				Utility.displayMessage(sa,"setActive called by setArrows");
				method.setActive(true);
				waitForRepaint();
				jsController.setSourcePoint(code.getEndPoint());
				jsController.setDestPoint(method.getParametersEnd());
			}
		}
		else if (code.isNew() && pc.substep==2) {
			Utility.displayMessage(sa,"    must set arrow for return of constructor to variable");
			Utility.displayMessage(sa,"    Assigned varibale is "+pc.assignedVariable.getSerialNumber());
			jsController.setSourcePoint(code.getEndPoint());
			jsController.setDestPoint(pc.assignedVariable.getBoxCenter());
		}
		else if (code.isAssignCall() && substep==1) {
			JavaSimulationBlock method=code.getCalledMethod();
			if (method==null) {
				Utility.displayMessage(0,"getCallMethod returned null in initializing simple call");
				return;
			}
			waitForSizeChange();
			waitForRepaint();
			Utility.displayMessage(JSController.MT_PATH,"Setting source and dest from setArrows");
			jsController.setSourcePoint(code.getEndPoint());
			jsController.setDestPoint(method.getParametersEnd());
		}
		else if (code.isAssignCall() && substep==2) {
			jsController.setSourcePoint(code.getEndPoint());
			jsController.setDestPoint(pc.assignedVariable.getBoxCenter());
		}
		else if (code.isAssign() && pc.substep==1) {
			Utility.displayMessage(sa,"    set arrows for assign variable is "+pc.assignedVariable.getName());
			jsController.setSourcePoint(code.getEndPoint());
			jsController.setDestPoint(pc.assignedVariable.getBoxCenter());
		}
		else Utility.displayMessage(sa,"    no arrows needed");
	}
	
	/**
	 * Finish a return statement by returning to the caller on the call stack.
	 */
	public void finishExecuteReturn() {
		pc.block.setActive(false);
		// Returning with nothing on the call stack ends the program. pc.block becomes null, which
		// checkDone and executeOneStep treat as finished.
		if (callStack.size()==0) {
			Utility.displayMessage(JSController.MT_INFO,"Fell off end after return");
			pc.block=null;
			return;
		}
		Utility.displayMessage(JSController.MT_DISPLAY,"in executeReturn in JSFrame");
		pc=(ProgramCounter) callStack.elementAt(callStack.size()-1);
		if (pc.block.isAssign(pc.getOffset())) {
			Utility.displayMessage(JSController.MT_DISPLAY,"retuned to assignment statement");
			Utility.displayMessage(JSController.MT_DISPLAY,"code end point is "+pc.block.getCode(pc.getOffset()).getEndPoint());
			pc.block.getCode(pc.getOffset()).setBoxValue(pc.assignedValue);
			Utility.displayMessage(JSController.MT_SET_ARROWS,"source end point is "+jsController.getSourcePoint());
			Utility.displayMessage(JSController.MT_SET_ARROWS,"assigned variable is "+pc.assignedVariable);
			if (pc.assignedVariable!=null) {
				Utility.displayMessage(JSController.MT_SET_ARROWS,"setting destination for variable "+pc.assignedVariable.getName());
				jsController.setDestPoint(pc.assignedVariable.getBoxCenter());
			}
		}
		else if (pc.block.isReturn(pc.getOffset())) {
			pc.block.getCode(pc.getOffset()).setBoxValue(pc.assignedValue);
		}
		waitForSizeChange();
		// The caller is popped only after its value box and arrow destination are set from its
		// stored assignedValue.
		callStack.remove(callStack.size()-1);
		// The decrement cancels the incOffset executeOneStep does after executeNext, so the caller
		// re-runs the same statement at its stored substep.
		pc.decOffset();
	}
	
	/**
	 * Finish a constructor by assigning the created object to its variable.
	 */
	public void finishExecuteConstructor() {
		animate(pc.createdObject);
		pc.assignedVariable.setValue(pc.createdObject);
		pc.substep=0;
		waitForRepaint();
	}
	
	/**
	 * Find the method called by a method call descriptor.
	 * @param block  Block containing the call.
	 * @param mcd    Descriptor of the call.
	 * @return  The called method, or null if not found.
	 */
	public JavaSimulationBlock getCalledMethod(JavaSimulationBlock block,MethodCallDescriptor mcd) {
		Utility.displayMessage(JSController.MT_CODE,"In block "+block.getName()+" must start method call: "+mcd);
		if (mcd==null) return null;
		JavaSimulationObject object;
		if (mcd.variableName!=null) {
			VariableDescriptor var=block.findVariable(mcd.variableName);
			Utility.displayMessage(JSController.MT_CODE,"  objectName is "+mcd.variableName+"  var is "+var);
			if (var==null || !var.getVariable().isObject() || var.getVariable().getObjectValue()==null) {
				// not an object variable, try a static class
				JavaSimulationObject staticClass=jsController.getStaticVariablesClass(mcd.variableName);
				if (staticClass!=null) {
					return staticClass.getMethod(mcd.methodName,mcd.getSigniture(block));
				}
				Utility.displayMessage(JSController.MT_CODE,"could not find object from variable name in startMethodCall");
				return null;
			}
			object=var.getVariable().getObjectValue();
		}
		else {
			Utility.displayMessage(JSController.MT_CODE,"  using direct object "+mcd.object.getName());
			object=mcd.object;
		}
		return object.getMethod(mcd.methodName,mcd.getSigniture(block));
	}
	
	/**
	 * Finish a method call by assigning the created object to its variable.
	 */
	public void finishMethodCall() {
		Utility.displayMessage(JSController.MT_CODE,"  In finishMethodCall");
		pc.assignedVariable.setValue(pc.createdObject);
		pc.substep=0;
	}
	
	/**
	 * Start execution of a constructor.
	 * @param object     Object being constructed.
	 * @param signiture  Signature of the constructor.
	 */
	public void executeConstructor(JavaSimulationObject object,JSSigniture[] signiture) {
		Utility.displayMessage(JSController.MT_METHOD,"Executing constructor in object "+object.getName());
		Utility.displayMessage(JSController.MT_DISPLAY,"Setting destination in executeConructor");
		jsController.setDestPoint(object.getConstructorDestination(signiture));
		Utility.displayMessage(JSController.MT_CODE,"executeCall called from executeConstructor");
		executeCall(object.getConstructor(signiture));
		jsCanvas.repaint();
	}
	
	/**
	 * Start execution of a called block, saving the caller on the call stack.
	 * @param block  Block being called.
	 */
	public void executeCall(JavaSimulationBlock block) {
		if (block==null) return;
		Utility.displayMessage(JSController.MT_CODE,"Executing executeCall");
		waitForSizeChange();
		// The caller resumes on the same statement at the next substep, so its offset is kept and
		// its substep goes up by one. Example: a call found at substep 0 returns to substep 1.
		ProgramCounter oldPc=pc.duplicate();
		oldPc.substep=pc.substep+1;
		pc.substep=0;
		// methodReturn records the statement that made the call. onCallStack uses it to highlight
		// the calling line.
		oldPc.methodReturn=oldPc.getOffset();
		callStack.addElement(oldPc);
		pc.block=block;
		Utility.displayMessage(JSController.MT_SET_ACTIVE,"setActive called by executeCall");
		pc.block.setActive(true);
		// Set to -1 so that the incOffset executeOneStep performs after executeNext lands on
		// offset 0 of the called block.
		pc.setOffset(-1);
		oldPc.block.getCode(oldPc.getOffset()).setUseBox(true);
		// Return arrow runs from the last statement of the called method back to the end of the
		// calling statement.
		oldPc.returnPoints=new PointPair(block.getLastStatementEnd(),oldPc.block.getEndPoint(oldPc.getOffset()));
	}
	
	/**
	 * Decrement the offset of the program counter.
	 */
	public void decPc() {
		pc.setOffset(pc.getOffset()-1);
	}
	
	/**
	 * Start execution of a called block whose value is not assigned.
	 * @param block  Block being called.
	 */
	public void executeCallNoAssign(JavaSimulationBlock block) {
		if (block==null) return;
		Utility.displayMessage(JSController.MT_CODE,"Executing executeCallNoAssign");
		waitForSizeChange();
		ProgramCounter oldPc=pc.duplicate();
		// Unlike executeCall, the caller resumes at the next statement because no value comes
		// back. getOffset()-1 below therefore refers to the call statement itself.
		oldPc.methodReturn=oldPc.getOffset();
		oldPc.incOffset();
		callStack.addElement(oldPc);
		pc.block=block;
		pc.setOffset(-1);
		oldPc.returnPoints=new PointPair(block.getLastStatementEnd(),oldPc.block.getEndPoint(oldPc.getOffset()-1));
	}
	
	/**
	 * Check whether the program has finished, disabling the run buttons if so.
	 * @return  true if there is no current block.
	 */
	public boolean checkDone() {
		// Finishing also disables every run and step button as a side effect.
		if (pc.block==null) disableRunButtons();
		return pc.block==null;
	}
	
	/**
	 * @return  The animation time for the current run speed.
	 */
	private long getAnimateTime() {
		// The fast time applies when the run button is set to fast or a fast run is in progress,
		// which includes Step Over.
		if (!runFastFlag && !runningFastFlag) return speedControl.getAnimateTime();
		return speedControl.getAnimateFastTime();
	}
	
	/**
	 * Animate a moving string.
	 * @param s  Description of the movement.
	 */
	public void animate(String s) {
		if (!animation) return;
		if (s!=null && s.length()!=0) {
			waitForRepaint();
			mover=Mover.makeMover(s,getAnimateTime(),jsController,jsCanvas.getCanvasGC());
			// The mover is set on the canvas before the null check, so a null mover also clears
			// any previous one from the canvas.
			jsCanvas.setMover(mover);
			if (mover==null) return;
			runner.animate(mover,jsCanvas);
			jsCanvas.setMover(null);
			return;
		}
	}
	
	/**
	 * Animate a moving object.
	 * @param object  Object to move.
	 */
	public void animate(JavaSimulationObject object) {
		if (!animation) return;
		waitForRepaint();
		mover=Mover.makeMover(object,getAnimateTime(),jsController);
		if (mover==null) return;
		jsCanvas.setMover(mover);
		runner.animate(mover,jsCanvas);
	}
	
	/**
	 * Animate a returned string along the return path.
	 * @param s  The returned string.
	 */
	public void animateReturn(String s) {
		if (!animation) return;
		waitForRepaint();
		PointPair pp=jsController.getTopReturnPoints();
		if (pp==null) return;
		JSPath path=pp.getPath(jsController);
		mover=Mover.makeReturnMover(getAnimateTime(),path,s,jsController);
		jsCanvas.setMover(mover);
		if (mover==null) return;
		runner.animate(mover,jsCanvas);
	}
	
	/**
	 * Animate a returned object along the return path.
	 * @param obj  The returned object.
	 */
	public void animateReturn(JavaSimulationObject obj) {
		if (!animation) return;
		waitForRepaint();
		PointPair pp=jsController.getTopReturnPoints();
		if (pp==null) return;
		JSPath path=pp.getPath(jsController);
		mover=Mover.makeReturnMover(getAnimateTime(),path,obj,jsController);
		jsCanvas.setMover(mover);
		if (mover==null) return;
		runner.animate(mover,jsCanvas);
	}
	
	/**
	 * @return  The expansion speed for the current run speed.
	 */
	private int getExpandPixelsPerSecond() {
		if (!runFastFlag && !runningFastFlag) return speedControl.getExpandPixelsPerSecond();
		return speedControl.getFastExpandPixelsPerSecond();
	}
	
	/**
	 * Animate the expansion of a block until it is fully displayed.
	 * @param block  Block to expand.
	 */
	private void animateExpandOnlyBlock(JavaSimulationBlock block) {
		int initialLastY=block.getLastY();
		block.setLastDisplayY(initialLastY);
		block.setExpandMode(true);
		long startTime=System.currentTimeMillis();
		block.setActive(true);
		// Polls about every 30 ms and ends only when the block reports expansion done. An
		// interrupt is ignored and the loop continues.
		while (true) {
			long currentTime=System.currentTimeMillis();
			double pps=getExpandPixelsPerSecond();
			// Pixels shown grow with elapsed time, rounded to the nearest pixel. Example: 255 ms
			// at 100 pixels per second gives 25.5 plus 0.5, so 26.
			int displayPixels=(int) (0.001*(currentTime-startTime)*pps+0.5);
			block.setLastDisplayY(initialLastY+displayPixels);
			Utility.displayMessage(JSController.MT_EXPAND_ANIMATE,"\nDisplaying "+block.getName()+" with last Y "+
				(initialLastY+displayPixels));
			waitForRepaint();
			if (block.getExpandModeDone()) {
				block.setExpandMode(false);
				waitForRepaint();
				return;
			}
			try {
				Thread.sleep(30L);
			}
			catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Animate the expansion of an object until it is fully displayed.
	 * @param object  Object to expand.
	 */
	private void animateExpandObject(JavaSimulationObject object) {
		int initialLastY=object.getLastY();
		object.setLastDisplayY(initialLastY);
		object.setExpandMode(true);
		long startTime=System.currentTimeMillis();
		object.setExpanded(true);
		while (true) {
			long currentTime=System.currentTimeMillis();
			double pps=getExpandPixelsPerSecond();
			// Same timing as animateExpandOnlyBlock, applied to the whole object.
			int displayPixels=(int) (0.001*(currentTime-startTime)*pps+0.5);
			object.setLastDisplayY(initialLastY+displayPixels);
			Utility.displayMessage(JSController.MT_EXPAND_ANIMATE,"\nDisplaying "+object.getName()+" with last Y "+
				(initialLastY+displayPixels));
			waitForRepaint();
			if (object.getExpandModeDone()) {
				object.setExpandMode(false);
				waitForRepaint();
				return;
			}
			try {
				Thread.sleep(30L);
			}
			catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Expand a block, animating the expansion if animate expand is on.
	 * @param block  Block to expand.
	 */
	public void animateExpandBlock(JavaSimulationBlock block) {
		if (!block.displayAsExpanded() && animateExpand) {
			JavaSimulationObject object=block.getObject();
			// A collapsed object is expanded first, then the block, and the object is collapsed
			// again afterwards. An already expanded object only needs the block animated.
			if (!object.getUseExpanded()) {
				animateExpandObject(object);
				animateExpandOnlyBlock(block);
				object.setExpanded(false);
				return;
			}
			animateExpandOnlyBlock(block);
			return;
		}
		// With animate expand off, or the block already expanded, it is just made active with no
		// animation.
		block.setActive(true);
	}
	
	/**
	 * Reset the simulation and start at the main method.
	 */
	private void startMain() {
		Utility.displayMessage(JSController.MT_INFO,"Starting Main");
		forceRunStop();
		while (allObjects.size()>1) allObjects.remove(allObjects.size()-1);
		while (allDisplayedObjects.size()>1 &&
			!(allDisplayedObjects.elementAt(allDisplayedObjects.size()-1) instanceof DraggableMessage))
			allDisplayedObjects.remove(allDisplayedObjects.size()-1);
		while (allVariables.size()>initVarsCount) allVariables.remove(allVariables.size()-1);
		while (allBlocks.size()>initBlocksCount) allBlocks.remove(allBlocks.size()-1);
		while (allCodes.size()>initCodesCount) allCodes.remove(allCodes.size()-1);
		// Step numbering restarts at 1, which is also the lowest value Step Back will go down to.
		// Commentary file entries are looked up by this number.
		currentStep=1;
		jsController.clearStaticVariablesClassList();
		callStack.removeAllElements();
		pc.object=mainClass;
		pc.block=mainMethod;
		pc.setOffset(0);
		pc.substep=0;
		for (int i=0;i<allBlocks.size();i++) {
			JavaSimulationBlock block=(JavaSimulationBlock) allBlocks.elementAt(i);
			block.setActive(false);
		}
		mainClass.reinitialize(true);
		jsController.setSourcePoint(null);
		jsController.setDestPoint(null);
		Utility.displayMessage(JSController.MT_SET_ACTIVE,"setActive called by startMain");
		mainMethod.setActive(true);
		createStaticObjects();
		// Removing non-static entries after createStaticObjects keeps the static parts just
		// created and drops anything left from the previous run.
		removeNonstaticReferences(allBlocks);
		removeNonstaticReferences(allCodes);
		removeNonstaticReferences(allVariables);
		jsCanvas.repaint();
		enableRunButtons();
		jsController.resetSavedStates();
		setStepBackButtons();
		startMainButton.setLabel("Restart");
		setArrows(pc);
		setCommentary(pc);
		traceStartMain();
		setReferenceBits();
		jsCanvas.repaint();
		// Queued twice so the screen is redrawn again after events the first redisplay may
		// trigger. RunningThread handles the order.
		insertRedisplayEvent();
		insertRedisplayEvent();
	}
	
	/**
	 * Remove all entries that are not statically defined.
	 * @param v  Vector of StaticallyDefined objects.
	 */
	private void removeNonstaticReferences(Vector v) {
		for (int i=0;i<v.size();i++) {
			if (!((StaticallyDefined) v.elementAt(i)).staticallyDefined()) {
				// The decrement makes the element that just shifted into slot i get checked too.
				// Without it, two non-static entries in a row would leave the second one in place.
				v.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Create the static parts of the user classes.
	 */
	private void createStaticObjects() {
		for (int i=0;i<classStringList.size();i++) {
			String s=(String) classStringList.elementAt(i);
			JSConfiguration.getClassFromString(s,false,jsController);
		}
		jsController.registerStaticObjects();
	}
	
	private void enableRunButtons() {
		runButton.enableJeliButton();
		runFastButton.enableJeliButton();
		runSlowButton.enableJeliButton();
		stepButton.enableJeliButton();
		stepOverButton.enableJeliButton();
		setStepBackButtons();
	}
	
	private void disableStepButtons() {
		stepButton.disableJeliButton();
		stepOverButton.disableJeliButton();
		stepForwardButton.disableJeliButton();
		stepBackButton.disableJeliButton();
	}
	
	private void disableRunButtons() {
		runButton.disableJeliButton();
		runFastButton.disableJeliButton();
		runSlowButton.disableJeliButton();
		disableStepButtons();
	}
	
	/**
	 * Wait until the canvas image has been filled.
	 */
	public void waitForRepaint() {
		jsCanvas.waitForImageFilled();
	}
	
	/**
	 * Calls on pc to return current block and offset
	 * @return   The BlockAndOffset object, null if none is current.
	 */
	public BlockAndOffset getBlockAndOffset() {
		if (pc==null) return null;
		return new BlockAndOffset(pc.block,pc.getOffset());
	}
	
	/**
	 * @return The flag for whether or not the program counter information is
	 * 			currently displayed on-screen.
	 */
	public boolean getShowPc() {
		return showPc;
	}
		
	/**
	 * Return the call stack, the current object, the current block, the current offset
	 *		and the current substep.
	 * If there is no call stack, return null
	 */
	public String [] getPcStackString() {
		if (callStack==null) return null;
		// One entry for each call stack level plus a last entry for the current counter.
		String [] s=new String[callStack.size()+1];
		String name;
		for (int i=0;i<callStack.size();i++) {
			ProgramCounter pc1=(ProgramCounter) callStack.elementAt(i);
			if (pc1.block==null) name="none";
			else name=pc1.block.getName();
			s[i]="block: "+name+": "+
				pc1.getOffset()+"  "+pc1.substep+" "+pointPairString(pc1.returnPoints);
		}
		if (pc.block==null) name="none";
		else name=pc.block.getName()+"object: "+pc.block.getObject().getName();
		s[s.length-1]="block: "+name+": "+
			pc.getOffset()+"  "+pc.substep;
		return s;
	}
	
	/**
	 * Name says it all, print the point pair as a String
	 */
	private String pointPairString(PointPair p) {
		if (p==null) return "null";
		String s;
		if (p.source==null) s="null";
		else s="("+p.source.x+","+p.source.y+")";
		if (p.dest==null) s=s+" null";
		else s=s+" ("+p.dest.x+","+p.dest.y+")";
		return s;
	}
		
	/**
	 * Set the return value in the topmost object on the call stack.
	 */
	public void setReturnValue(Object obj) {
		// Does nothing on an empty call stack. The value is stored in the caller's counter and
		// read back by finishExecuteReturn.
		if (callStack.size()==0) return;
		ProgramCounter progCounter=(ProgramCounter)callStack.elementAt(callStack.size()-1);
		Utility.displayMessage(JSController.MT_METHOD,"returned value is "+obj);
		progCounter.assignedValue=obj;
	}

	/**
	 * Insert an event that redisplays the screen.
	 */
	public void insertRedisplayEvent() {
		runner.insertEvent(RunEvent.redisplayEvent);}
	/**
	 * Insert an event that will set the appropriate block expanded and redisplay screen.
	 * @param block  Block to be expanded.
	 */
	public void insertExpandedEvent(JavaSimulationBlock block) {
		runner.insertEventTop(new RunEvent(block));
	}
	/**
	 * Insert an event on the front of the queue to redisplay the appropriate object and then redisplay.
	 * @param object Object to be set active.
	 */
	public void insertExpandedEvent(JavaSimulationObject object) {
		runner.insertEventTop(new RunEvent(object));}
	
	/**
	 * Calls class sleep and does nothing
	 * @param n  Milliseconds to sleep.
	 */
	public void trysleep(long n) {try { Thread.sleep(n); } catch (InterruptedException e) {};}

	/**
	 * Test to see if pc is at a specific block and offset in the block
	 */
	public boolean atPc(JavaSimulationBlock block,int offset) {
		if (pc==null) return false;
		return (pc.block==block) && (pc.getOffset()==offset);
	}
	
	/**
	 * Test to see if the pc or call stack is at a specific block and offset in the block
	 */
	public boolean onCallStack(JavaSimulationBlock block,int offset) {
		if (callStack==null) return false;
		if (atPc(block,offset)) return true;
		for (int i=0;i<callStack.size();i++) {
			ProgramCounter progCounter=(ProgramCounter)callStack.elementAt(i);
			// Stacked counters are matched by methodReturn, the statement that made the call, not
			// the offset where they resume.
			if ((progCounter.block==block) && (progCounter.methodReturn==offset)) return true;
		}
		return false;
	}
	
	/**
	 * Test to see if block is the current block or inside it
	 */
	public boolean inCurrentBlock(JavaSimulationBlock block) {
		JavaSimulationBlock newBlock=block;
		if (pc==null) return false;
		// Walks outward through the enclosing blocks, so the result is true when block is the
		// current block or nested inside it.
		while (newBlock!=null) {
			if (newBlock==pc.block) return true;
			newBlock=newBlock.getSuperBlock();
		}
		return false;
	}
	
	/**
	 * Return the current call stack.
	 */
	public Vector getCallStack() {
		return callStack;
	}
	
	/**
	 * Return the current ProgramCounter
	 */
	public ProgramCounter getPc() {
		return pc;
	}
	
	/**
	 * Enable or disable the step back button depending on the saved states.
	 */
	public void setStepBackButtons() {
		// Left alone while running; setRunning has already disabled every step button.
		if (jsController.getRunningState()) return;
		if (inhibitStepBackButton) return;
		
		if (jsController.getSavedStatesSize()>0) {
			stepBackButton.enableJeliButton();
		}
		else {
			stepBackButton.disableJeliButton();
		}
	}
	
	/**
	 * Uses an array of ProgramCounterDescriptor objects to 
	 *	add PC's to call stack.
	 * @param stack  Descriptors for the call stack.
	 *     NOTE: must be done after variables and objects are created
	 */
	public void setStackFromArray(ProgramCounterDescriptor[] stack) {
		// Descriptors are resolved against the current object, variable and block lists, so those
		// must be rebuilt before this runs.
		callStack.removeAllElements();
		ProgramCounter pc;
		for (int i=0;i<stack.length;i++) {
			pc=new ProgramCounter(stack[i],allObjects,allVariables,allBlocks);
			callStack.addElement(pc);
		}
	}
	
	/**
	 * Set the program counter from a ProgramCounterDescriptor object.
	 * @param pcd  Descriptor to use for setting pc.
	 * @param allObjects  Vector of all objects.
	 * @param allVariables Vector of all variables.
	 * @param allBlocks   Vector of all blocks.
	 */
	public void setPCFromDescriptor(ProgramCounterDescriptor pcd,Vector allObjects,Vector allVariables,Vector allBlocks) {
		pc=new ProgramCounter(pcd,allObjects,allVariables,allBlocks);
	}
	
	/**
	 * Set the program counter from a ProgramCounterDescriptor object.
	 * 		same as before but uses the vectors in this class
	 * @param pcd  Descriptor to use for setting pc.
	 */
	public void setPCFromDescriptor(ProgramCounterDescriptor pcd) {
		pc=new ProgramCounter(pcd,allObjects,allVariables,allBlocks);
	}
	
	/**
	 * Display all objects in the allDisplayedObjects array
	 */
	public void redisplay() {
		jsCanvas.repaint();
	}
	
	/**
	 * Set the mainmethod of this class.
	 * @param main  Block for the main method.
	 */
	public void setMainMethod(JavaSimulationBlock main) {
		mainMethod=main;
	}
	
	/**
	 * Register a block in the list of all blocks.
	 * @param block Block to register.
	 */
	public void registerBlock(JavaSimulationBlock block) {
		allBlocks.addElement(block);
	}
	
	/**
	 * @return The rectangle boundary for the drawing area.
	 */
	public Rectangle getFullBoundary() {
		return jsCanvas.getFullBoundary();
	}
	
	/**
	 * Return a String array of all of the class strings.
	 */
	public String[] getClassStrings() {
		return classStrings;
	}
	
	/**
	 * Send message to the text components
	 */
	public void displayMessage(int type,String s) {
		messages.addLines(type,s);
	}
	
	/**
	 * Check for a breakpoint at the new program counter.
	 * 		if so, remove it and stop running.
	 */
	public void checkBreakpoint() {
		if (pc==null) return;
		int bpnum=jsController.whichBreakpoint(pc.block,pc.getOffset());
		// The breakpoint is one-shot: it is removed when reached, then the run stops.
		if (bpnum>=0) {
			jsController.removeBreakpoint(bpnum);
			forceRunStop();
			redisplay();
		}
	}
	
	/**
	 * Pass in a JavaSimulationObject object in a column as a parameter and 
	 * 		return the location of the right-most column edge.
	 */
	public int getDisplayColumnLastX(JavaSimulationObject obj) {
		int val=obj.getLastX();
		JavaSimulationObject newObject;
		int thisX=obj.getFirstX();
		for (int i=0;i<allDisplayedObjects.size();i++) {
			if (allDisplayedObjects.elementAt(i) instanceof JavaSimulationObject) {
				newObject=(JavaSimulationObject) allDisplayedObjects.elementAt(i);
				// Objects whose left edges are less than 10 pixels apart count as one column.
				// Example: first x 100 and 109 match, 100 and 110 do not.
				if (Math.abs(newObject.getFirstX()-thisX)<10 &&
					newObject.getLastX()>val) val=newObject.getLastX();
			}
		}
		return val;
	}
	
	/**
	 * Find the top of the displayed objects.
	 * @return  The first Y value where any object is displayed.
	 */
	public int getDisplayFirstY() {
		// Returns 0 for an empty list. When no entry is a JavaSimulationObject, for example only
		// the two messages, the result is Integer.MAX_VALUE.
		if (allDisplayedObjects.size()==0) return 0;
		int val=Integer.MAX_VALUE;
		JavaSimulationObject obj;
		for (int i=0;i<allDisplayedObjects.size();i++) {
			if (allDisplayedObjects.elementAt(i) instanceof JavaSimulationObject) {
				obj=(JavaSimulationObject) allDisplayedObjects.elementAt(i);
				if (obj.getFirstY()<val) val=obj.getFirstY();
			}
		}
		return val;
	}
	
	/**
	 * @return The topmost program stack.
	 */
	public ProgramCounter getCallStackTop() {
		if (callStack.size()==0) return null;
		return (ProgramCounter) callStack.elementAt(callStack.size()-1);
	}
	
	/**
	 * Handle the window-closing event.
	 */
	public void windowClosing(WindowEvent e) {
		super.windowClosing(e);
		quit();
	}

	private void waitForSizeChange() {}

	/**
	 * Display new output string.
	 * @param s The string to display.
	 */
	public void addOutput(String s) {
		// Example: after "a=" with no newline, "5\nnext" adds 5 to the current line "a=5" and
		// starts a new line "next". Whether s ends in a newline decides how the next call begins.
		boolean newline=s.endsWith("\n");
		if (lastOutputNewline) {
			outputFrame.append(s);
			outputMessage.append(s);
		}
		else {
			int ind=s.indexOf("\n");
			if (ind==-1) {
				outputFrame.appendToCurrent(s);
				outputMessage.appendToCurrent(s);
			}
			else {
				String s1=s.substring(0,ind);
				String s2=s.substring(ind+1);
				outputFrame.appendToCurrent(s1);
				outputFrame.append(s2);
				outputMessage.appendToCurrent(s1);
				outputMessage.append(s2);
			}
		}
		lastOutputNewline=newline;
	}

    /**
     * Change the delay in the runner thread.
     * @param   newDelay    Delay between steps.
     */

    public void setRunDelay(long newDelay) {
        runner.setRunDelay(newDelay);
    }

    /**
     * Get the run delay from the running thread
     * @return  The delay time.
     */
    public int getRunDelay() {
       return (int) runner.getRunDelay();
    }

	/** 
	 * Display run button.
	 */
	private void useRunButton() {
		// runButtonFlag records which content runPanel holds, so the panel is rebuilt only when
		// the choice actually changes.
		if (runButtonFlag) return;
		runPanel.removeAll();
		runPanel.setLayout(new GridLayout(1,1));
		runPanel.add(runButton);
		runPanel.validate();
		runButtonFlag=true;
	}
		
	/** 
	 * Display run fast and run slow buttons
	 */
	private void useRunSpeedButtons() {
		if (!runButtonFlag) return;
		runPanel.removeAll();
		// Both buttons share the panel's one grid cell, stacked in two rows.
		runPanel.setLayout(new JeliGridLayout(2,1));
		runPanel.add(runFastButton);
		runPanel.add(runSlowButton);
		runPanel.validate();
		runButtonFlag=false;
	}
	
	/**
	 * Sets one of the run buttons to be displayed depending on the size.
	 * @param size  Number of breakpoints, the run button is only shown if size is 0.
	 */
	public void setRunButtonsFromBreakpoints(int size) {
		// Ignored while running, since the run panel then shows Stop. With one or more breakpoints
		// pending, Run Fast and Run Slow replace the single Run button.
		if (!runButton.getLabel().equals(RUN_LABEL_RUN)) return;	// running
		if (size>0) useRunSpeedButtons();
		else useRunButton();
	}
	
	/**
	 * Display the debug button if there are any debug messages to display.
	 */
	public void setDebugFound(int id) {
		if (id==DEBUG_ID) {
			debugButton.setLabel("Debug");
			debugButton.setNoMouse(false);
			debugButton.setReverseType(0,1,0);
			if (autoMenuPopup) debugButton.setEnterCallback(this);
		}
	}
	
	/**
	 * Does nothing.
	 * @param id     Id of the text display.
	 * @param label  Label of the button.
	 */
	 public void textDisplayButtonCallBack(int id,String label) {
	}
	

	/**
	 * Called when the Log button is pushed in the TextDisplay.
	 * @param id     Id of the text display.
	 * @param label  Label of the button.
	 */
	 public void textDisplayLogCallBack(int id,String label) {
		// Output and commentary entries are stamped with the current date; messages and trace
		// entries are not.
		if (id==OUTPUT_ID) {
			logString("<b>"+outputFrame.getTitle()+"</b> "+new Date().toString());
			logStringPre(outputFrame.getText());
			logString("<hr>\n");
		}
		if (id==COMMENTARY_ID) {
			logString("<b>"+commentaryFrame.getTitle()+"</b> "+new Date().toString());
			logStringPre(commentaryFrame.getText());
			logString("<hr>\n");
		}
		if (id==MESSAGES_ID) {
			logString("<b>"+messages.getTitle()+"</b>");
			logStringPre(messages.getText());
			logString("<hr>\n");
		}
		if (id==TRACE_ID) {
			logString("<b>"+traceFrame.getTitle()+"</b>");
			logStringPre(traceFrame.getText());
			logString("<hr>\n");
		}
	}
	

	/**
	 * Does nothing.
	 * @param ind  Index of the label.
	 */
	 public void textDisplayLabelCallBack(int ind) {
	}


	/**
     * Write a <pre> string to the log file.
     */
     public void logStringPre(String str) {
         slb.getLogger().logStringSimple("<pre>\n"+str+"</pre>\n");
    }

    /**
     * Log a string to the logfile.
     * @param str  String to put into file.
     */

    public void logString(String str) {
        slb.getLogger().logStringSimple(str);
    }

    /**
     * Replacement for Class.forName.
     * @param name  Name of a class.
     */
     static Class classForName(String name) {
         try {
             return Class.forName(name);
         }
         catch (ClassNotFoundException e) {
             // The checked exception becomes an Error, so callers need no try block.
             throw new NoClassDefFoundError(e.getMessage());
         }
    }
}
