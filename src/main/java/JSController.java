/*
 * Central coordinator for a simulation that steps through a Java program on screen. It holds
 * references to shared lists of objects, displayed objects, blocks, variables and code entries. It
 * resolves calls to blocks, builds arrow paths between points inside displayed objects, and keeps
 * a stack of snapshots so execution can be stepped back. It also keeps a breakpoint list, display
 * toggles and a mouse/animation handshake guarded by this object's monitor. Most user actions
 * change a flag here and then call back into the frame for buttons or a redisplay, so the frame
 * must be set before any of those methods run.
 */
import Jeli.Utility;

import java.awt.Graphics;
import java.awt.Point;
import java.text.NumberFormat;
import java.util.Vector;

public class JSController 
{
    public static final boolean useDebug = false; 

    /**
     * Each INIT_ constant is the default that resetStaticVariables copies back into the matching
     * mutable static below, so the two must be kept in step when a setting is added.
     */
    public static final boolean INIT_SHOW_SERIAL_NUMBERS = false; 
    private static final int INIT_NUMBER_FORMAT_DIGITS = 2; 
    private static final boolean INIT_SHOW_CODE_TYPE = false; 
    private static final boolean INIT_INTERNAL_BASECLASS = true; 
    private static final boolean INIT_DEBUG_DISPLAY_OBJECT = true; 
    private static final boolean INIT_DEBUG_MOUSE = true; 
    /**
     * Mutable statics are shared by every instance in the JVM; the toggle methods flip them and
     * request a redisplay, and resetStaticVariables restores them.
     */
    public static boolean showSerialNumbers = JSController.INIT_SHOW_SERIAL_NUMBERS; 
    public static boolean showCodeType = INIT_SHOW_CODE_TYPE; 
    public static boolean internalBaseclass = INIT_INTERNAL_BASECLASS; 
    public static boolean debugDisplayObject = INIT_DEBUG_DISPLAY_OBJECT; 
    public static boolean debugMouse = INIT_DEBUG_MOUSE; 
    /**
     * Fraction-digit count baked into nf when it is built, so changing it only takes effect after
     * nf is cleared, as setNumberFormatDigits and resetStaticVariables do.
     */
    private static int numberFormatDigits = INIT_NUMBER_FORMAT_DIGITS; 
    /**
     * Cached formatter built lazily by getDoubleString; null means the next call rebuilds it from
     * numberFormatDigits.
     */
    public static NumberFormat nf; 
    public boolean autoExpandSubblocks = false; 

    /**
     * Labels for the MT_ message categories: the label at index i carries the number i+1, so
     * constant k matches messageTypes[k-1]; for example MT_BLOCK = 7 is "block (7)" at index 6.
     */
    public static final String messageTypes[] = { 
        "Initialization (1)",
        "Configuration (2)",
        "classes (3)",
        "stringToCode (4)",
        "info (5)",
        "expression (6)",
        "block (7)",
        "code (8)",
        "method (9)",
        "temp (10)",
        "display (11)",
        "mouse (12)",
        "active (13)",
        "path (14)",
        "set arrows (15)",
        "expand animate (16)"
        };
    /**
     * Category codes passed as the first argument of Utility.displayMessage to tag debug output;
     * they start at 1 to match the labels above.
     */
    public static final int MT_INIT = 1; 
    public static final int MT_CONFIG = 2; 
    public static final int MT_CLASS = 3; 
    public static final int MT_STRING_TO_CODE = 4; 
    public static final int MT_INFO = 5; 
    public static final int MT_EXPRESSION = 6; 
    public static final int MT_BLOCK = 7; 
    public static final int MT_CODE = 8; 
    public static final int MT_METHOD = 9; 
    public static final int MT_TEMP = 10; 
    public static final int MT_DISPLAY = 11; 
    public static final int MT_MOUSE = 12; 
    public static final int MT_SET_ACTIVE = 13; 
    public static final int MT_PATH = 14; 
    public static final int MT_SET_ARROWS = 15; 
    public static final int MT_EXPAND_ANIMATE = 16; 

    /**
     * Only stored and returned here; the delay actually in force is held by the frame through
     * setRunDelay and getRunDelay.
     */
    private int runSlowDelay = 500; 
    private int runFastDelay = 50; 

    /**
    /**************************** 
    *
    *    pointers to other objects
    *
    ****************************
    */
    private JSFrame jsFrame; 
    /**
     * These lists belong to the constructor's caller and are changed in place here (appended,
     * searched, truncated), so every holder of the same Vector sees the changes.
     */
    private Vector allBlocks; 
    private Vector allObjects; 
    private Vector allDisplayedObjects; 
    private Vector allVariables; 
    private Vector allCodes; 

    /**
    /**************************** 
    *
    *    state variables
    *
    ****************************
    */

    private boolean mouseActive = false; 
    /**
     * mouseActive and animationActive form a handshake guarded by this object's monitor:
     * startAnimation waits while mouseActive is true, and setMouseDone, setAnimationDone and
     * clearLocks wake waiters.
     */
    private boolean animationActive = false; 
    private boolean runningState = false; 
        /*
        *   when true, executing "run"
        */

    /*
    *    display parameters
    */

    private boolean showBlocks = false; 
    private boolean showObjects = false; 
    private boolean showLocks = false; 

    /**
     * Endpoints kept here and captured in each JSState snapshot, so stepping back restores them
     * too.
     */
    private Point sourcePoint = null; 
    private Point destPoint = null; 
    /**
     * Only updated through setPositionChanged, which ignores changes while inhibitDisplay is true.
     */
    private boolean positionChanged = false; 

    /*
    *    for backup
    */

    private Vector savedStates; 

    /*
    *   arrows for graphics
    */
    private Vector arrows; 

    /*
    *   JavaSimulationObjects with static variables
    *       technically, these also contain methods
    */
    private Vector staticVariablesClassList; 

    /*
    *   breakpoints
    */
    private Vector breakpoints; 

    /*
    * toggle for showing commentary and output
    */

    private boolean showCommentary = false; 
    /**
     * The commentary and output flags apply only when the frame does not show those panels
     * externally; see getShowCommentary and getShowOutput.
     */
    private boolean showOutput = false;

	private	long	animateTime	= 5000L;

	/**
	 * While true, setPositionChanged leaves positionChanged untouched.
	 */
	public boolean inhibitDisplay = false; 

	/**
	 * Never changed in this class, so getFullPrint always returns true.
	 */
	private	boolean	fullPrint	= true;

/**
/**************************** 
*
*        constructor
*
****************************
*/
public JSController(JSFrame jsFrame, 
                    Vector allObjects, 
					Vector	allDisplayedObjects,
                    Vector allBlocks, 
                    Vector allVariables, 
                    Vector allCodes) 
{
    super(); 
    // References to the caller's lists are stored rather than copies, so registrations made here
    // land in the caller's own lists.
    this.jsFrame = jsFrame; 
    this.allObjects = allObjects;
	this.allDisplayedObjects = allDisplayedObjects;
    this.allBlocks = allBlocks; 
    this.allVariables = allVariables; 
    this.allCodes = allCodes; 

    // Lists created fresh here and owned by this controller: the backup stack, queued arrows,
    // static-variable holder objects and breakpoints, all starting empty.
    savedStates = new Vector(); 

    arrows = new Vector(); 

    staticVariablesClassList = new Vector(); 

    this.breakpoints = new Vector(); 
}

	/**
	 * Puts every static setting of this class back to its INIT_ default and then has the related
	 * simulation classes reset their own statics, so nothing from an earlier run carries over in
	 * the same JVM.
	 */
	public	static void	resetStaticVariables() 
	{
		numberFormatDigits	    = INIT_NUMBER_FORMAT_DIGITS;
		showSerialNumbers       = INIT_SHOW_SERIAL_NUMBERS; 
		showCodeType            = INIT_SHOW_CODE_TYPE; 
		internalBaseclass       = INIT_INTERNAL_BASECLASS;
		debugDisplayObject      = INIT_DEBUG_DISPLAY_OBJECT;
		debugMouse              = INIT_DEBUG_MOUSE;
		// Clearing nf matters because the formatter keeps the digit count it was built with; the
		// next getDoubleString rebuilds it.
		nf                      = null;
		JSConfiguration.resetStaticVariables();
		JavaSimulationBlock.resetStaticVariables();
		JavaSimulationCode.resetStaticVariables();
		JavaSimulationObject.resetStaticVariables();
		JavaSimulationVariable.resetStaticVariables();
	}

	/*
	*	truncates the object lists to the given sizes
	*/

	public	void		setObjectsSize(int numObject, int numDisplayObjects)
	{
		// Only removes elements from the end; a list already at or below the size is unchanged.
		// With 10 objects and numObject 7, elements 7, 8 and 9 are dropped.
		truncateVector(allObjects, numObject);
		truncateVector(allDisplayedObjects, numDisplayObjects);
	}


/**
 * Unboxes the value, so a null argument throws NullPointerException.
 */
public static String getDoubleString(Double d)
{   return getDoubleString(d.doubleValue()); 
}

	public	static	void		setNumberFormatDigits(int numberFormatDigits)
	{
		JSController.numberFormatDigits = numberFormatDigits;
		nf				= null;
		// The formatted string is discarded; the call only rebuilds nf now with the new digit
		// count.
		getDoubleString(1.0);
	}

/**
 * Lazily builds a default-locale NumberFormat with exactly numberFormatDigits fraction digits and
 * at least one integer digit. With 2 digits, 0.5 gives "0.50" and 3 gives "3.00"; grouping follows
 * the locale, for example "1,234.50" in a US locale.
 */
public static String getDoubleString(double d) 
{   if (nf == null) 
    {   nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(numberFormatDigits); 
        nf.setMinimumFractionDigits(numberFormatDigits); 
        nf.setMinimumIntegerDigits(1); 
    }
    return nf.format(d); 
}

public void setRunSlowDelay(int delay) 
{   runSlowDelay = delay; 
}

public int getRunSlowDelay() 
{   return runSlowDelay; 
}

public void setRunFastDelay(int delay) 
{   runFastDelay = delay; 
}

public int getRunFastDelay() 
{   return runFastDelay; 
}

/**
 * The running delay lives in the frame; the slow and fast values above are only remembered here.
 */
public void setRunDelay(int delay) 
{   jsFrame.setRunDelay(delay); 
}

public int getRunDelay() 
{   return jsFrame.getRunDelay(); 
}

public	boolean	getFullPrint()
{
	return	(fullPrint);
}

public	boolean	getAutoExpandSubblocks()
{	return	autoExpandSubblocks;
}

public	void	toggleAutoExpandSubblocks()
{
	autoExpandSubblocks	= !autoExpandSubblocks;
	// Every toggle is followed by a redisplay so the change shows at once; the plain setters such
	// as setShowCommentary do not redisplay.
	jsFrame.redisplay();
}

/**
 * Commentary and output panels follow their own flags, including the external-display override;
 * every other draggable type is always shown.
 */
public boolean getShowDraggable(int drawableType) 
{   if (drawableType == JSFrame.COMMENTARY_ID) 
    {   return getShowCommentary(); 
    }
    else if (drawableType == JSFrame.OUTPUT_ID) 
    {   return getShowOutput(); 
    }
    else 
    {   return true; 
    }
}

/**
 * Returns false whenever the frame shows commentary externally, whatever the toggle says.
 */
public boolean getShowCommentary() 
{   if (jsFrame.getExternalCommentary()) return false; 
    return showCommentary; 
}

	public	boolean		getShowOutput()
	{
		if (jsFrame.getExternalOutput())	{return false;}
		return	(showOutput);
	}


public	void	toggleShowSerialNumbers()
{
	showSerialNumbers	= !showSerialNumbers;
	jsFrame.redisplay();
}

public void setShowCommentary(boolean showCommentary) 
{   this.showCommentary = showCommentary; 
}

public void	setShowOutput(boolean showOutput) 
{   this.showOutput = showOutput; 
}

public void toggleShowCommentary() 
{   showCommentary = !showCommentary; 
    jsFrame.redisplay(); 
}

public void toggleShowOutput() 
{   showOutput = !showOutput; 
    jsFrame.redisplay(); 
}

public	void	toggleShowCodeType()
{
	showCodeType	= !showCodeType;
	jsFrame.redisplay();
}

/**
 * Appends every entry without a duplicate check, unlike registerBlocks; a null array is ignored,
 * but null elements would be appended.
 */
public void registerVariables(JavaSimulationVariable vars[])
{   if (vars == null) return; 
    for (int i=0; i < vars.length; i++) 
    {   allVariables.addElement(vars[i]); 
    }
}

/**
 * Duplicates are skipped by identity, so registering the same block twice leaves one entry.
 */
public void registerBlocks(JavaSimulationBlock blocks[])
{   if (blocks == null) return; 
    for (int i=0; i < blocks.length; i++) 
    {   addToVectorUnique(blocks[i], allBlocks); 
    }
}

/**
 * Only entries whose isBlock() is true contribute, and what is registered is the block returned by
 * getNewBlock, also deduplicated by identity.
 */
public void registerBlocks(JavaSimulationCode code[])
{   if (code == null) return; 
    for (int i=0; i < code.length; i++) 
    {   if (code[i].isBlock()) 
        {   addToVectorUnique(code[i].getNewBlock(), allBlocks); 
        }
    }
}

/**
 * Compares with == rather than equals, so two distinct but equal objects are both kept; the scan
 * is linear in the list size.
 */
private void addToVectorUnique(Object obj, Vector v)
{   for (int i=0; i < v.size(); i++) 
    {   if (v.elementAt(i) == obj) 
        {   return; 
        }
    }
    v.addElement(obj); 
}

public	void	setPositionChanged(boolean positionChanged)
{
	if (!inhibitDisplay)
	{
		this.positionChanged	= positionChanged;
	}
}

public	boolean	getPositionChanged()
{
	return	(positionChanged);
}

public	void	setSourcePoint(Point sourcePoint)
{
	this.sourcePoint	= sourcePoint;
}

public	void	setDestPoint(Point destPoint)
{
	this.destPoint	= destPoint;
}

public	Point		getSourcePoint()
{	return	(sourcePoint);
}

public	Point		getDestPoint()
{	return	(destPoint);
}

/*
*   findBlock resolves super and this to constructors
*
*/

public JavaSimulationBlock findBlock(String name, JSSigniture[] signiture, 
                                        JavaSimulationObject caller)
{    
    //   super is treated differently than this
    if (name.equals("super")) 
    {   Utility.displayMessage(MT_BLOCK, "Found call to super in " + caller.getName());
        // For "super" the constructor is looked up on the caller's base class; with no base class
        // a message is logged and null returned. Both special names call caller methods, so caller
        // must be non-null here.
        JavaSimulationObject parent = caller.getBaseClass(); 
        if (parent == null) 
        {   Utility.displayMessage(0, "Found super in object without base class");
            return null; 
        }
        return parent.getConstructor(signiture); 
    }

    if (name.equals("this")) 
    {   Utility.displayMessage(MT_BLOCK, "Found call to this in " + caller.getName());
        // "this" resolves to the caller's own constructor matching the signature, without
        // searching the block list.
        return caller.getConstructor(signiture); 
    }

    //   look through all blocks 
    //      name must match
    //      signitures must match
    //      objects must match
    for (int i=0; i < allBlocks.size(); i++) 
    {   JavaSimulationBlock block = (JavaSimulationBlock) allBlocks.elementAt(i); 
// Debug trace for every block examined; these lines also require each block to have an object and
// caller to be non-null.
Utility.displayMessage(MT_BLOCK, "Looking in object " + block.getObject().getSerialNumber() + " for " + caller.getSerialNumber());
Utility.displayMessage(MT_BLOCK, "   Looking at block !" + block.getName() + "! for !" + name + "!");
        // The first block in registration order wins when its name, its signature (by
        // JSSigniture.equalSignitures) and its object's relation to the caller all match.
        if (   block.getName().equals(name) 
            && JSSigniture.equalSignitures(block.getSigniture(), signiture) 
            && caller.isRelated(block.getObject())
           )
        {   return block; 
        }
    }
    // Null when no registered block matches all three tests.
    return null; 
}

/**
 * Returns the live shared list, not a copy; changes made by the caller affect lookups here.
 */
public Vector getBlockList() 
{   return allBlocks; 
}

public void toggleShowBlocks() 
{   showBlocks = !showBlocks; 
    jsFrame.redisplay(); 
}

public boolean getShowBlocks()
{   return showBlocks;
}

public void toggleShowObjects() 
{   showObjects = !showObjects; 
    jsFrame.redisplay(); 
}

public boolean getShowObjects()
{   return showObjects;
}

/**
 * Returns the first block in list order whose triangle contains the point, so list order decides
 * which one is hit where triangles overlap; null if none.
 */
public JavaSimulationBlock findInBlockTriangle(int x, int y) 
{   for (int i=0; i < allBlocks.size(); i++) 
    {   JavaSimulationBlock block = (JavaSimulationBlock) allBlocks.elementAt(i); 
        if (block.inTriangle(x,y)) 
        {   return block; 
        }
    }
    return null; 
}

/**
 * Same first-match rule over objects; null if no object's triangle contains the point.
 */
public JavaSimulationObject findInObjectTriangle(int x, int y) 
{   for (int i=0; i < allObjects.size(); i++) 
    {   JavaSimulationObject o = (JavaSimulationObject) allObjects.elementAt(i); 
        if (o.inTriangle(x,y)) 
        {   return o; 
        }
    }
    return null; 
}

/**
 * Clearing the flag and calling notifyAll lets a thread blocked in startAnimation recheck and
 * proceed.
 */
public synchronized void setMouseDone() 
{   mouseActive = false; 
    notifyAll(); 
}

/**
 * No notify is needed here, since no code shown waits for this flag to become true.
 */
public synchronized void setMouseActive() 
{   mouseActive = true; 
}

public synchronized void setAnimationDone() 
{   animationActive = false; 
    notifyAll(); 
}

/**
 * Waits on this monitor until no mouse interaction is active, then claims animationActive.
 * InterruptedException is swallowed and the loop rechecks the flag, so an interrupt does not end
 * the wait early.
 */
public synchronized void startAnimation() 
{   while (mouseActive) 
    {   try 
        {   wait(); 
        }
        catch(InterruptedException ie) 
        { }
    }
    animationActive = true; 
}

/**
 * Releases both flags at once and wakes every waiter, regardless of which side held them.
 */
public synchronized void clearLocks() 
{   mouseActive = false; 
    animationActive = false; 
    notifyAll(); 
}

public boolean getMouseActive()
{   return mouseActive; 
}

public boolean getAnimationActive()
{   return animationActive; 
}

public boolean getShowLocks()
{   return showLocks;
}

public void setShowLocks(boolean flag)
{   showLocks = flag;
}

public boolean getRunningState() 
{   return runningState; 
}

public void checkBreakpoint()
{   jsFrame.checkBreakpoint(); 
}

public void setRunningState(boolean runningState) 
{   this.runningState = runningState; 
}

public boolean onCallStack(JavaSimulationBlock block, int offset) 
{   return jsFrame.onCallStack(block, offset); 
}

public boolean atPc(JavaSimulationBlock block, int offset) 
{   return jsFrame.atPc(block, offset); 
}

public boolean inCurrentBlock(JavaSimulationBlock block) 
{   return jsFrame.inCurrentBlock(block); 
}

/**
 * Same path with no offsets, so the route starts and ends exactly at the given points.
 */
public JSPath makePath(Point source, Point dest) 
{   Utility.displayMessage(MT_PATH, "calling makePath from JSController"); 
    return makePath(source, dest, 0, 0); 
}

public JSPath makePath(Point source, Point dest, int deltaX, int deltaY) 
{   
    // Returns null when either point is null, when a point's x+y is 0 (as for (0,0), but also for
    // (3,-3)), or when no registered object contains one of the points.
    JSPath path = null; 
    JavaSimulationObject sourceObj = null; 
    JavaSimulationObject destObj = null; 

    // Gap kept between a path's vertical leg and the edge it routes around.
    int border = 5; 
    // For positive deltaX, xinc = 2*deltaX+2 pushes the vertical leg further out so paths with
    // different offsets stay apart; deltaX 3 gives 8.
    int xinc = 0; 

    //   check for either point being null
    if (source == null || dest == null) return null; 

    //   check if either point is zero
    if (source.x + source.y == 0 || dest.x + dest.y == 0) 
    {   return null; 
    }
    //   compute maximum size for xinc
    if (deltaX > 0) { xinc = 2 * deltaX + 2; }

    //   find the objects containing these points
    for (int i=0; i < allObjects.size(); i++) 
    {   JavaSimulationObject object = (JavaSimulationObject) allObjects.elementAt(i); 
        // Null entries in the object list are skipped.
        if (object == null)
        {   continue; 
        }
        // checkIn returning non-null means the point is inside; if several objects contain it, the
        // last one in list order is kept, since later matches overwrite earlier ones.
        if (object.checkIn(source.x, source.y) != null) 
        {   sourceObj = object; 
        }
        if (object.checkIn(dest.x, dest.y) != null) 
        {   destObj = object; 
        }
    }

    //   if cannot find either object, have error
    if (sourceObj == null || destObj == null) 
    {   Utility.displayMessage(0, 
                                    "Cannot find objects: " 
                                    + sourceObj
                                    + " " + destObj
                                    + "  points are " + source
                                    + " and " + dest
            ); 
        // Logs both lookups and points, then gives up with null rather than drawing a partial
        // path.
        return null; 
    }

Utility.displayMessage(MT_PATH, "Path: source=" + sourceObj.getSerialNumber() + " dest=" + destObj.getSerialNumber()); 

    //   if displayObjects are identical
    //       draw left
    if (sourceObj.getDisplaySerialNumber() == destObj.getDisplaySerialNumber()) 
    {   Utility.displayMessage(MT_PATH, "   both display objects are " + sourceObj.getDisplaySerialNumber()); 
        // Chooses lastX from the object itself when both points are in one object, otherwise from
        // the shared display object enclosing them.
        int lastX; 
        if (sourceObj == destObj)           //   use simple version for same object
        {   lastX = sourceObj.getLastX(); 
Utility.displayMessage(MT_PATH, "   both in " + sourceObj.getSerialNumber() + " with lastX=" + lastX); 
        }
        else 
        {   lastX = sourceObj.getDisplayObject().getLastX(); 
Utility.displayMessage(MT_PATH, "   in different objects with lastX=" + lastX); 
        }
        // Four-point route: start offset by (deltaX, -deltaY), across to lastX-border-xinc,
        // vertical to dest.y+3*deltaY, then across to dest.x. For source (100,40), dest (120,80),
        // lastX 20, deltaX 3, deltaY 2: (103,38), (7,38), (7,86), (120,86).
        int x[] = new int[4]; 
        int y[] = new int[4]; 

        x[0] = source.x + deltaX; 
        y[0] = source.y - deltaY; 

        x[1] = lastX - border - xinc;  
        y[1] = y[0]; 

        x[2] = x[1]; 
        y[2] = dest.y + 3 * deltaY; 

        x[3] = dest.x;
        y[3] = y[2];               

        path = new JSPath(x,y); 
    }
    //   else 
    //       draw up top
    else 
    {   Utility.displayMessage(MT_PATH, "  in different display objects: " + sourceObj.getDisplaySerialNumber() + " and " + destObj.getDisplaySerialNumber()); 
        int firstY; 
        // Points in different display objects route through a band above firstY, the top supplied
        // by the frame.
        firstY = getDisplayFirstY(); 

        int x[] = new int[6]; 
        int y[] = new int[6]; 

        x[0] = source.x; 
        y[0] = source.y; 

        // Each vertical leg runs just past its own display column, border pixels beyond that
        // column's lastX.
        x[1] = sourceObj.getDisplayColumnLastX() + border  ;
        y[1] = y[0]; 

        x[2] = x[1]; 
        y[2] = firstY - border; 

        x[3] = destObj.getDisplayColumnLastX() + border ;
        y[3] = y[2]; 

        x[4] = x[3]; 
        y[4] = dest.y; 

        x[5] = dest.x; 
        y[5] = y[4]; 

        // x[1]==x[2] always holds, so this checks that both columns give the same x; the detour to
        // the top is then collapsed to the source row. For source (50,200), dest (60,300), both
        // column lastX 40: (50,200), (45,200), (45,200), (45,200), (45,300), (60,300).
        if (x[1] == x[2] && x[2] == x[3]) 
        {   y[2] = y[1]; 
            y[3] = y[2]; 
        }
        path = new JSPath(x,y); 
    }
    return path; 
}

/**
 * Reports only the count; showAllBlocks hands the full listing to the frame.
 */
public void showBlocks()
{   Utility.displayMessage(0, "Number of blocks is " + allBlocks.size());
}

	public	void	showAllBlocks()
	{	jsFrame.showAllBlocks();}

public void showClasses()
{   String classes[] = getClassStrings(); 
    // Class names are taken from the frame's class strings through JSConfiguration.
    Utility.displayMessage(0, "Number of classes is " + classes.length);
    for (int i=0; i < classes.length; i++) 
    {   Utility.displayMessage(0, "   " + JSConfiguration.getClassNameFromString(classes[i])); 
    }
}

public void showVariables()
{   Utility.displayMessage(MT_INFO, "Number of variables is " + allVariables.size()); 
    for (int i=0; i < allVariables.size(); i++) 
    {   JavaSimulationVariable var = (JavaSimulationVariable) allVariables.elementAt(i); 
        Utility.displayMessage(0, "   " + var.getName() + "(" + getVarBlockName(var) + ")"); 
    }
}

/**
 * Owner name for a variable: the first block holding it, otherwise the first object, otherwise
 * "?". Blocks are searched first, so a variable held by both reports the block.
 */
private String getVarBlockName(JavaSimulationVariable var) 
{   for (int i=0; i < allBlocks.size(); i++) 
    {   JavaSimulationBlock block = (JavaSimulationBlock) allBlocks.elementAt(i); 
        if (block.hasVariable(var)) 
        {   return block.getName(); 
        }
    }
    for (int i=0; i < allObjects.size(); i++) 
    {   JavaSimulationObject object = (JavaSimulationObject) allObjects.elementAt(i); 
        if (object.hasVariable(var)) 
        {   return object.getName(); 
        }
    }
    return "?"; 
}

/**
/**************************** 
*
*        save state for back calculations
*
****************************
*/

private JSState getStateNew()
{   return new JSState(allObjects, allDisplayedObjects, allVariables, allBlocks, allCodes, 
                        jsFrame.getCallStack(), jsFrame.getPc(), 
                        sourcePoint, destPoint); 
}

/**
 * The snapshot restores itself and is handed this controller to do it.
 */
private void restoreStateNew(JSState simState)
{   simState.restore(this); 
}

public int getSavedStatesSize() 
{   return savedStates.size(); 
}

/**
 * Snapshots all shared lists, the frame's call stack and pc and the two endpoints, then has the
 * frame refresh the step-back buttons for the new stack size.
 */
public void pushCurrentStateNew() 
{   savedStates.addElement(getStateNew()); 
    jsFrame.setStepBackButtons(); 
}

public void showBackupStack() 
{   System.out.println("Backup stack has size " + savedStates.size()); 
    for (int i=0; i < savedStates.size(); i++) 
    {   JSState jsState = (JSState) savedStates.elementAt(i); 
        System.out.println(jsState.stateInfo()); 
    }
}

/**
 * Last-in, first-out; on an empty stack it only logs and returns, leaving the frame untouched.
 */
public void popStateNew()
{	
	if (savedStates.size() == 0)	
	{	Utility.displayMessage(MT_INFO, "No states saved");	
		return;
	}
	// The top entry is removed before it is restored, so a restore that pushes nothing leaves the
	// stack one shorter.
	JSState simState					= (JSState) savedStates.elementAt(savedStates.size()-1);
	savedStates.removeElementAt(savedStates.size()-1);
	restoreStateNew(simState);
	// After the restore the frame recomputes reference bits, updates step-back buttons for the
	// shrunk stack and redraws, in that order.
	jsFrame.setReferenceBits(); 
	jsFrame.setStepBackButtons(); 
	jsFrame.redisplay();
}

	/**
	 * Empties the stack without updating the step-back buttons; callers must refresh them if
	 * needed.
	 */
	public	void	resetSavedStates()
	{	savedStates.removeAllElements();}


/**
/**************************** 
*
*        program counter
*
****************************
*/

public void setPCFromDescriptor(ProgramCounterDescriptor pc, 
								Vector				allObjects,
								Vector				staticVariables,
								Vector				allBlocks) 
{   jsFrame.setPCFromDescriptor(pc, allObjects, staticVariables, allBlocks); 
}

public void setPCFromDescriptor(ProgramCounterDescriptor pc) 
{   jsFrame.setPCFromDescriptor(pc); 
}

public void setStackFromArray(ProgramCounterDescriptor stackArray[]) 
{   jsFrame.setStackFromArray(stackArray); 
}

/**
 * Arrows are queued with the Graphics they will draw on and drawn later by drawArrows; all three
 * methods synchronize on this, so drawing never sees the list half-changed by another of them.
 */
public synchronized void addArrow(Graphics g, int sourceX, int sourceY, int destX, int destY) 
{   arrows.addElement(new ArrowDraw(g, sourceX, sourceY, destX, destY)); 
}

public synchronized void removeAllArrows() 
{   arrows.removeAllElements(); 
}

/**
 * Draws in insertion order and keeps the queue; removeAllArrows must be called to empty it.
 */
public synchronized void drawArrows() 
{   ArrowDraw draw; 
    for (int i=0; i < arrows.size(); i++) 
    {   draw = (ArrowDraw) arrows.elementAt(i); 
        draw.draw(); 
    }
}

public void setMainMethod(JavaSimulationBlock mainBlock) 
{
    jsFrame.setMainMethod(mainBlock); 
}

public void registerBlock(JavaSimulationBlock block) 
{   jsFrame.registerBlock(block); 
}

/*
*   for static variables and methods
*/

public void setStaticVariablesClass(JavaSimulationObject javaObj) 
{   staticVariablesClassList.addElement(javaObj); 
    // Each holder is also registered with the frame as a simulation object and as a displayed
    // object.
    jsFrame.registerJSObject(javaObj); 
    jsFrame.registerDisplayedObject(javaObj); 
}

public void showStaticVariablesClasses() 
{   System.out.println("staticVariablesClassList has size " + staticVariablesClassList.size()); 
}

public void clearStaticVariablesClassList() 
{   staticVariablesClassList.removeAllElements(); 
}

/**
 * Matches the exact name "Static Variables and Methods for " + name; "Counter" finds the holder of
 * that name. The first match wins; null if none.
 */
public JavaSimulationObject getStaticVariablesClass(String name) 
{   JavaSimulationObject obj; 
    for (int i=0; i < staticVariablesClassList.size(); i++) 
    {   obj = (JavaSimulationObject) staticVariablesClassList.elementAt(i); 
        if (obj.getName().equals("Static Variables and Methods for " + name)) 
        {   return obj; 
        }
    }
    return null; 
}

/**
 * Gives every holder's blocks their parent; meant to run once all holders have been added.
 */
public void registerStaticObjects() 
{   JavaSimulationObject obj; 
    for (int i=0; i < staticVariablesClassList.size(); i++) 
    {   obj = (JavaSimulationObject) staticVariablesClassList.elementAt(i); 
        obj.setBlocksParent(); 
    }
}

public String[] getClassStrings()
{   return jsFrame.getClassStrings(); 
}

/**
 * Returns the class name plus a trailing space when text begins with it; the space keeps class
 * "Point" from matching "Pointer x" while "Point p" matches. The first class in array order wins;
 * null if none.
 */
public String getStartingClassString(String text)
{   String classes[] = jsFrame.getClassStrings(); 

    for (int i=0; i < classes.length; i++) 
    {   String name = JSConfiguration.getClassNameFromString(classes[i]) + " "; 
        if (text.startsWith(name))
        {   return name; }
    }
    return null; 
}

/*
*   breakpoints
*/

public void toggleBreakpoint(JavaSimulationObject jso, int x, int y) 
{
    //    get breakpoint

    JSBreakpoint bp = jso.getBreakpoint(y); 

    // The breakpoint is chosen from the vertical position alone; a null result leaves the list and
    // the display unchanged.
    if (bp == null) return; 

    //    find if breakpoint already in list
    for (int i=0; i < breakpoints.size(); i++) 
    {   if (bp.equals((JSBreakpoint) breakpoints.elementAt(i))) 
        {   breakpoints.remove(i); 
            // An equal breakpoint already present is removed, so toggling twice at one spot
            // restores the original list.
            jsFrame.redisplay(); 
            jsFrame.setRunButtonsFromBreakpoints(breakpoints.size()); 
            return; 
        }
    }
    //    if not in list, add new breakpoint
    breakpoints.addElement(bp); 
    // When absent the breakpoint is appended; run buttons always reflect the new count.
    jsFrame.setRunButtonsFromBreakpoints(breakpoints.size()); 
    jsFrame.redisplay(); 
}

/**
 * No-op when an equal breakpoint exists, so buttons and display are only refreshed on an actual
 * addition.
 */
public void addBreakpoint(JSBreakpoint bp) 
{   for (int i=0; i < breakpoints.size(); i++) 
    {   if (bp.equals((JSBreakpoint) breakpoints.elementAt(i)))
        {   return;
        }
    }
    breakpoints.addElement(bp); 
    jsFrame.setRunButtonsFromBreakpoints(breakpoints.size()); 
    jsFrame.redisplay(); 
}

/**
 * Matches by block identity and exact offset and returns the list index, which removeBreakpoint
 * accepts; -1 when none matches.
 */
public int whichBreakpoint(JavaSimulationBlock block, int offset) 
{   JSBreakpoint breakpoint; 

    for (int i=0; i < breakpoints.size(); i++) 
    {   breakpoint = (JSBreakpoint) breakpoints.elementAt(i); 
        if (breakpoint.block == block && breakpoint.offset == offset) 
        {   return i; 
        }
    }
    return -1; 
}

public boolean isBreakpoint(JavaSimulationBlock block, int offset) 
{   return (whichBreakpoint(block, offset) >= 0); 
}

/**
 * Out-of-range indexes, including -1 from whichBreakpoint, are ignored, but the run buttons are
 * still refreshed; no redisplay happens here.
 */
public void removeBreakpoint(int index) 
{   if  (0 <= index && index < breakpoints.size()) 
    {   breakpoints.remove(index); 
    }
    jsFrame.setRunButtonsFromBreakpoints(breakpoints.size()); 
}

/*
*   provides interface between subobjects and jsframe
*/

public int getDisplayFirstY() 
{   return jsFrame.getDisplayFirstY(); 
}

public int getDisplayColumnLastX(JavaSimulationObject obj) 
{   return jsFrame.getDisplayColumnLastX(obj); 
}

/*
*   steps to execute a return
*/

public void animateReturn(String varName) 
{   jsFrame.animateReturn(varName); 
}

public void animateReturn(JavaSimulationObject object) 
{   jsFrame.animateReturn(object); 
}

public void animateExpandBlock(JavaSimulationBlock block) 
{   jsFrame.animateExpandBlock(block); 
}

/**
 * Return points of the frame's top call-stack entry; null when the stack is empty.
 */
public synchronized PointPair getTopReturnPoints() 
{   ProgramCounter progCounter = jsFrame.getCallStackTop(); 
    if (progCounter == null) 
    {   return null; 
    }
    else 
    {   return progCounter.returnPoints; 
    }
}

/*
*   for output commentary
*/

public void addOutput(String outputString) 
{   jsFrame.addOutput(outputString); 
}

/**
 * Registers with the frame as a displayed object first, then as a simulation object.
 */
public void registerDisplayedObject(JavaSimulationObject object) 
{   jsFrame.registerDisplayedObject(object); 
    jsFrame.registerJSObject(object); 
}

/**
 * Appends without a duplicate check; list position matters to setCodes, which restores by index.
 */
public void registerCode(JavaSimulationCode code) 
{   allCodes.addElement(code); 
}

public void setRunButtonsFromBreakpoints() 
{   jsFrame.setRunButtonsFromBreakpoints(breakpoints.size()); 
}

/*
*   set states
*/

public void setVariables(JavaSimulationVariableState states[])
{   for (int i=0; i < states.length; i++) 
    {   ((JavaSimulationVariable) allVariables.elementAt(i)).setState(states[i]); 
    }
    // States are applied by position, so element i gets states[i] and any later entries are then
    // dropped. With 12 variables and 9 states, the first 9 are restored and the last 3 removed.
    // The list needs at least states.length entries, or elementAt throws.
    truncateVector(allVariables, states.length); 
}

public void setBlocks(JavaSimulationBlockState states[])
{   for (int i=0; i < states.length; i++) 
    {   ((JavaSimulationBlock) allBlocks.elementAt(i)).setState(states[i]); 
    }
    // Same positional restore for blocks; blocks registered after the snapshot are discarded.
    truncateVector(allBlocks, states.length); 
}

public void setCodes(JavaSimulationCodeState states[])
{   for (int i=0; i < states.length; i++) 
    {   ((JavaSimulationCode) allCodes.elementAt(i)).setState(states[i]); 
    }
    // Same positional restore for code entries.
    truncateVector(allCodes, states.length); 
}

/**
 * Removes from the end until the list is no longer than size.
 */
private void truncateVector(Vector v, int size) 
{   while (v.size() > size) 
    {   v.remove(v.size()-1); }
}

public void forceOpen(JavaSimulationObject object) 
{   jsFrame.forceOpen(object); 
}

    /*************************************************************
    *   static routines for parsing names
    *************************************************************
    *
    *   name[5]     - BlockVariable where name[] is JavaSimulationObject
    *               - JavaSimulationObject if name[] is BlockVariable       
    *   note that name[] does not handle multidimensional
    */  

    public static String parseArrayName(String objectName) 
    {   int index = objectName.indexOf("["); 
        // No '[' means the name is not an array reference, so null is returned.
        if (index == -1) return null; 
        // Keeps the text before the first '[' trimmed; "arr [5]" gives "arr" and "grid[1][2]"
        // gives "grid".
        objectName = objectName.substring(0,index).trim(); 
        return objectName; 
    }

    /**
     * Parses the trimmed text between the first '[' and the next ']': "arr[ 5 ]" gives 5,
     * "grid[1][2]" gives 1. A missing bracket or a non-integer such as "arr[i]" gives -1, as does
     * the literal "arr[-1]", so -1 cannot tell these apart.
     */
    public static int parseArrayIndex(String objectName) 
    {   int index = objectName.indexOf("["); 
        if (index == -1) return -1; 
        objectName = objectName.substring(index + 1).trim(); 
        index = objectName.indexOf("]"); 
        if (index == -1) return -1; 
        objectName = objectName.substring(0,index).trim(); 
        try
        {   return Integer.parseInt(objectName);
        }
        catch(NumberFormatException nfe) 
        {   return -1; 
        }
    }

    /************************************************************************
    *
    *   static routines
    *
    *************************************************************************
    */

    public static String removeWhiteSpace(String text) 
    {   if (text.indexOf(" ") == -1) return text; 
        // Only the space character is removed; tabs and newlines stay. Text without a space is
        // returned unchanged.
        StringBuffer output = new StringBuffer(); 
        for (int i=0; i < text.length(); i++) 
        {   if (text.charAt(i) != ' ') 
            {   output.append(text.charAt(i)); 
            }
        }
        return output.toString(); 
    }

}
