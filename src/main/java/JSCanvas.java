/*
 * Lays out and draws the simulation's objects, messages, arrows and optional debug text onto the
 * double-buffered image that JeliCanvas provides through canvasGC and the graphics array. Each
 * fillImage(w,h) call recomputes every standard position from scratch: messages are stacked in a
 * left column or the lower-right corner, arrays get their own column, other objects step along a
 * row or column, and base classes sit beside their subclass. The largest object extents are
 * recorded for resizeToFit, and imageFilled is set at the end so waitForImageFilled can poll for a
 * finished redraw. Mouse handlers expand blocks or objects, drag items, or toggle breakpoints.
 */
import Jeli.Utility;
import Jeli.Widgets.JeliCanvas;
import Jeli.Widgets.JeliDraggable;
import Jeli.Widgets.JeliRefreshable;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.util.Vector;

/** The canvas for displaying the contents of the processor.
 * There is an offscreen image for double buffering, with 
 * several graphics contexts for writing on that image.
 */
public class JSCanvas extends JeliCanvas implements JeliRefreshable{
    /** Index of graphics context used to display color for red. */
    public static final int RED = 0;
    /** Index of graphics context used to display color for gray. */
    public static final int GRAY = 1;
    /** Index of graphics context used to display pale gray. */
    public static final int LIGHTGRAY = 2;
    /** Index of graphics context used to write black on. */
    public static final int BLACK = 3;
    /** Index of graphics context used to color the background white. */
    public static final int WHITE = 4;

    /** Index of graphics context used for the internal class color. */
    public static final int INTERNAL_CLASS_COLOR_NUMBER = 5;
    
    /** Index of graphics context drawn in magenta. */
    public static final int GREEN = 6;
    
    /** Index of graphics context drawn in gray. */
    public static final int DARKGRAY = 7;
    
    /** vertical spacing for statement display. */
    public static final int DELTA_Y = 1;
    
    /** vertical spacing for shading of statement display. */
    public static final int SHADE_DELTA_Y = 0;

    /**
     * Supplies the block and offset info, the pc stack text and frame resizing.
     */
    private JSFrame jsFrame;
    /**
     * Source of the display flags, arrows, paths, hit tests and the mouse and animation locks.
     */
    private JSController jsController;
    /**
     * Set on a plain press when an item's checkIn hits; moved on drag and cleared on every
     * release.
     */
    private JeliDraggable draggedItem = null;
    /**
     * Drawn last on each fill, with the current time in milliseconds.
     */
    private Mover mover = null;
    /**
     * Its y stays at boundaryTopOffset, while width and height are rewritten on every fill;
     * getFullBoundary hands out this same object, so callers see the later updates.
     */
    private Rectangle fullBoundary = null;
    /**
     * Every simulation object; element 0's width sets where the object list starts, and this list
     * is searched for breakpoint clicks.
     */
    private  Vector allObjects;
    /**
     * Mixes DraggableMessage and JavaSimulationObject entries in drawing order; an object at index
     * 0 is never given a standard position here.
     */
    private Vector allDisplayedObjects;
    
    /**
     * Set true only at the end of fillImage(w,h) and cleared by waitForImageFilledOne.
     */
    private boolean imageFilled = false;
    
    /** Space fill image leaves at the top of the canvas. */
    private int boundaryTopOffset = 20;
    
    /**
     * Gaps added after each placed object: gapX between columns, gapY between rows.
     */
    private int gapX = 10;
    private int gapY = 10;
    
    /** If not null, set to default font in fill image. */
    private Font font = null;
    
    /**
     * Rightmost and lowest object edges from the last fill, reset to 0 at its start.
     */
    private int largestX = 0;
    private int largestY = 0;
    
    /**
     * When true, non-array objects step downward; when verticalArrayLayout is true, arrays go into
     * their own column left of the other objects.
     */
    private boolean verticalObjects = false;
    private boolean verticalArrayLayout = true;
    
    /**
     * Last mouse position, shown only in the lock panel.
     */
    private int mouseX;
    private int mouseY;
    
    /** True if left button is pressed */
    boolean leftButtonDown = false;  
    
    
    /** Constructor for JSCanvas. */
    public JSCanvas(int w, int h, JSFrame jsFrame,JSController jsController){
    	this.jsFrame = jsFrame;
        this.jsController = jsController;
        // Eight contexts match the index constants 0 to 7.
        setPreferredSize(w,h);
        setGraphicsSize(8);
        setGraphicsColor(RED,Color.red);
        setGraphicsColor(GRAY,Utility.jeliLightGray);
        setGraphicsColor(LIGHTGRAY,Utility.jeliVeryLightGray);
        setGraphicsColor(BLACK,Color.black);
        setGraphicsColor(WHITE,Color.white);
        setGraphicsColor(INTERNAL_CLASS_COLOR_NUMBER,Color.blue);
        setGraphicsColor(GREEN,Color.magenta);
        setGraphicsColor(DARKGRAY,Color.gray);
        // refresh replaces the blue set just above with the configured internal-class color.
        refresh();
        
        fullBoundary = new Rectangle(0,boundaryTopOffset,0,0);
    }
    
    
    /** Sets the way objects are laid out in the JSCanvas. If true,
     * objects will be laid out vertically, otherwise horizontally.
     */
    public void setVerticalObjects(boolean v){
    	verticalObjects = v;
    }
    
    /** Set default font for all graphics contexts. */
    public void useFont(Font font){
   	 // Applied to canvasGC and to every graphics context at the start of each fill.
   	 this.font = font;
    }
    
    /** Sets current objects for display in applet. */
    public void setAllObjects(Vector v){
    	allObjects = v;
    }
    
    /** Set current displayed objects for display in JSCanvas. */
    public void setAllDisplayedObjects(Vector v){
        allDisplayedObjects = v;
    }
    
    /** Returns bounding rectangle for all image.  */
    public Rectangle getFullBoundary(){
    // Returns the live rectangle, not a copy.
    return fullBoundary;
    }
    
    /** Sets mover that is drawn on the canvas. */
    public void setMover(Mover m){
        mover = m;
    }
    
    /**
     * Synchronized like fillImage(w,h), so layout cannot change while canvasImage is being copied.
     */
    public synchronized Image getImage(){
        int count = 0;
        /* Fill the image, at most a few times. */
        while(fillImage()&&(count++)<5);
        // A separate image is returned, so later redraws of canvasImage leave the caller's
        // snapshot unchanged.
        Image copy = createImage(canvasImage.getWidth(null),canvasImage.getHeight(null));
        Graphics g = copy.getGraphics();
        g.drawImage(canvasImage,0,0,null);
        fillImage();
        return copy;
    }
    
    /**
     * Sizes the fill to the component's current bounds, with fullBoundary's height reduced by the
     * top offset.
     */
    public boolean fillImage(){
        Rectangle bounds = getBounds();
        
        fullBoundary.width = bounds.width;
        fullBoundary.height = bounds.height-boundaryTopOffset;
        fillImage(bounds.width,bounds.height);
     return false;
    }
    
    
    protected synchronized void fillImage(int w,int h){
        // Stays 10 only when allObjects is empty.
        int objectListX=10;
        // Total height of the lower-right messages placed so far, so each one stacks above the
        // last.
        int lowerRightOffset = 0;
        super.fillImage(w,h);
        largestX = 0;
        largestY = 0;
        fullBoundary.width = w;
        fullBoundary.height=h-boundaryTopOffset;
        // Step added to standardPositionPoint before placing the next object, then reset to the
        // placed object's size plus a gap. For example, with width 120 and gapX 10, the first
        // object lands at objectListX and the next at objectListX+130.
        int standardYIncrement = 0;
        int standardXIncrement = 0;
        // Next y in the left column, which holds shown messages at x 15 and variables-only objects
        // at x gapX.
        int firstColumnY =0;  // Y position in first column.
        FontMetrics fm;
        if (font!=null){
            canvasGC.setFont(font);
        }
        
        if (graphics!=null){
            for(int i=0;i<graphics.length;i++){
                graphics[i].setFont(font);
            }
        }
        // The white background is painted only while the controller is not inhibiting display.
        if (!jsController.inhibitDisplay){
            graphics[WHITE].fillRect(0,0,w,h);
        }
        canvasGC.setColor(Color.black);
        
        int arrayCount=0;
        int maxArrayWidth = 0;

        // A first pass finds the widest array, because the array column's width must be known
        // before any other object is placed.
        for(int i=0;i<allDisplayedObjects.size();i++){
            if (allDisplayedObjects.elementAt(i) instanceof JavaSimulationObject){
                JavaSimulationObject obj = (JavaSimulationObject)allDisplayedObjects.elementAt(i);
                if (obj.isArray()){
                    arrayCount++;
                    maxArrayWidth = Math.max(maxArrayWidth,obj.getW());
                }
            }
        }
        // Assumes element 0 is a JavaSimulationObject; the list starts 20 pixels right of it.
        if (allObjects.size() >0){
            objectListX = ((JavaSimulationObject)allObjects.elementAt(0)).getW() + 20;
        }
        
                // Arrays start at the old objectListX and the rest shift past the widest array.
                // For example, if element 0 is 200 wide and the widest array is 150, arrays sit at
                // x 220 and other objects start at 380.
                int verticalArrayX = objectListX;
            int verticalArrayY = 0;
        if (verticalArrayLayout && arrayCount>0){


            objectListX += maxArrayWidth + gapY;
            
        }
        Point  standardPositionPoint = new Point(objectListX,0); // Position of the current object
        // except in vertical object case
        
        // Pass the block and ofsset info down to all of the displays 
        BlockAndOffset blockAndOffset = jsFrame.getBlockAndOffset();
        jsController.removeAllArrows(); // Arrows are drawn again below.
        for(int i=0;i<allDisplayedObjects.size();i++){
        
            if (allDisplayedObjects.elementAt(i) instanceof DraggableMessage){
                // Have the message itself displayed
                DraggableMessage message = (DraggableMessage)allDisplayedObjects.elementAt(i);
                // Messages the controller hides are neither positioned nor drawn.
                if (jsController.getShowDraggable(message.getId())){
                    if (message.getStandardLowerRight()){
                        // Anchored 5 pixels in from the bottom-right and raised by the earlier
                        // stack. In an 800x580 boundary, a 100x30 message goes to (695,545), and a
                        // second one 30 high goes to (695,510).
                        Point p = new Point(fullBoundary.width - message.getW()-5,
                        fullBoundary.height-message.getH()-5-lowerRightOffset);
                        message.setStandardPosition(p);
                        
                        lowerRightOffset += message.getH()+5;
                        message.display(canvasGC);
                        
                        
                    }
                    else{
                        message.setStandardPosition(new Point(15,firstColumnY));
                        message.display(canvasGC);
                        
                        firstColumnY += message.getH()+gapY;
                        
                    }
                }
                 
            }
            else{
                JavaSimulationObject object = (JavaSimulationObject)allDisplayedObjects.elementAt(i);
                // Skip base classes shown inside their subclass.
                if (JSController.internalBaseclass && (object.getSubClass()!=null)){
                    continue;
                }
                
                // The first object keeps its own position; the left column starts below its
                // maximum height.
                if (i==0){
                    firstColumnY = object.getMaxHeight()+gapY;
                }
                
                
                if (i>0){
                
                    // Variables-only objects go down the left column instead of the main row.
                    if (object.getVariablesOnly()){
                        object.setStandardPosition(new Point(gapX,firstColumnY));
                        firstColumnY += object.getMaxHeight()+gapY;
                    }
                    else{
                        // Place a base class next to its subclass.
                        if (object.getSubClass()!=null){
                        
                            // Reached only when internalBaseclass is off. It uses whatever
                            // standard position the subclass has at this point, so a subclass
                            // listed earlier keeps the pair together.
                            JavaSimulationObject subclass = object.getSubClass();
                            Utility.displayMessage(JSController.MT_CONFIG,"Setting standard position of base class "+object.getName());
                            
                            Point oldP = subclass.getStandardPosition();
                            
                            // With vertical layout the base class goes to the right of its
                            // subclass, otherwise below it with a 10 pixel gap. The step is
                            // enlarged so the next standard object clears it.
                            if (verticalObjects){
                                object.setStandardPosition(
                                new Point(oldP.x+subclass.getW()+gapX,oldP.y));
                                if ( object.getMaxHeight() + 15 > standardYIncrement){
                                    standardYIncrement = object.getMaxHeight()+gapY; 
                                }
                            }
                            else{
                                object.setStandardPosition(new Point(oldP.x,oldP.y+subclass.getH()+10));
                                if ( object.getW() + 15 > standardXIncrement){
                                    standardXIncrement = object.getW()+gapX;
                                }
                            }
                        }
                        else{
                            
                            // Vertical layout moves down by the previous object's height plus
                            // gapY.
                            if (verticalObjects){
                                standardPositionPoint.y +=standardYIncrement;
                                object.setStandardPosition(standardPositionPoint);
                                standardYIncrement = object.getMaxHeight()+gapY; 
                            }
                            else{
                                if (verticalArrayLayout ){
                                    if (object.isArray()){
                                        // Arrays stack down their own column from y 0, independent
                                        // of the main row's step.
                                        object.setStandardPosition(new Point(verticalArrayX,verticalArrayY));
                                        verticalArrayY += object.getMaxHeight()+gapY; 
                                    }
                                    else{
                                        standardPositionPoint.x +=standardXIncrement;
                                        object.setStandardPosition(standardPositionPoint);
                                        standardXIncrement = object.getW()+gapX;
                                    }
                                    
                                }
                                else{
                                    standardPositionPoint.x +=standardXIncrement;
                                    object.setStandardPosition(standardPositionPoint);
                                    standardXIncrement = object.getW()+gapX;
                                }
                            }
                        }
                    }
                }
                // Position and extents are read after drawing, since getPosition sets the actual
                // position used for largestX and largestY.
                object.displayTopLevel(canvasGC,graphics,blockAndOffset);
                object.getPosition(); // Set actual position 
                if (object.getActualX()+object.getW() > largestX) largestX = object.getActualX()+object.getW();
                if (object.getActualY()+object.getH() > largestY) largestY = object.getActualY()+object.getH();
            }
        }
        // Drawn after all objects so the red source-to-destination arrow appears on top.
        displaySourceDestination();
        jsController.drawArrows();
        
        if (mover!=null){
            mover.draw(canvasGC,System.currentTimeMillis());
        }
        
        // Debug text goes in a fixed column at x 350 starting at y 500, with lines every 20
        // pixels.
        int ydisp = 500;
        if (jsFrame.getShowPc()){
            String[] pcStack = jsFrame.getPcStackString();
            for(int i=0;i<pcStack.length;i++){
                canvasGC.drawString(pcStack[i],350,ydisp);
                ydisp += 20;
            }
        }
        
        
        ydisp+=20;
        
        // Each line starts with y or n for whether the object is referenced.
        if (jsController.getShowObjects()){
            canvasGC.drawString("Number of objects is "+allObjects.size(),350,ydisp);
            ydisp += 20;
            
            for(int i=0;i<allObjects.size();i++){
                JavaSimulationObject object = (JavaSimulationObject) allObjects.elementAt(i);
                String refString = "n ";
                if (object.isReferenced()){
                    refString = "y ";
                }
                canvasGC.drawString(refString+"   "+object.getShortDescriptor()+" display lines = "+
                    object.getTotalDisplayLines() ,350,ydisp);
                ydisp += 20;
            }
            
            canvasGC.drawString("Number of displayed objects is "+allDisplayedObjects.size(),350,ydisp);
            ydisp += 20;
            
            for(int i=0;i<allDisplayedObjects.size();i++){
                if (!(allDisplayedObjects.elementAt(i) instanceof JavaSimulationObject)){
                    // Entries that are not simulation objects, such as messages, are listed by
                    // their class name.
                    canvasGC.drawString("   i="+i+"" + allDisplayedObjects.elementAt(i).getClass().getName(),350,ydisp);
                }
                else{
                    JavaSimulationObject object = (JavaSimulationObject) allDisplayedObjects.elementAt(i);
                    canvasGC.drawString("   "+object.getShortDescriptor()+" display lines = "+
                    object.getTotalDisplayLines() ,350,ydisp);
                    
                }
                ydisp += 20;
            }
        }
        
        // Each block line starts with + if active and * if expanded, followed by the owning
        // object, the block name and serial, any super block, the returned destination, the code
        // size and the signature.
        if (jsController.getShowBlocks()){
            Vector blockList = jsController.getBlockList();
            
            for(int i=0;i<blockList.size();i++){
                JavaSimulationBlock block = (JavaSimulationBlock)blockList.elementAt(i);
                String expanded;
                if (block.getExpanded()){
                    expanded = "*";
                }
                else{
                    expanded = " ";
                }
                String active;
                if (block.getActive()){
                    active = "+";
                }
                else{
                    active = " ";
                }
                String sblock;
                if (block.getSuperBlock()==null){
                    sblock ="";
                }
                else{
                    sblock = "   sb: " + block.getSuperBlock().getName();
                }
                String sigString = JSSigniture.getString(block.getSigniture());
                
                canvasGC.drawString(active+expanded+block.getObject().getSerialNumber()+" "
                +block.getObject().getName()+":  "+block.getName()
                 +"("+block.getSerialNumber()+") "+sblock+" ret="+block.getReturnedDestination() +" size="+block.getCodeSize()+" " + sigString
                ,350,ydisp);
                ydisp += 20;
            }
            
        }
        if (jsController.getShowLocks()){
            fm = canvasGC.getFontMetrics();
            // The lock panel is right-aligned using the width of a sample string and takes the
            // bottom five lines.
            int x = getBounds().width - fm.stringWidth("Animation lock: false xxxxxxx");
            int deltaY = (fm.getMaxAscent() + fm.getMaxDescent()+2);
            int y = getBounds().height - 5*deltaY;

            
            Point sp = jsController.getSourcePoint();
            Point dp = jsController.getDestPoint();
            
            canvasGC.drawString("Animation lock: "+ jsController.getAnimationActive(),
                x,y);
            canvasGC.drawString("Mouse lock: "+ jsController.getMouseActive(),
                x,y+deltaY);
            canvasGC.drawString("Source Point: "+ pointString(sp),
                x,y+2*deltaY);
            canvasGC.drawString("Dest Point: "+ pointString(dp),
                x,y+3*deltaY);
            canvasGC.drawString("Mouse: ("+mouseX+"," +mouseY+ ")",
                x,y+4*deltaY);
            
            
        }
        // Signals waitForImageFilledOne that a full redraw has finished.
        imageFilled = true;
    }
    
   
    /** Makes the enclosing frame just big enough to hold what's being
     * displayed in the canvas.
     */
    
    public void resizeToFit(){
         Rectangle bounds = getBounds();
        // The required growth is the extent plus a 10 pixel margin, and may be negative. For
        // example, with largestX 700 and width 640, deltaX is 70; with largestY 500 and height
        // 480, deltaY is 500+20+10-480 = 50.
        int deltaX = largestX+10 - bounds.width;
        int deltaY = largestY+boundaryTopOffset+10 - bounds.height;
        jsFrame.resizeDelta(deltaX,deltaY);
        
    }
    
    private String pointString(Point p){
        // A missing point prints as an empty string.
        if (p==null) return "";
    return "("+p.x+","+p.y+")";   
    }
    
    /** Returns true when image is filled. */
    public synchronized boolean getImageFilled(){
        return imageFilled;
    }
    
    public synchronized void setImageFilled(boolean v){
        imageFilled = v;
    }
    
    /** Waits for the image to be filled, repeating up to 10 times
     * while positions keep changing.
     */
    public void waitForImageFilled(){
        // Clears the controller's position-changed flag before each redraw and stops after the
        // first redraw during which nothing set it, with at most 10 redraws.
        for(int i=0;i<10;i++){
            jsController.setPositionChanged(false);
            waitForImageFilledOne();
            if (!jsController.getPositionChanged()){
                return;
            }
            
            
        }
    }
    
    
    /** Repaints until the image has been filled. */
    private void waitForImageFilledOne(){
        // Requests repaints every 20 ms until a fill sets imageFilled; there is no timeout, and
        // interrupts are ignored.
        boolean v=false;
        setImageFilled(false);
        while (!v){
            repaint();
            try{
                Thread.sleep(20);
            }
            catch(InterruptedException e){
                // nothing
            }
            v = getImageFilled();
        }

    }
    
    
    private void displaySourceDestination(){
        Point sourcePt = jsController.getSourcePoint();
        Point destPt = jsController.getDestPoint();
        displaySourceDestination(sourcePt,destPt);
    }
    
    /** Display arrow from source to destination. */
    private void displaySourceDestination(Point sourcePt,Point destPt){
        
        // No arrow is drawn unless both points exist and the controller can build a path.
        if ((sourcePt==null)||(destPt==null)) return;
        
        Utility.displayMessage(JSController.MT_PATH,"Calling jsController.makePath from JSCanvas");
        JSPath jsPath = jsController.makePath(sourcePt,destPt);
        if (jsPath==null){
            return;
        }
        
         Utility.displayMessage(JSController.MT_DISPLAY,"Drawing arrow ("+jsPath.numSegments()+
            ") from source ("+sourcePt.x+","+sourcePt.y+")"+
            " to dest ("+destPt.x+","+destPt.y+")");
        // The size argument is a third of the red context's font line height.
        FontMetrics fm = graphics[RED].getFontMetrics();
        int deltaY = (fm.getMaxAscent() + fm.getMaxDescent()); 
        
        jsPath.draw(graphics[RED],deltaY/3 );

        
    }
    
    
    
    public void jeliMouseEnter(){
    	super.jeliMouseEnter();
    	// Runs after the base class's enter handling.
    	jsFrame.setTick(3);
    }
    
    /** Called when mouse is pressed.
     * Look for draggable and display information about it.
     */
    public void jeliMousePressed(int x,int y,int mod,int count){
    	// Counts buttons held; leftButtonDown persists between events, so pressing another button
    	// while the left is held counts two.
    	int numButtonsDown = 0;
        jsController.setMouseActive();
                
       if ((mod & InputEvent.BUTTON1_MASK) !=0){
               leftButtonDown = true;
               numButtonsDown++;
       }
       else if (leftButtonDown) numButtonsDown++;
       
       if ((mod & InputEvent.BUTTON2_MASK) != 0){
               numButtonsDown++;
       }

       if ((mod & InputEvent.BUTTON3_MASK) != 0){
               numButtonsDown++;
       }

       // A press without Shift and with at most one button tries, in order, a block triangle, an
       // object triangle, then the first displayed item hit, which becomes the drag target.
       if ((mod & InputEvent.SHIFT_MASK) == 0
               &&(numButtonsDown <= 1)){

               JavaSimulationBlock block = jsController.findInBlockTriangle(x,y); 

               if (block!=null){
                   jsFrame.insertExpandedEvent(block); 
                   repaint();
                   return;
               }
               JavaSimulationObject object=  jsController.findInObjectTriangle(x,y);
                if (object!=null){
                   jsFrame.insertExpandedEvent(object); 
                   repaint();
                   return;
               }
               for(int i=0;i<allDisplayedObjects.size();i++){
                   // Every displayed entry, message or object, is cast to JeliDraggable.
                   JeliDraggable dItem = (JeliDraggable) allDisplayedObjects.elementAt(i);
                   if ((dItem).checkIn(x,y) != null) {
                       jsController.getMouseActive();
                       draggedItem=dItem;
                       repaint();
                       return;
                    }
                }
       }
        
        
        else{ 
            // Shift or several buttons down toggles a breakpoint.

            Utility.displayMessage(JSController.MT_MOUSE,"Trying to set breakpoints");
        // Only the first hit object is handled: Ctrl prints signature info for the code line at y,
        // otherwise the breakpoint at the click is toggled.
        for(int i=0;i<allObjects.size();i++){
            JeliDraggable dItem = (JeliDraggable) allObjects.elementAt(i);
            Utility.displayMessage(JSController.MT_MOUSE,"Checking draggable "+dItem);
            if ((dItem).checkIn(x,y) != null && dItem instanceof JavaSimulationObject) {
                    
                    JavaSimulationObject jso = (JavaSimulationObject)dItem;
                    Utility.displayMessage(JSController.MT_MOUSE,"trying to set breakpoint in object "+jso.getSerialNumber());
                    if ((mod & InputEvent.CTRL_MASK) !=0){
                                    System.out.println("Got CTRL-SHIFT-CLICK on "+dItem);
                                    JavaSimulationCode cd = jso.getCodeAtY(y);
                                    if (cd!=null){
                                        cd.displaySignitureInfo();
                                    }
                    }
                    else{
                        jsController.toggleBreakpoint(jso,x,y); 
                        
                    }
                return;
            }
        }
        Utility.displayMessage(JSController.MT_MOUSE,"Trying to set breakpoints done");
        }

    }
    
    /** Called when the mouse button is released */
    public void jeliMouseReleased(int x,int y,int mod,int count){
       if ((mod & InputEvent.BUTTON1_MASK) !=0){
               leftButtonDown = false;
       }
    // Info is shown only if something was being dragged and Shift is down at the release; the
    // drag always ends on release.
    if (draggedItem != null) {
        // Info is shown only when Shift is down at release.
        if ((mod & InputEvent.SHIFT_MASK) != 0) draggedItem.showInfo();
        }
        draggedItem = null;
    jsController.setMouseDone();
    repaint();
    }

    /** Called when the mouse is dragged */
    public void jeliMouseDragged(int x,int y){
    // Dragging is ignored while an animation holds the lock.
    if ((draggedItem != null)&&!jsController.getAnimationActive()) {
        draggedItem.moveto(x,y);
            repaint();
        }
    }

    public void jeliMouseMoved(int x,int y){
       mouseX = x;
       mouseY = y;
       // Repaints only in mouse-debug mode, to refresh the coordinates in the lock panel.
       if (JSController.debugMouse) repaint();
    }
      
     /**
      * Gives direct access to the offscreen image's main context.
      */
     public Graphics getCanvasGC(){
         return canvasGC;
     }
     
     
     public void refresh(){
        // Re-reads the internal-class color from the color setting on each call.
        setGraphicsColor(INTERNAL_CLASS_COLOR_NUMBER,Utility.hm.getColor(JSFrame.COLOR_NUMBER_INTERNAL_CLASS));
    }
}
