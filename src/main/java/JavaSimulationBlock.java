/*
 * Models one block of a simulated Java program: a method, main, or a brace block. It holds the
 * block's local variables and statements, steps through those statements one at a time, and draws
 * itself as source text. Execution is driven from outside through a ProgramCounter. executeNext
 * picks a handler by statement kind, and multi-pass statements record progress in
 * progCounter.substep and step the offset back (decOffset or jsFrame.decPc) so the same statement
 * is visited again for its animation or after a called method returns. Name lookup runs from this
 * block's variables up the superBlock chain to the owning object's fields. Drawing produces either
 * a one-line header or the full body, and records y positions so an expand-mode pass can stop once
 * it passes a display limit. The constructor registers vars and code with the controller, but
 * object stays null until setObject, which execution, lookup and display all rely on.
 */
import Jeli.Utility;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * Satisfies StaticallyDefined through staticallyDefined(), which asks the outermost enclosing
 * block's object.
 */
public class JavaSimulationBlock implements StaticallyDefined {
  /**
   * These values go into type; only the two method types get an access, return-type and parameter
   * header when drawn, TYPE_MAIN draws a fixed main header, and anything else draws an opening
   * brace.
   */
  public static final int TYPE_PUBLIC_METHOD = 0;
  public static final int TYPE_PRIVATE_METHOD = 1;
  public static final int TYPE_BRACE = 2;
  public static final int TYPE_MAIN = 3;

  /**
   * Taken from globalSerialNumber at construction; drawn before the header only when
   * JSController.showSerialNumbers is set.
   */
  private int serialNumber;
  /**
   * Shared by every instance and only ever incremented, so numbers keep rising across blocks until
   * resetStaticVariables sets it back to 1.
   */
  private static int globalSerialNumber = 1;
  private String name;  // method name, may be empty for braces
  private JavaSimulationVariable vars[];
  private JavaSimulationCode code[];
  private boolean expanded = false;
  /**
   * Pixel offset from the block's x at which local variables and statements are drawn; drawPc also
   * steps back by it to place the program-counter arrow in the margin.
   */
  private int indent = 20;   // indent of block
  private boolean active = false;
  private int type;  // one of the type fields above
  /**
   * Enclosing block, or null for the outermost one; findVariable, displayAsExpanded,
   * staticallyDefined and checkExpandDone all walk up this chain.
   */
  private JavaSimulationBlock superBlock = null;
  private JavaSimulationObject object;
  /**
   * Recomputed by each display call as the widest line drawn (header, variables plus their indent,
   * statements plus indent, end brace) and returned by getMaxWidth.
   */
  private int w = 0;  // maximum display width
  /**
   * Both points are mutated in place on every expanded display rather than replaced, so a caller
   * holding the reference from getParametersEnd or getLastStatementEnd sees later updates.
   */
  private Point parametersEnd = new Point(0,0);
  private Point lastStatementEnd = new Point(0,0);
  /**
   * Default return type shown in the header until setReturnVoid or setMethodReturn changes it.
   */
  private String methodReturn = "double";   // return type of method
  private String methodAccess = "public";
  /**
   * Triangle geometry written by drawTriangle and read by inTriangle for hit tests and by
   * displayExpanded for the bracket line; all zero until the first visible draw, apart from
   * triangleDeltaX.
   */
  private int triangleStartX, triangleStartY, triangleDeltaY;
  private int triangleDeltaX = 8;
  private int triangleCenterX, triangleCenterY;
  private JSController jsController;
  /**
   * Set by the calling statement to its own end point before the call starts, so it holds where
   * this method's return value is animated back to.
   */
  private Point returnedDestination = null;
  private boolean traceFlag = false;
  /**
   * Also written by displayShort, so it holds the header's y when the block is collapsed and the
   * end brace's y when expanded.
   */
  private int lastY;   // last y value, from last display or displayShort
  private int lastDisplayY = 0;  // display limit used in expand mode
  private boolean expandMode = false;  // in expand mode?
  private boolean expandModeDone = false;  // set when an expand mode display fitted the whole block
  /**
   * Written by checkExpandDone on each test, whether on this block or on the outermost block;
   * getUnsedY subtracts it from the limit.
   */
  private int lastCheckedY = 0;  // to keep track of what we have already checked
  /**
   * Line height from the most recent expanded display; zero before the first one.
   */
  private int deltaY;
  /**
   * Counts only the leading run of parameter variables, so parameters must come first in vars.
   */
  private int numParameters = 0;
  private JSSigniture[] signiture = null;
  private boolean staticMethod = false;

  public JavaSimulationBlock ( String name, JavaSimulationVariable vars[], JavaSimulationCode code[],
                               JSController jsController ) {
    this.name = name;
    this.vars = vars;
    this.code = code;
    this.object = null;    // to be set later with call to setObject
    this.jsController = jsController;
    type = TYPE_PUBLIC_METHOD;  // may be changed later with setType
    serialNumber = globalSerialNumber++;
    if ( vars != null ) {
      // Counting stops at the first non-parameter, so for vars [param, param, local, param]
      // numParameters is 2 and the fourth entry is treated as a local when building the signature.
      for ( int i = 0; i < vars.length && vars[i].getParameter(); i++ ) numParameters ++;
      // Every variable, parameter or local, gets this block as parent before it is handed to the
      // controller.
      for ( int i = 0; i < vars.length; i++ ) vars[i].setParent ( this );
    }
    jsController.registerVariables ( vars );
    jsController.registerBlocks ( code );
  }

  /**
   * After this the next block constructed gets serial number 1 again, regardless of how many
   * blocks already exist.
   */
  public static void resetStaticVariables() {
    globalSerialNumber = 1;
  }

  /**
   * Captures only the expanded and active flags; variable values are not part of the snapshot.
   */
  public JavaSimulationBlockState makeBlockState() {
    return new JavaSimulationBlockState ( expanded, active );
  }

  /**
   * Restores the flags directly, so unlike setActive(true) it does not reset local variables.
   */
  public void setState ( JavaSimulationBlockState blockState ) {
    expanded = blockState.expanded;
    active = blockState.active;
  }

  public void setStaticMethod() { staticMethod = true; }
  public boolean isStaticMethod() { return staticMethod; }

  /**
   * Built lazily on first request and then cached; it is never rebuilt afterwards.
   */
  public JSSigniture[] getSigniture() {
    if ( signiture == null ) setSigniture();
    return signiture;
  }

  public String getSignitureString() {
    if ( signiture == null ) setSigniture();
    return JSSigniture.getString ( signiture );
  }

  /**
   * Entry i comes from vars[i], which relies on the parameters being the first numParameters
   * variables.
   */
  private void setSigniture() {
    signiture = new JSSigniture[numParameters];
    for ( int i = 0; i < numParameters; i++ ) {
      signiture[i] = vars[i].getSigniture();
    }
  }

  public int getNumParameters() { return numParameters; }

  public int getLastY() { return lastY; }
  public void setLastDisplayY ( int displayY ) { lastDisplayY = displayY; }
  /**
   * Turning expand mode on clears expandModeDone so only a new display that fits the whole block
   * can set it; turning it off leaves the flag as it was.
   */
  public void setExpandMode ( boolean expandMode ) { 
    this.expandMode = expandMode; 
    if ( expandMode ) expandModeDone = false;
  }
  public boolean getExpandModeDone() { return expandModeDone; }

  /**
   * Gives 0 outside expand mode or once the whole block has fitted; otherwise deltaY +
   * lastDisplayY - lastCheckedY, e.g. limit 300, last checked y 312 and line height 15 give 3.
   */
  public int getUnsedY() {
    if ( !expandMode ) return 0;
    if ( expandModeDone ) return 0;
    return deltaY + lastDisplayY - lastCheckedY;
  }

  /**
   * Returns true when y lies past the display limit so the caller stops drawing, and records y as
   * lastCheckedY on whichever block supplied the limit; this block's own expand mode wins, then
   * the outermost block's.
   */
  private boolean checkExpandDone(int y) {
    if ( expandMode ) {
      lastCheckedY = y;
      return lastDisplayY <  y;   // we went past end of blocks we can display
    }
    // check the outermost enclosing block
    JavaSimulationBlock sBlock = this;
    while ( sBlock.superBlock != null ) sBlock = sBlock.superBlock;
    if ( sBlock.expandMode ) {
      sBlock.lastCheckedY = y;
      return sBlock.lastDisplayY <  y;
    }
    // Without any block in expand mode the object's limit applies, and it uses <=, so with a limit
    // of 200 a y of exactly 200 stops here but not in the block tests above; object must already
    // be set.
    if ( !object.getExpandMode() ) return false;
    return object.getLastDisplayY() <= y;
  }

  public void setTraceFlag ( boolean trace ) { traceFlag = trace; }

  public int getCodeSize() { 
    if ( code == null ) return 0;
    return code.length;
  }
  
  public int getSerialNumber() { return serialNumber; }
  public void setReturnedDestination ( Point p ) { returnedDestination = p; }
  public Point getReturnedDestination() { return returnedDestination; }
  public Point getLastStatementEnd() { return lastStatementEnd; }

  /**
   * Carries expanded, active and superBlock; setValue restores all three, including the
   * enclosing-block link that setState does not touch.
   */
  public BlockDescriptor getValueDescriptor() {
    return new BlockDescriptor ( expanded, active, superBlock );
  }

  /**
   * Requires both vars and code to be non-null; static locals of this block are added first, then
   * each statement adds its own.
   */
  public void addStaticVariables ( Vector variables ) {
    for ( int i = 0; i < vars.length; i++ )
      if ( vars[i].isStatic() ) variables.addElement ( vars[i] );
    for ( int i = 0; i < code.length; i++ ) code[i].addStaticVariables ( variables );
  }

  public void setValue ( BlockDescriptor val ) {
    expanded = val.expanded;
    active = val.active;
    superBlock = val.superBlock;
  }

  /**
   * Compares by identity, not by name, so a different variable with the same name gives false.
   */
  public boolean hasVariable ( JavaSimulationVariable var ) {
    if ( vars == null ) return false;
    for ( int i = 0; i < vars.length; i++ ) if ( vars[i] == var ) return true;
    return false;
  }

  public String getShortDescriptor() {
    return name + ": " + expanded + " " + active;
  }

  /**
   * Changes both the type used to pick the header form and the access word printed in it.
   */
  public void setPrivateMethod() {
    type = TYPE_PRIVATE_METHOD;
    methodAccess = "private";
  }

  public void setReturnVoid() { methodReturn = "void"; }
  public void setMethodReturn ( String s ) { methodReturn = s; }
  public JavaSimulationObject getObject() { return object; }
  public void setMethodAccess ( String s ) { methodAccess = s; }
  public Point getParametersEnd() { return parametersEnd; }
  public int getMaxWidth() { return w; }

  /**
   * Each statement receives the object, this block and its own index, so statements know their
   * position; must run before execution because object starts null.
   */
  public void setObject(JavaSimulationObject object) {
    this.object = object;
    if ( code == null ) return;
    for ( int i = 0; i < code.length; i++ ) code[i].setObjectAndBlock ( object, this, i );
  }

  public void setSuperBlock ( JavaSimulationBlock sblock ) {
    superBlock = sblock;
  }

  public JavaSimulationBlock getSuperBlock() { return superBlock; }

  public String getName() { return name; }

  /**
   * Offsets at or past code.length mean the closing-brace position, which is not a block start.
   */
  public boolean isStartBlock ( int offset )  {
    if ( offset >= code.length ) return false;
    return code[offset].isBlock();
  }

  /**
   * True for the closing-brace position, offset == code.length, and for anything beyond it.
   */
  public boolean isEndBlock ( int offset ) {
    return offset >= code.length;
  }
  
  public JavaSimulationCode getCode ( int offset ) { 
    if ( offset >= code.length ) return null;
    return code[offset]; 
  }

  /**
   * At the closing-brace position this gives lastStatementEnd, the point computed by the last
   * expanded display.
   */
  public Point getEndPoint ( int offset )  {
    if ( offset >= code.length ) return lastStatementEnd;
    return code[offset].getEndPoint();
  }

  /**
   * Unlike the code accessors this does not check vars for null.
   */
  public JavaSimulationVariable getVariable(int offset) {
    if ( offset >= vars.length ) return null;
    return vars[offset];
  }

  public JavaSimulationBlock getNewBlock(int offset) {
    if ( offset >= code.length ) return null;
    return code[offset].getNewBlock();
  }

  public void setType(int type) { this.type = type; }
  public void setExpanded(boolean isExpanded) { expanded = isExpanded; }
  public boolean getExpanded() { return expanded; }

  /**
   * Passes false where setActive passes true, and also resets every statement, which may recurse
   * into nested blocks.
   */
  public void resetToInitialState() {
    // clear local variables
    if ( vars != null )
      for ( int i = 0; i < vars.length; i++ ) vars[i].resetToInitialValue ( false );
    if ( code == null ) return;
    for ( int i = 0; i < code.length; i++ ) {
      code[i].resetToInitialState();
    }
  }

  public void setActive(boolean isActive) {
    // The message is logged on every request to activate, even when the block is already active.
    if ( isActive )
      Utility.displayMessage ( JSController.MT_SET_ACTIVE, "set active true called for block " + name + " with old value " +
                      active );
    // Returning early means activating an already active block does not reset its locals, and
    // deactivating never touches variable values.
    if ( active == isActive ) return;   // nothing to do if value is unchanged
    active = isActive;
    if ( isActive ) {  // useless to reset to value if not changing
      if ( vars != null )
        for ( int i = 0; i < vars.length; i++ ) vars[i].resetToInitialValue ( true );   // reset local variables
    }
  }

  public boolean getActive() { return active; }
  /**
   * Logs the statement name on each check past the end test.
   */
  public boolean isAssign ( int offset ) {
    if ( offset >= code.length ) return false;
    Utility.displayMessage ( JSController.MT_DISPLAY, "Check if this code an assignment: " + code[offset].getName() );
    return code[offset].isAssign();
  }

  public boolean isReturn ( int offset ) {
    if ( offset >= code.length ) return false;
    return code[offset].isReturn();
  }

  /**
   * An offset at or past the end is the closing brace and does nothing; otherwise the first test
   * that matches decides, so the string-return test is checked before the expression-return and
   * plain-return tests.
   */
  public void executeNext ( JSFrame jsFrame, ProgramCounter progCounter ) {
    int pc = progCounter.getOffset();
    if ( pc >= code.length ) return;
    if ( code[pc].isPrint() )
      executeNextPrint ( jsFrame, progCounter );
    else if ( code[pc].isAssign() )
      executeNextAssign ( jsFrame, progCounter );
    else if ( code[pc].isReturnExpressionString() )
      executeReturnExpressionString ( jsFrame, progCounter );
    else if ( code[pc].isReturnExpression() )
        executeReturnExpression ( jsFrame, progCounter );
    else if ( code[pc].isReturn() )
        executeReturnCall ( jsFrame, progCounter );
    else if ( code[pc].isSimpleCall() )
      executeSimpleMethodCall ( jsFrame, progCounter );
    else
      Utility.displayMessage ( 0, "Not an known statement type: " + code[pc].shortDescriptor() );
  }

  /**
   * Runs one called method per visit: substep counts calls already finished, so on entry with
   * substep k > 0, progCounter.assignedValue holds the result of call k-1 and goes into slot k-1;
   * once substep equals the call count the whole operand is evaluated and returned. With two
   * calls: substep 0 starts call 0, substep 1 stores its result and starts call 1, substep 2
   * stores that and returns.
   */
  private void executeReturnExpressionString ( JSFrame jsFrame,
                                                      ProgramCounter progCounter ) {
    int pc = progCounter.getOffset();
    int substep = progCounter.substep;
    int methodCallCount = code[pc].getMethodCallCount();
    if ( substep > 0 ) { // just executed method call, get return value
      if ( progCounter.assignedValue instanceof Double )
        code[pc].setMethodCallValue ( (Double)progCounter.assignedValue, substep-1 );
      else if ( progCounter.assignedValue instanceof String )
        code[pc].setMethodCallValue ( (String)progCounter.assignedValue, substep-1 );
      else 
        Utility.displayMessage ( 0, "Only methods that return double can be called in print" );
    }
    // substep is cleared before finishing so the next statement starts at its first pass.
    if ( methodCallCount == substep ) {   // we have done all of the called methods
      String s = code[pc].getValueString();
      s = evaluatePrintOperand ( s );
      progCounter.substep = 0;
      jsFrame.setReturnValue ( s );
      code[pc].setUseBox ( false );
      jsFrame.finishExecuteReturn();
      return;
    }
    Utility.displayMessage ( JSController.MT_CODE, "Method call count is " + methodCallCount
                    + " substep is " + substep );
    // The callee's return value is animated back to this statement's end point.
    Point returnDestination = code[progCounter.getOffset()].getEndPoint();
    Utility.displayMessage ( JSController.MT_CODE, "returnDestination in executeNextPrint is " + returnDestination );
    MethodCallDescriptor mcd = code[pc].parseMethodCallDescriptor (
          code[pc].getMethodCallString(substep), object );
    // A bad call or unknown method abandons the statement with a message and leaves substep
    // unchanged; this method never changes substep before starting a call.
    if ( mcd == null ) {
      Utility.displayMessage ( 0, "Ignoring statement because of invald method call" );
      return;
    }
    Utility.displayMessage ( JSController.MT_CODE, "parseMethodCallDesctiptor returned " + mcd );
    JavaSimulationBlock method = jsFrame.getCalledMethod ( this, mcd );
    if ( method == null ) {
      Utility.displayMessage ( 0, "Cannot find method " + mcd.methodName );
      return;
    }
    method.setReturnedDestination ( returnDestination );
    Utility.displayMessage ( JSController.MT_CODE, "executeCall called from exectueNextPrint" );
    jsFrame.executeCall ( method );
    // The statement records the callee and its argument signature only after executeCall has
    // started the method.
    code[pc].setMethodValues ( method, mcd.getSigniture ( this ) );
    jsFrame.redisplay();
  }

  /**
   * Uses the same one-call-per-visit protocol as executeReturnExpressionString, but on completion
   * the text goes to the frame output (with a newline for println) instead of being returned.
   */
  private void executeNextPrint ( JSFrame jsFrame, ProgramCounter progCounter ) {
    int pc = progCounter.getOffset();
    int substep = progCounter.substep;
    // handleMethodCalls runs only on the first visit, before the call count is read, so later
    // visits keep the same list of calls and stored results.
    if ( substep == 0 ) code[pc].handleMethodCalls();  // may not always be 0, as expression may call more than one!
    int methodCallCount = code[pc].getMethodCallCount();
    Utility.displayMessage ( JSController.MT_CODE, "Executing print with operand !" + code[pc].getOperand() + "!" );
    if ( substep > 0 ) {
      if ( progCounter.assignedValue instanceof Double )
        code[pc].setMethodCallValue ( (Double)progCounter.assignedValue, substep-1 );
      else if ( progCounter.assignedValue instanceof String )
        code[pc].setMethodCallValue ( (String)progCounter.assignedValue, substep-1 );
      else 
        Utility.displayMessage ( 0, "Only methods that return double can be called in print" );
    }
    if ( methodCallCount == substep ) {   // we have done all of the called methods
      String s = code[pc].getValueString();
      s = evaluatePrintOperand ( s );
      if ( code[pc].isPrintln() )
        jsFrame.addOutput ( s + "\n" );
      else
        jsFrame.addOutput ( s );
      progCounter.substep = 0;
      return;
    }
    Utility.displayMessage ( JSController.MT_CODE, "Method call count is " + methodCallCount
                    + " substep is " + substep );
    Point returnDestination = code[progCounter.getOffset()].getEndPoint();
    Utility.displayMessage ( JSController.MT_CODE, "returnDestination in executeNextPrint is " + returnDestination );
    MethodCallDescriptor mcd = code[pc].parseMethodCallDescriptor (
          code[pc].getMethodCallString(substep), object );
    Utility.displayMessage ( JSController.MT_CODE, "parseMethodCallDesctiptor returned " + mcd );
    if ( mcd == null ) {
      Utility.displayMessage ( 0, "Ignoring statement because of invald method call" );
      return;
    }
    JavaSimulationBlock method = jsFrame.getCalledMethod ( this, mcd );
    if ( method == null ) {
      Utility.displayMessage ( 0, "Cannot find method " + mcd.methodName );
      return;
    }
    method.setReturnedDestination ( returnDestination );
    Utility.displayMessage ( JSController.MT_CODE, "executeCall called from exectueNextPrint" );
    jsFrame.executeCall ( method );
    code[pc].setMethodValues ( method, mcd.getSigniture ( this ) );
    jsFrame.redisplay();
  }

  /**
   * fixType runs before the lookup, and the assign kinds are tested in this order, so a statement
   * that creates a new object is handled as new even if it also matches a later test.
   */
  private void executeNextAssign(JSFrame jsFrame, ProgramCounter progCounter) {
    int pc = progCounter.getOffset();
    code[pc].fixType(this);
    Utility.displayMessage ( JSController.MT_DISPLAY, "Setting source point in executeNext for assign" );
    VariableDescriptor var = findVariable(code[pc].getName());
    if ( var == null ) {
      Utility.displayMessage ( 0, "No such variable in scope: " + code[pc].getName() );
      return;
    }
    if ( code[pc].isAssignNew() )
      executeNextAssignObjectNew ( jsFrame, progCounter, var ); //handle new object
    else if ( code[pc].isAssignObject() )
      executeNextAssignObject ( jsFrame, progCounter, var ); //handle object assignment
    else if ( code[pc].isAssignExpression() )
      executeNextAssignDouble ( jsFrame, progCounter, var );  // handle double assignment of an expression
    else if ( code[pc].isAssignCall() )
      executeNextAssignCall ( jsFrame, progCounter, var );
    else
      Utility.displayMessage ( 0, "Found unknown assign statement: " 
                                     + code[pc].shortDescriptor() );
  }

  /**
   * Takes two visits. Substep 0 resolves the called block, keeps it in progCounter.methodToCall,
   * expands it with animation or makes it active, then sets substep 1 and steps the offset back so
   * the same statement runs again. Substep 1 resets substep, runs the call without assignment and
   * animates the argument. On substep 0 the resolved block is not checked for null.
   */
  private void executeSimpleMethodCall ( JSFrame jsFrame, ProgramCounter progCounter ) { // progCounter is at method call
    int pc = progCounter.getOffset();
    if ( progCounter.substep == 0 ) {  // first step: set up the called method
      Utility.displayMessage ( JSController.MT_BLOCK, "Found method call: " + code[pc].getName() + " in block " +
                      getName() + " of " + object.getName() );
      code[pc].setCalledBlock();
      JavaSimulationBlock block = code[pc].getCalledMethod();

      progCounter.methodToCall = block;   // save block to call
      Utility.displayMessage ( JSController.MT_CODE, "setActive called from executeSimpleMethodCall with substep 0" );
      if ( !block.displayAsExpanded() ) {
        Utility.displayMessage( JSController.MT_EXPAND_ANIMATE,
            "Block needs to be expanded" );
        jsController.animateExpandBlock ( block );
      }
      else
        block.setActive ( true );
      progCounter.substep = 1;
      progCounter.decOffset();
      return;
    }
    JavaSimulationBlock block = progCounter.methodToCall;
    progCounter.substep = 0;
    
    displayMessage ( "Source code name is " + code[pc].getName() );
    Utility.displayMessage ( JSController.MT_DISPLAY, "Setting source point in executeMethodCall of current object" );
    jsFrame.executeCallNoAssign ( block );
    jsFrame.waitForRepaint();
    
    String operandString = (String)code[pc].getOperand();
    VariableDescriptor vard = findVariable ( operandString );  // may be null
    // An object operand animates that object; otherwise the argument values are animated only when
    // the call has at least one parameter.
    if ( vard != null && vard.getVariable().isObject() )
      jsFrame.animate ( vard.getVariable().getObjectValue() );
    else if ( code[pc].getSigniture().length > 0 )
      jsFrame.animate ( JSSigniture.getValueString ( code[pc].getSigniture() ) );
    code[pc].setMethodValues();
  }

  /**
   * The expression is rebuilt on both visits; the first evaluates it, puts the value in the
   * statement's box and the frame's return value, and steps back; the second animates from the box
   * and finishes the return.
   */
  private void executeReturnExpression ( JSFrame jsFrame, ProgramCounter progCounter ) {
    String operandString = (String)code[progCounter.getOffset()].getOperand();
    JavaExpression exp = new JavaExpression ( JavaExpression.TYPE_DOUBLE, operandString, this, jsController );
    JavaSimulationVariable var = exp.getObjectVariable();
    // expression is to return an object, evaluate, then highlight accordingly
    if ( progCounter.substep == 0 ) {
      progCounter.substep = 1;
      // When the expression names an object variable, the object itself is returned instead of a
      // numeric value.
      if ( var != null ) {  
        JavaSimulationObject objectValue = var.getObjectValue(); 
        jsFrame.setReturnValue ( objectValue );
        progCounter.getCode().setBoxValue ( objectValue );
        progCounter.decOffset();
      } else {
        Double expValue = new Double ( exp.evaluate() );
        jsFrame.setReturnValue ( expValue );
        progCounter.getCode().setBoxValue ( expValue );
        progCounter.decOffset();
      }
    }
    else {
      if ( var != null ) {
        jsController.animateReturn ( var.getObjectValue() );
        progCounter.getCode().setUseBox ( false );
        jsFrame.finishExecuteReturn();
      }
      else {
        jsController.animateReturn ( progCounter.getCode().getBoxValueString() );
        progCounter.getCode().setUseBox ( false );
        jsFrame.finishExecuteReturn();
      }
    }
  }

  /**
   * The first visit starts the called method with this statement's end point as its return target,
   * without stepping back; a later visit expects progCounter.assignedValue to hold a Double,
   * animates and returns it, then clears substep and the box.
   */
  private void executeReturnCall ( JSFrame jsFrame, ProgramCounter progCounter ) {
    Utility.displayMessage ( JSController.MT_METHOD, "Found method call in return statement" );
    if ( progCounter.substep == 0 ) {    // ok, we have not done prep yet
      progCounter.getCode().setCalledBlock();
      Point returnDestination = code[progCounter.getOffset()].getEndPoint();
      Utility.displayMessage ( JSController.MT_CODE, "returnDestination in executeReturnCall is " + returnDestination );
      JavaSimulationBlock method = progCounter.getCode().getCalledMethod();
      if ( method == null ) {
        Utility.displayMessage ( 0, "Cannot find method" );
        return;
      }

      method.setReturnedDestination ( returnDestination );
      Utility.displayMessage ( JSController.MT_CODE, "executeCall called from executeReturnCall with substep 0" );
      jsFrame.executeCall ( method );
      jsFrame.redisplay();
    }
    else {
    displayMessage ( "Substep = " + progCounter.substep + " in executeReturn" );
      jsController.animateReturn ( JSController.getDoubleString ( (Double)progCounter.assignedValue ) );
      progCounter.substep = 0;
      jsFrame.setReturnValue ( progCounter.assignedValue );
      jsFrame.finishExecuteReturn();
      progCounter.block.getCode ( progCounter.getOffset() ).setUseBox ( false );  // turn off box
    }
  }

  /**
   * Takes three visits. Substep 0 resolves and activates the called method and steps back. Substep
   * 1 runs the call and animates the first parameter or the argument values, leaving substep
   * unchanged here. Any later substep stores the returned value into the target variable.
   */
  private void executeNextAssignCall ( JSFrame jsFrame, ProgramCounter progCounter, VariableDescriptor var ) {
    Utility.displayMessage ( JSController.MT_METHOD, "Executing executeNextAssignDoubleCall for variable " 
      + var.getVariable().getName() );
    JavaSimulationCode thisCode = progCounter.getCode();
    thisCode.getSigniture();
    if ( progCounter.substep == 0 )  {   // first step: set up the called method
      thisCode.setCalledBlock();
      // The target variable is saved in the program counter on the first visit, while the store on
      // the last visit uses var as passed in that visit.
      progCounter.assignedVariable = var.getVariable();

      Point returnDestination = code[progCounter.getOffset()].getEndPoint();
      Utility.displayMessage ( JSController.MT_CODE, "returnDestination in executeNextAssignDoubleCall is " + returnDestination );
      JavaSimulationBlock method = thisCode.getCalledMethod();
      if ( method == null ) {
        Utility.displayMessage ( 0, "Cannot find method" );
        return;
      }
      method.setReturnedDestination ( returnDestination );
      // actually making called method active here
      if ( !method.displayAsExpanded() ) {
        Utility.displayMessage( JSController.MT_EXPAND_ANIMATE,
            "Block needs to be expanded" );
        jsController.animateExpandBlock ( method );
      }
      else
        method.setActive ( true );
      progCounter.substep = 1;
      progCounter.decOffset();
      return;
    }
    else if ( progCounter.substep == 1 ) {
      JavaSimulationBlock method = thisCode.getCalledMethod();
      JavaSimulationCode oldCode = progCounter.getCode();
      jsFrame.executeCall ( method );
      jsFrame.waitForRepaint();
      
      Object firstParameter = oldCode.getFirstParameter();
      if ( firstParameter != null && firstParameter instanceof JavaSimulationObject )
        jsFrame.animate ( (JavaSimulationObject)firstParameter );
      else if ( oldCode.getSigniture().length > 0 )
        jsFrame.animate ( JSSigniture.getValueString ( oldCode.getSigniture() ) );
      oldCode.setMethodValues();
    }
    else {
      displayMessage ( "Substep = " + progCounter.substep + " in executeNextAssignDouble" );
      // A Double is stored as a primitive double and an object by reference; any other returned
      // value leaves the variable unchanged, but the box is still cleared and substep reset.
      if ( progCounter.assignedValue instanceof Double ) {
        double returnedValue = ((Double)progCounter.assignedValue ).doubleValue();
        jsFrame.animate ( JSController.getDoubleString ( returnedValue ) );      // move object from return statement
        var.getVariable().setValue ( returnedValue );
      }
      else if ( progCounter.assignedValue instanceof JavaSimulationObject ) {
        JavaSimulationObject returnedObject = (JavaSimulationObject)progCounter.assignedValue;
        jsFrame.animate ( returnedObject );  // move object from return statement
        var.getVariable().setValue ( returnedObject );
      }
      jsFrame.waitForRepaint();
      progCounter.block.getCode ( progCounter.getOffset() ).setUseBox ( false );  // turn off box
      progCounter.substep = 0;
    }
  }

  /**
   * The value is computed on the first visit and kept in progCounter.assignedValue, so variables
   * changed before the second visit do not affect what is stored; the second visit animates it and
   * writes it into the variable.
   */
  private void executeNextAssignDouble ( JSFrame jsFrame, ProgramCounter progCounter,
                                         VariableDescriptor var ) {
    if ( progCounter.substep == 0 )  {
      progCounter.substep = 1;
      progCounter.assignedVariable = var.getVariable();

      JavaExpression exp = new JavaExpression ( JavaExpression.TYPE_DOUBLE,
                                       (String)code[progCounter.getOffset()].getOperand(),
                                       this, jsController );
      Double assignValue = new Double ( exp.evaluate() );
      progCounter.assignedValue = assignValue;
      progCounter.block.getCode ( progCounter.getOffset() ).setBoxValue (assignValue);
      progCounter.decOffset();   // to do the animation
    }
    else {
      Double assignValue = (Double)progCounter.assignedValue;
      // The message is only logged; a null here would still fail at the animation and unboxing
      // below.
      if ( assignValue == null ) Utility.displayMessage ( 0, "assignValue is null but it should not be" );
      progCounter.substep = 0;
      jsFrame.animate ( JSController.getDoubleString ( assignValue ) );
      var.getVariable().setValue ( assignValue.doubleValue() );
      progCounter.getCode().setUseBox( false );
      jsFrame.waitForRepaint();
    }
  }

  /**
   * Copies a reference: after the second visit both variables refer to the same object. A missing
   * or null source variable ends the statement after the first visit with a message.
   */
  private void executeNextAssignObject ( JSFrame jsFrame, ProgramCounter progCounter, VariableDescriptor var ) {
    Utility.displayMessage ( JSController.MT_CODE, "Handling simple object assignment" );
    if ( progCounter.substep == 0 ) {   // get object to assign
      String sourceName = (String)code[progCounter.getOffset()].getOperand();
      VariableDescriptor sourceVar = findVariable ( sourceName );
      if ( sourceVar == null ) {
        Utility.displayMessage ( 0, "Invalid source variable: " + sourceName );
        return;
      }
      JavaSimulationObject obj = sourceVar.getVariable().getObjectValue();
      if ( obj == null ) {
        Utility.displayMessage ( 0, "Source variable " + sourceName + " is null" );
        return;
      }
      progCounter.assignedValue = obj;
      progCounter.assignedVariable = var.getVariable();
      progCounter.block.getCode ( progCounter.getOffset() ).setBoxValue (obj);
      progCounter.substep = 1;
      // Steps back through the frame rather than through progCounter.decOffset, so the same
      // statement is visited again for the animation.
      jsFrame.decPc();   // to do the animation
    }
    else {
      progCounter.substep = 0;
      jsFrame.waitForRepaint();
      jsFrame.animate ( (JavaSimulationObject)progCounter.assignedValue );
      progCounter.block.getCode ( progCounter.getOffset() ).setUseBox ( false );  // turn off box
      var.getVariable().setValue ( (JavaSimulationObject)progCounter.assignedValue );
      jsFrame.waitForRepaint();
    }
  }

  /**
   * Creates the array on the first visit and jumps straight to substep 2, since there is no
   * constructor pass; the else branch handles any nonzero substep as the finishing pass.
   */
  private void executeNextAssignObjectNewArray(JSFrame jsFrame, ProgramCounter progCounter, JavaSimulationVariable var) {
    JavaSimulationObject array;
    String classTypeName = null;
    if ( progCounter.substep == 0 ) {   // new
      String operand = (String)code[progCounter.getOffset()].getOperand();
      int len = code[progCounter.getOffset()].getCountFromOperand();
      // A negative count from the operand ends the statement without a message or a created array.
      if ( len < 0 ) return;
      if ( !var.isDoubleArray() ) {
        int index = operand.indexOf ( "[" );
        // For object arrays the element class name is the trimmed text before the first '[';
        // double arrays pass null.
        if ( index != -1 ) classTypeName = operand.substring ( 0, index ).trim();
      }
      array = new JavaSimulationObject ( len, jsController, var.isDoubleArray(), classTypeName );
      jsController.registerDisplayedObject ( array );
      progCounter.createdObject = array;
      progCounter.assignedVariable = var;
      progCounter.block.getCode ( progCounter.getOffset() ).setBoxValue (array);
      jsFrame.waitForRepaint();
      progCounter.substep = 2;
      jsFrame.decPc();   // to do the animation
    }
    else {  // substep == 2
      // Source and destination points are set on the controller before finishExecuteConstructor so
      // the new array is animated from the statement to the target variable's box.
      jsController.setSourcePoint ( progCounter.block.getCode ( progCounter.getOffset() ).getEndPoint() );
      jsController.setDestPoint ( progCounter.assignedVariable.getBoxCenter() );
      jsFrame.finishExecuteConstructor();
      progCounter.block.getCode ( progCounter.getOffset() ).setUseBox ( false );  // turn off box
    }
  }

  /**
   * Array targets go to the array path; otherwise there are three visits. Substep 0 creates and
   * registers the object, substep 1 runs its constructor, and any later substep finishes
   * construction and clears the statement's created object and box. Substep 1 does not change
   * substep here.
   */
  private void executeNextAssignObjectNew ( JSFrame jsFrame, ProgramCounter progCounter, VariableDescriptor var ) {
    if ( var.getVariable().isArray() ) {
      executeNextAssignObjectNewArray ( jsFrame, progCounter, var.getVariable() );
      return;
    }
    JavaSimulationCode thisCode = code[progCounter.getOffset()];
    String operandString = (String)thisCode.getOperand();
    if ( progCounter.substep == 0 ) {   // new
      JavaExpression exp = new JavaExpression ( JavaExpression.TYPE_NEW, operandString, this, jsController );
      int returnValue = exp.newValue();
      // newValue returning -1 means the new expression failed, and the statement stops before any
      // object is created.
      if ( returnValue == -1 ) {
        Utility.displayMessage ( 0, "Error trying to create object" );
        return;
      }
      JavaSimulationObject obj = thisCode.createNewObject();
      if ( obj == null ) {
        Utility.displayMessage ( 0, "Error trying to create object" );
        return;
      }
      progCounter.createdObject = obj;
      thisCode.setCreatedObject(obj);
      progCounter.signiture = thisCode.getSigniture();
      progCounter.assignedVariable = var.getVariable();
      progCounter.expression = exp;

      jsFrame.registerJSObject ( obj );  // add this to list of objects
      jsFrame.forceOpen ( obj );  // display this object
      JavaSimulationObject jso = obj;
      // Each base class object up the chain is registered and forced open, so every level of the
      // hierarchy is shown.
      while ( jso.getBaseClass() != null ) {
        jso = jso.getBaseClass();   // go up through class hierarchy
        jsFrame.registerJSObject ( jso );  // add this to list of objects
        jsFrame.forceOpen ( jso );  // display this object
      }
      // An object with a base class is displayed through makeDisplayObject rather than itself.
      if ( obj.getBaseClass() == null )  // write obj, but not base class (to avoid repetition)
        jsFrame.registerDisplayedObject ( obj );
      else
        jsFrame.registerDisplayedObject ( obj.makeDisplayObject() );
      progCounter.substep = 1;
      jsFrame.decPc();   // to do the animation
    }
    else if ( progCounter.substep == 1 ) {
      Utility.displayMessage ( JSController.MT_CODE, "executeConstructor called from executeNextAssignOneObjectNew with substep 1" );
      jsFrame.executeConstructor ( progCounter.createdObject, progCounter.signiture );
      jsFrame.waitForRepaint();
      jsFrame.animate ( progCounter.expression.getMoveString() );
      progCounter.expression.setConstructorValues ( progCounter.createdObject, progCounter.signiture );
    }
    else {
      code[progCounter.getOffset()].setCreatedObject ( null );
      displayMessage ( "substep is 2 in executeNextAssignObject" );
      jsFrame.finishExecuteConstructor();
      progCounter.block.getCode ( progCounter.getOffset() ).setUseBox ( false );  // turn off box
    }
  }

  public JavaSimulationVariable findVariableFromName(String name) {
    VariableDescriptor vard = findVariable (name);
    if ( vard == null ) return null;
    return vard.getVariable();
  }

  /**
   * Resolution order: a "this." prefix goes straight to the object's fields, skipping locals; a
   * dotted name resolves the first segment recursively, or as a class with static variables if
   * that fails, then looks up the rest in that object; a bracketed name needs an integer literal
   * index; a plain name searches this block, then enclosing blocks, then the object's fields, so
   * locals shadow fields.
   */
  public VariableDescriptor findVariable(String name) {
    int index;
    VariableDescriptor varD; String objectName, param; JavaSimulationVariable var; JavaSimulationObject newObject;
    param = null;
    if ( name.startsWith("this.") ) {
      name = name.substring(5);
      return object.findVariable(name);
    }
    index = name.indexOf(".");
    // Only the first dot is split off here, so "a.b.c" looks up "a" locally and passes "b.c" to
    // that object's findVariable.
    if ( index != -1 ) {   // expand dot names if found
      objectName = name.substring(0,index);
      name = name.substring(index+1);
      varD = findVariable(objectName);
      if ( varD == null ) { // maybe it a name of static class
      newObject = jsController.getStaticVariablesClass(objectName);
      if ( newObject == null ) 
        return null; // neither a variable nor a class with static variables
      return newObject.findVariable(name);
      }
      var = varD.getVariable();
      // A non-object variable or a null reference before the dot gives null rather than an error.
      if ( !var.isObject() ) return null;
      newObject = var.getObjectValue();
      if ( newObject==null ) return null;
      return newObject.findVariable(name);
    }
    index = name.indexOf('[');
    if ( index != -1 ) {   // array element access
      param = name.substring(index+1);
      name = name.substring(0,index);
      index = param.indexOf(']');
      if ( index == -1 ) return null;
      param = param.substring(0,index);
      // The index must be a literal number: "a[2]" gives name "a" and index 2, while "a[i]" fails
      // to parse and gives null.
      try {
        index = Integer.parseInt(param);
      } catch ( NumberFormatException e ) { return null; }
      varD = findArrayVariable ( name, index );
      if ( varD != null ) return varD;
      // finally, look for an array field of the object
      return object.findVariable( name + "[" + index + "]" );
    }
    if ( vars != null )
      for ( int i = 0; i < vars.length; i++ ) 
        if ( vars[i].getName().equals(name) ) 
           return new VariableDescriptor ( null, this, i ); 
    if ( superBlock != null )
      return superBlock.findVariable(name);
    // finally, look for field of the object
    return object.findVariable( name );
  }

  /**
   * Searches only the local variables of this block and, while vars is non-null, of its enclosing
   * blocks; findVariable then falls back to the object's fields.
   */
  private VariableDescriptor findArrayVariable(String name, int index) {
    if ( vars != null ) {
      for ( int i = 0; i < vars.length; i++ ) 
        if ( vars[i].getName().equals(name) ) {
          JavaSimulationObject array = vars[i].getObjectValue();
          // A local array holding no object gives null here, and findVariable then tries an object
          // field of the same indexed name.
          if ( array == null ) return null;
          return array.getArrayVariableDescriptor ( index ); 
      }
      if ( superBlock != null )
        return superBlock.findArrayVariable(name,index);
    }
    return null;
  }

  /**
   * Collects objects reachable from this block: local variable values, objects held by statements
   * (created or new), and everything under nested blocks. Each object is flagged before it is
   * added, and flagged objects are skipped, so an object appears at most once in references and
   * objects flagged before the call are not added.
   */
  public void setReferenceBits(Vector references) {
    JavaSimulationObject object;
    if ( vars != null )
      for ( int i = 0; i < vars.length; i++ ) {
        object = vars[i].getObjectValue();
        if ( object != null && !object.isReferenced() ) {
          object.setReferenced(true);
          references.addElement(object);
        }
      }
    if ( code != null )
      for ( int i = 0; i < code.length; i++ ) {
        JavaSimulationBlock block = code[i].getBlockIfStart();
        if ( block!=null ) block.setReferenceBits(references);
        object = code[i].getCreatedObject();
        if ( object != null && !object.isReferenced() ) {
          object.setReferenced(true);
          references.addElement(object);
        }
        object = code[i].getObjectIfNew();
        if ( object != null && !object.isReferenced() ) {
          object.setReferenced(true);
          references.addElement(object);
        }
      }
  }

  /**
   * Only the outermost block's object decides; a block whose outermost ancestor has no object
   * gives false.
   */
  public boolean staticallyDefined() { 
    if ( superBlock != null ) return superBlock.staticallyDefined();
    if ( object == null ) return false;
    return object.staticallyDefined();
  }

  public String getEndString() { return "} // end " + name; }

  /**
   * An inactive, unexpanded block is shown open only when auto-expansion of subblocks is on and
   * its enclosing block is shown open.
   */
  public boolean displayAsExpanded() {
    if ( active || expanded ) return true;
    if ( jsController.getAutoExpandSubblocks() && superBlock != null ) return superBlock.displayAsExpanded();
    return false;
  }

  /**
   * Returns the number of text lines used; the collapsed form always uses one.
   */
  public int display ( Graphics g, Graphics gs[], int x, int y, BlockAndOffset blockAndOffset, int lastX ) {
    if ( displayAsExpanded() ) return displayExpanded ( g, gs, x, y, blockAndOffset, lastX );
    return displayShort ( g, x, y );
  }

  /**
   * Draws one header line; for method types it lists the parameter types from the leading
   * parameter variables, and for other types it shows the bare name.
   */
  private int displayShort ( Graphics g, int x, int y ) {
    String staticString = "";
    FontMetrics fm = g.getFontMetrics();
    String fullName = name;
    lastY = y;
    if ( staticMethod ) staticString = "static ";
    if ( type==TYPE_PUBLIC_METHOD || type==TYPE_PRIVATE_METHOD) {
      fullName = methodAccess + " " + staticString + methodReturn + " " + name;
      fullName = fullName + "(";
      if ( vars != null )
        for ( int i = 0; i < vars.length && vars[i].getParameter(); i++ ) {
          if ( i != 0 ) fullName = fullName + ",";
          fullName = fullName + vars[i].getFullTypeName();
        }
      fullName = fullName + ")";
    }

    // Draw triangle for active subfunctions
    drawTriangle(g, x, y, fm.getMaxAscent());

    if ( JSController.showSerialNumbers ) fullName = serialNumber + ": " + fullName;
    if ( !jsController.inhibitDisplay ) g.drawString(fullName+";",x,y);
    w = fm.stringWidth(fullName+":");
    return 1;
  }

  /**
   * Draws the header, the parameters beside it, the opening brace, locals, statements and the
   * closing brace, advancing y by deltaY per line and counting lines. After each advance
   * checkExpandDone may end drawing early, and the count returned is then the lines already
   * fitted, which is 0 when even the header is past the limit.
   */
  private int displayExpanded ( Graphics g, Graphics gs[], int x, int y, BlockAndOffset blockAndOffset, int lastX ){
    int lines = 1;
    int paramsCount = 0, paramsYSum = 0;
    String startString, endBrace = "}";
    String staticString = "";
    if ( traceFlag )
      Utility.displayMessage ( JSController.MT_EXPAND_ANIMATE, "displayExpanded in block " + name );
    if ( staticMethod ) staticString = "static ";
    FontMetrics fm = g.getFontMetrics();
    int halfHeight = fm.getMaxAscent()/2;
    // Line height is descent plus ascent plus one, e.g. ascent 12 and descent 3 give 16.
    deltaY = fm.getMaxDescent() + fm.getMaxAscent() + 1;
    int shadeDeltaY = fm.getMaxDescent() + fm.getMaxAscent() + 1;
    int shadeUpY = fm.getMaxAscent() + 0;
    // Both points are cleared so a zero lastStatementEnd later signals that no return statement
    // was found.
    parametersEnd.x = 0; parametersEnd.y = 0;
    lastStatementEnd.x = 0; lastStatementEnd.y = 0;

    if ( checkExpandDone ( y ) ) return 0;

    // gs[2] shades lines of the current block, gs[1] marks statements on the call stack, and gs[0]
    // draws the program counter and breakpoints, so gs needs at least three entries.
    if ( jsController.inCurrentBlock ( this ) && !jsController.inhibitDisplay )
      gs[2].fillRect ( x-3, y-shadeUpY, lastX-x+3, shadeDeltaY );

    // Draw triangle for active subfunctions
    drawTriangle(g, x, y, fm.getMaxAscent());
    if ( type==TYPE_PUBLIC_METHOD || type==TYPE_PRIVATE_METHOD ) {
      startString = methodAccess + " " + staticString + methodReturn + " "  + name + " (";
      // A method with no parameters closes its parenthesis on the header line and gets its own "{"
      // line below; otherwise the parenthesis stays open and the parameters follow on the header
      // line.
      if ( vars == null || vars.length == 0 || !vars[0].getParameter() ) startString = startString + ")";
    }
    else if ( type == TYPE_MAIN ) 
      startString = "public static void main(String[] args) {";
    else if ( type == TYPE_BRACE && name.length() > 0 )
      startString = "{  // start " + name;
    else
      startString = "{";
    if ( JSController.showSerialNumbers ) startString = serialNumber + ": " + startString;
    if ( !jsController.inhibitDisplay ) g.drawString(startString,x,y);
    w = fm.stringWidth(startString);
    // Starts just right of the header text at mid-height; parameter boxes below then move it.
    parametersEnd.x = x + w + 5;
    parametersEnd.y = y - fm.getMaxAscent()/2;
    y += deltaY;

    if ( checkExpandDone(y) ) return lines;
    lines++;
    if ( jsController.inCurrentBlock ( this ) && !jsController.inhibitDisplay ) 
      gs[2].fillRect ( x-3, y-shadeUpY, lastX-x+3, shadeDeltaY );
    if ( ( type==TYPE_PUBLIC_METHOD || type==TYPE_PRIVATE_METHOD )
                     && (vars==null || vars.length==0 || !vars[0].getParameter()) ) {
      if ( jsController.inCurrentBlock ( this ) && !jsController.inhibitDisplay )
        gs[2].fillRect ( x-3, y-shadeUpY, lastX-x+3, shadeDeltaY );
      if ( !jsController.inhibitDisplay ) g.drawString("{",x,y);
      y += deltaY;
      if ( checkExpandDone(y) ) return lines;
      lines++;
      if ( checkExpandDone(y) ) return lines;
    }
    if ( vars != null )
      for ( int i = 0; i< vars.length; i++ ) {
        int varIndent;
        if ( vars[i].getParameter() ) {
          varIndent = fm.stringWidth ( startString );
          // Undoes the advance made after the header so the first parameter is drawn on the header
          // line, to the right of "(".
          if ( i == 0 ) {
            y -= deltaY;
            lines--;
          }
        }	
        else
          varIndent = indent;
        if ( checkExpandDone(y) ) return lines - 1;
        // If variable is in the current block, shade the background
        if ( jsController.inCurrentBlock ( this ) && !jsController.inhibitDisplay &&
             ( i>0 || !vars[i].getParameter() ) )
          gs[2].fillRect ( x-3, y-shadeUpY, lastX-x+3, shadeDeltaY );
        // The fifth argument is true for any variable whose successor is not a parameter, which
        // marks the last parameter and every local.
        vars[i].display ( g, x+varIndent, y, active, i==vars.length-1 || !vars[i+1].getParameter(), false );
        if ( w < vars[i].getMaxWidth() + varIndent ) w = vars[i].getMaxWidth() + varIndent;
        if ( vars[i].getParameter() ) {
          // x becomes the rightmost parameter box centre and y the average of their centres, e.g.
          // boxes at y 40 and 56 give 48.
          parametersEnd.x = Math.max ( parametersEnd.x, vars[i].getBoxCenter().x );
          paramsYSum += vars[i].getBoxCenter().y;
          displayMessage ( "   parameters end for " + name + " variable " + i );
          paramsCount++;
        }
        if ( paramsCount > 0 ) {
          parametersEnd.y = paramsYSum/paramsCount;
          displayMessage ( "   parameters end for " + name + " count is " + paramsCount );
        }
        y += deltaY;
        if ( checkExpandDone(y) ) return lines;
        lines++;
        // After the last parameter, the opening brace goes on its own line.
        if ( vars[i].getParameter() && (i==vars.length-1 || !vars[i+1].getParameter()) ) {
          if ( jsController.inCurrentBlock ( this ) && !jsController.inhibitDisplay )
            gs[2].fillRect ( x-3, y-shadeUpY, lastX-x+3, shadeDeltaY );
          if ( !jsController.inhibitDisplay ) g.drawString("{",x,y);
          y += deltaY;
          if ( checkExpandDone(y) ) return lines;
          lines++;
        }
      }
    if ( checkExpandDone(y) ) return lines - 1;
    if ( code != null )
      for ( int i = 0; i < code.length; i++ ) {
        if ( jsController.inCurrentBlock ( this ) && !jsController.inhibitDisplay )
           gs[2].fillRect ( x-3, y-shadeUpY, lastX-x+3, shadeDeltaY );
        if ( jsController.onCallStack ( this, i ) && !jsController.inhibitDisplay )
          gs[1].fillRect ( x+indent-3, y-shadeUpY, lastX-x-indent+3, shadeDeltaY );
        // A statement returns how many lines it used, so nested expanded blocks move y down by
        // several lines.
        int codeLines = code[i].display ( g, gs, x+indent, y, blockAndOffset, lastX );
        // The end point of the last return statement drawn becomes lastStatementEnd; without one
        // it falls back to the end brace.
        if ( code[i].isReturn() ) {
          Point p = code[i].getEndPoint();
          lastStatementEnd.x = p.x;  lastStatementEnd.y = p.y;
        }
        if ( jsController.atPc ( this, i ) ) drawPc ( gs[0], x+indent, y, halfHeight);
        if ( jsController.isBreakpoint ( this, i ) )
          drawBreakpoint( gs[0], x+indent-halfHeight-1, y-halfHeight, halfHeight );
        if ( w < code[i].getMaxWidth()+indent ) w = code[i].getMaxWidth()+indent;
        y += codeLines*deltaY;
        lines += codeLines;
        if ( checkExpandDone(y) ) return lines - 1;
      }
    if ( name.length() > 0 ) 
      endBrace += "   // end " + name;
    if ( jsController.inCurrentBlock ( this ) && !jsController.inhibitDisplay )
      gs[2].fillRect ( x-3, y-shadeUpY, lastX-x+3, shadeDeltaY );
    // The program counter is drawn at the end brace only when blockAndOffset points at this block
    // at offset code.length.
    if ( blockAndOffset!=null && blockAndOffset.block == this &&
         !jsController.inhibitDisplay && blockAndOffset.offset == code.length ) {
      g.drawString(endBrace,x,y);
      drawPc( gs[0], x, y, halfHeight );
    }
    else
      if ( !jsController.inhibitDisplay ) g.drawString(endBrace,x,y);
    // Both coordinates still zero means no return statement was drawn.
    if ( lastStatementEnd.x == 0 && lastStatementEnd.y == 0 ) {
      lastStatementEnd.x = x + fm.stringWidth(endBrace);
      lastStatementEnd.y = y - halfHeight;
    }
    if ( w < fm.stringWidth(endBrace) ) w = fm.stringWidth(endBrace);
    if ( !jsController.inhibitDisplay ) {
      // Draws a bracket from the triangle down to just above the end brace, with a short tick
      // toward the code.
      g.drawLine(triangleCenterX, triangleCenterY, triangleCenterX, y- deltaY/3);
      g.drawLine(triangleCenterX, y- deltaY/3, triangleCenterX+triangleDeltaX/2, y- deltaY/3);
    }
    lastY = y;
    // expandModeDone is set only when the end brace itself fits, meaning the whole block was
    // drawn.
    if ( checkExpandDone(y) ) return lines;
    expandModeDone = true;
    return lines;
  }

  /**
   * The deltaY parameter is the font's ascent and shadows the field; with ascent 11 the triangle
   * height is 2*5-2 = 8. When drawing is inhibited nothing is updated, so inTriangle keeps the
   * previous geometry.
   */
  private void drawTriangle(Graphics g, int x, int y, int deltaY) {
    if ( jsController.inhibitDisplay ) return;
    int xs[] = new int[3], ys[] = new int[3];
    triangleDeltaY = 2*(deltaY/2) - 2;
    triangleStartX = x-triangleDeltaX-2; triangleStartY = y-triangleDeltaY;
    triangleCenterX = triangleStartX + triangleDeltaX/2; triangleCenterY = triangleStartY + triangleDeltaY/2;
    xs[0] = triangleStartX; ys[0] = y;
    xs[1] = xs[0]; ys[1] = triangleStartY;
    // The tip points right and sits two pixels left of x, at the triangle's vertical centre.
    xs[2] = x-2; ys[2] = triangleStartY+triangleDeltaY/2;
    g.fillPolygon ( xs, ys, 3 );
  }

  /**
   * Bounds are inclusive on all four sides and use the geometry from the last visible draw.
   */
  public boolean inTriangle ( int x, int y ) {
    if ( x < triangleStartX ) return false;
    if ( x > triangleStartX + triangleDeltaX ) return false;
    if ( y < triangleStartY ) return false;
    if ( y > triangleStartY + triangleDeltaY ) return false;
    return true;
  }

  private void drawBreakpoint(Graphics g, int x, int y, int halfHeight) {
    if ( !jsController.inhibitDisplay ) g.fillOval ( x, y, halfHeight, halfHeight );
  }

  /**
   * Draws a three-pixel-thick shaft from 2*indent to indent left of x, ending in a triangular head
   * halfHeight wide.
   */
  private void drawPc(Graphics g, int x, int y, int halfHeight) {
    if ( jsController.inhibitDisplay ) return;
  	int polyX[] = new int[3];
  	int polyY[] = new int[3];
  	polyX[0] = x-indent-halfHeight; polyY[0] = y-2*halfHeight;
  	polyX[1] = x-indent; polyY[1] = y-halfHeight;
  	polyX[2] = x-indent-halfHeight; polyY[2] = y;
  	g.drawLine(x-2*indent,y-halfHeight,x-indent,y-halfHeight);
  	g.drawLine(x-2*indent,y-halfHeight-1,x-indent-1,y-halfHeight-1);
  	g.drawLine(x-2*indent,y-halfHeight+1,x-indent-1,y-halfHeight+1);
  	g.fillPolygon(polyX,polyY,3);
  }

  private void displayMessage ( String s ) {
  	Utility.displayMessage ( JSController.MT_BLOCK, s );
  }

  /**
   * Statements are tried in order and the first one that reports a match at y wins.
   */
  public JavaSimulationCode findCodeAtY ( int y ) {
    if ( code == null ) return null;
    for ( int i = 0; i < code.length; i++ ) {
      JavaSimulationCode newCode = code[i].findCodeAtY ( y );
      if ( newCode != null ) return newCode;
    }
  	return null;
  }

  /**
   * Each statement is asked in order to make a breakpoint at y, and the first non-null one is
   * returned.
   */
  public JSBreakpoint findCodeBreakpoint ( int y ) {
    if ( code == null ) return null;
    Utility.displayMessage ( JSController.MT_CODE, "Testing breakpoint at y="
          + y + " for block of size " + code.length );
    for ( int i = 0; i < code.length; i++ ) {
      JSBreakpoint bp = code[i].makeBreakpoint ( y );
      if ( bp != null ) return bp;
    }
  	return null;
  }

  /**
   * Offsets at or past the end, including the end-brace position, give no breakpoint.
   */
  public JSBreakpoint makeBreakpoint ( int offset )  {
    if ( code == null ) return null;
    if ( offset >= code.length ) return null;
    return code[offset].makeBreakpoint();
  }

  // Splits the operand at '+' into quoted strings, parenthesized parts and
  // variables or expressions, then concatenates their values
  private String evaluatePrintOperand ( String s ) {
    int index;
    String orig = s;
    Vector tokens = new Vector();
    s = s.trim();
    if ( s.length() == 0 ) return s;   // println() prints an empty line
    while ( true ) {
      index = printTokenEnd(s);
      // An unclosed quote or parenthesis makes the whole operand null.
      if ( index == -1 ) return null;
      tokens.addElement ( s.substring(0,index).trim() );
      s = s.substring(index).trim();
      if ( s.length() == 0 ) break;
      // Tokens must be joined by '+'; anything else between them makes the operand null, e.g.
      // "\"a\" x".
      if ( s.startsWith("+") ) s = s.substring(1).trim();
      else return null;
    }
    String val = "";
    for ( int i = 0; i < tokens.size(); i++ ) {
      String token = (String)tokens.elementAt(i);
      // Quoted tokens lose their surrounding quotes and have backslash-n sequences turned into
      // newlines.
      if ( token.startsWith ( "\"") ) val += parseNewlines ( token.substring(1,token.length()-1) );
      else { 
        JavaSimulationVariable var = findVariableFromName(token);
        // Non-object names and other text are evaluated as numeric expressions; object variables
        // contribute their own toString text.
        if ( var == null || !var.isObject() ) {
          JavaExpression exp = new JavaExpression ( JavaExpression.TYPE_DOUBLE, 
                     token, this, jsController );
          val += exp.evaluateToString();
        }
        else
          val += var.getToStringValue();
      }
    }
    return val;
  }

  /**
   * Treats the first statement's operand as a print operand, so this works for a block whose first
   * statement returns the string.
   */
  public String getToStringValue() {
    if ( code == null || code.length == 0 ) return "invalid toString";
    return evaluatePrintOperand ( (String)code[0].getOperand() );  // operand of the return statement
  }

  /**
   * Only the two-character sequence backslash-n is converted; other escapes pass through
   * unchanged.
   */
  private String parseNewlines ( String s ) {
    String newString = "";
    while ( true ) {
      int ind = s.indexOf("\\n");
      if ( ind == -1 ) { newString += s; break; }
      newString += s.substring(0,ind) + "\n";
      s = s.substring(ind+2);
    }
    return newString;
  }

  /**
   * Gives the end index of the first token, e.g. "(a+b)+c" gives 5, "\"ab\"+x" gives 4, "x+1"
   * gives 1, and a token with no '+' runs to the end.
   */
  private int printTokenEnd ( String s ) {
    int ind;
    if ( s.startsWith("(") ) return findMatchingParen(s);
    if ( s.startsWith("\"") ) return findMatchingQuote(s);
    ind = s.indexOf("+");
    if ( ind != -1 ) return ind;
    return s.length();
  }

  /**
   * Stops at the first ')' found, with no count of nested parentheses, and includes it in the
   * token.
   */
  private int findMatchingParen ( String s ) {
    int index = s.indexOf(")");
    if ( index == -1 ) return -1;
    return index+1;
  }

  /**
   * Searches from index 1 so the opening quote is skipped; the closing quote is included in the
   * token.
   */
  private int findMatchingQuote ( String s ) {
    int index = s.indexOf("\"",1);
    if ( index == -1 ) return -1;
    return index+1;
  }

}
