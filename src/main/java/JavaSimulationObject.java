/*
 * Models one simulated Java object, class view or array for an on-screen tracer, and draws it as a
 * draggable box. An ordinary object holds variable and method blocks and searches them, then its
 * baseClass chain, to resolve variables and methods. An array object holds only numbered element
 * variables. The controller's inhibitDisplay flag, its position-change notification and the global
 * serial counter are shared across instances. Drawing recomputes w, h and the first/last
 * coordinates that hit tests and layout read back; when the size changes, setPositionChanged tells
 * the controller.
 */
import Jeli.Utility;
import Jeli.Widgets.JeliDraggable;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An instance is either a class-style object (name, vars, methods) or an array (arrayFlag set,
 * arrayVariables filled), and most methods branch on which one it is.
 */
public class JavaSimulationObject extends JeliDraggable implements StaticallyDefined {
   
   private String name;
   private JavaSimulationVariable[] vars;
   private JavaSimulationBlock[] methods;
   /**
    * baseClass links upward and is walked by lookups; subClass links downward and is used only by
    * the nested layout in displayUsingInternal.
    */
   private JavaSimulationObject baseClass = null;
   private JavaSimulationObject subClass = null;
   /**
    * Both start as this; makeDisplayObject splits them, so the original keeps pointing at its
    * drawn copy and the copy points back at the original.
    */
   private JavaSimulationObject realObject = null;
   private JavaSimulationObject displayObject = null;
   private Font font = null;
   
   /**
    * Layout spacing in pixels, used by both the flat and nested drawing paths.
    */
   private int indent = 20;
   private int borderXLeft = 5;
   private int borderXRight = 20;
   private int borderY = 5;
   /**
    * Updated with the parameter end of methods[0] whenever that method is drawn.
    */
   private Point constructorPoint = new Point(0,0);
   private int maxHeight;
   private int serialNumber;
   /**
    * Clickable triangle area written by drawTriangle and read by inTriangle, so it reflects the
    * last draw.
    */
   private int triangleStartX = 0;
   private int triangleStartY = 0;
   private int triangleDeltaY = 0;
   private int triangleDeltaX = 8;
   private int totalDisplayLines = 0;
   /**
    * Cut-off y for expand animation; checkExpandDone and getLastDisplayY both apply the same
    * 5-pixel offset to it.
    */
   private int lastDisplayY = 0;
   private boolean expandMode = false;
   private boolean expandModeDone = false;
   private int lastX = 0;
   private int lastY = 0;
   private int firstX = 0;
   private int firstY = 0;
   private int finalInternalDisplayHeight = 0;
   private int finalInternalDisplayWidth = 0;
   private JSController jsController;
   private boolean typeVariablesOnly = false;
   /**
    * Shared counter: each constructor takes the next value, so serial numbers follow creation
    * order until resetStaticVariables.
    */
   private static int globalSerialNumber = 1;
   private boolean expanded = false;
   /**
    * Cached copy of the controller flag, refreshed at the start of each drawing pass and read by
    * the arrow and triangle helpers.
    */
   private boolean inhibitDisplay;
   /**
    * Line height (max ascent + max descent + 1) from the most recent drawing pass.
    */
   private int displayDeltaY;
   private boolean traceFlag = false;
   private boolean arrayFlag = false;
   private int arrayLength = 0;
   private boolean arrayDouble;
   private JavaSimulationVariable[] arrayVariables;
   /**
    * Chooses between displayArray and displayHorizontalArray in displayTopLevel.
    */
   private boolean displayVertical = true;
   /**
    * Set during the setReferenceBits traversal; displayTopLevel draws referenced objects with the
    * main Graphics and the rest with gs[7].
    */
   private boolean referenced = false;
   /**
    * getMethod hands static-method lookups to this object instead of returning the local block.
    */
   private JavaSimulationObject correspondingStaticClass = null;
   private boolean mainClass = false;
   private boolean staticInitArray = false;
   
   /**
    * Takes the next serial number and registers vars and methods with the controller. It then
    * makes each variable point back at this object. Method blocks are linked back only by a
    * separate call to setBlocksParent.
    */
   public JavaSimulationObject(String name, JavaSimulationVariable[] vars, 
                               JavaSimulationBlock[] methods, JSController jsController) {
      this.name = name;
      this.vars = vars;
      this.methods = methods;
      this.jsController = jsController;
      serialNumber = globalSerialNumber++;
      jsController.registerVariables(vars);
      jsController.registerBlocks(methods);
      if (vars != null) {
         for (int i = 0; i < vars.length; i++) {
            vars[i].setParent(this);
         }
      }
      displayObject = this;
      realObject = this;
   }
   
   /**
    * Builds an array object whose elements are named "0" through "len-1", all doubles or all
    * object references typed by classTypeName. For example, len 3 gives elements "0", "1" and "2".
    * len 0 gives an empty array, and a negative len throws NegativeArraySizeException at the
    * allocation.
    */
   public JavaSimulationObject(int len, JSController jsController, boolean doubleFlag,
            String classTypeName) {
      name = "array";
      vars = null;
      methods = null;
      this.jsController = jsController;
      serialNumber = globalSerialNumber++;
      displayObject = this;
      realObject = this;
      arrayFlag = true;
      arrayLength = len;
      arrayDouble = doubleFlag;
      arrayVariables = new JavaSimulationVariable[len];
      int atype;
      if (doubleFlag) 
         atype = JavaSimulationVariable.TYPE_DOUBLE;
      else
         atype = JavaSimulationVariable.TYPE_OBJECT;
      for (int i = 0; i < len; i++) {
         arrayVariables[i] = new JavaSimulationVariable("" + i, atype,
                                   JavaSimulationVariable.ACCESS_NONE, false, jsController);
         if (!doubleFlag)
            arrayVariables[i].setClassTypeName(classTypeName);
         arrayVariables[i].setAsArrayVariable();
         arrayVariables[i].setParent(this);
      }
      jsController.registerVariables(arrayVariables);
   }
   
   /**
    * After this, the next object created gets serial number 1 again.
    */
   public static void resetStaticVariables() {
      globalSerialNumber = 1;
   }
   
   public void setAsMainClass() {
      mainClass = true;
   }
   
   public void setAsStaticInitArray() {
      staticInitArray = true;
   }
   
   /**
    * Points each method block back at this object; the constructor does not do this.
    */
   public void setBlocksParent() {
      if (methods != null) {
         for (int i = 0; i < methods.length; i++) {
            methods[i].setObject(this);
         }
      }
   }
   
   public void setCorrespondingStaticClass(JavaSimulationObject obj) {
      correspondingStaticClass = obj;
   }
   
   /**
    * Splits on space, comma, braces, semicolon and equals, and requires every remaining token to
    * parse as a double. "{1, 2.5, 3}" gives three elements. A string of only delimiters returns
    * null. "x = {1,2}" also returns null because "x" fails to parse, but by then the array has
    * been built, registered and given a serial number.
    */
   public static JavaSimulationObject arrayFromString(String s, JSController jsController) {
      StringTokenizer stk = new StringTokenizer(s, " ,{};=");
      int len = stk.countTokens();
      if (len <= 0)
         return null;
      JavaSimulationObject array = new JavaSimulationObject(len, jsController, true, null);
      try {
         for (int i = 0; i < len; i++) {
            String token = stk.nextToken();
            double value = Double.valueOf(token).doubleValue();
            array.arrayVariables[i].setValue(value);
         }
         return array;
      } catch (Exception e) {
         return null;
      }
   }
   
   public boolean isArray() { return arrayFlag; }
   
   public boolean isReferenced() { return referenced; }
   
   public void setReferenced(boolean f) { referenced = f; }
   
   /**
    * Returns null for non-arrays and for indexes outside 0..arrayLength-1; otherwise returns a new
    * descriptor on each call.
    */
   public VariableDescriptor getArrayVariableDescriptor(int index) {
      if (!arrayFlag)
         return null;
      if (index < 0)
         return null;
      if (index >= arrayLength)
         return null;
      return new VariableDescriptor(arrayVariables[index]);
   }
   
   /**
    * True if the object is expanded or any method asks to be shown expanded; after the first true,
    * short-circuiting stops further displayAsExpanded calls.
    */
   public boolean getUseExpanded() {
      boolean useExpanded = expanded;
      
      if (methods != null && !useExpanded)
         for (int i = 0; i < methods.length; i++) {
            useExpanded = useExpanded || methods[i].displayAsExpanded();
         }
      return useExpanded;
   }
   
   /**
    * Turning the mode on clears the done flag so a new animation can run; turning it off leaves
    * the flag as it was.
    */
   public void setExpandMode(boolean f) {
      expandMode = f;
      if (expandMode)
         expandModeDone = false;
   }
   
   public boolean getExpandModeDone() { return expandModeDone; }
   
   public boolean getExpandMode() { return expandMode; }
   
   public void setTraceFlag(boolean f) { traceFlag = f; }
   
   public int getTotalDisplayLines() { return totalDisplayLines; }
   
   public void setLastDisplayY(int n) { lastDisplayY = n; }
   
   public int getLastDisplayY() { return lastDisplayY - 5; }
   
   /**
    * True only in expand mode once y reaches lastDisplayY - 5; with lastDisplayY 200, y 195 is
    * done and y 194 is not.
    */
   private boolean checkExpandDone(int y) {
      if (!expandMode)
         return false;
      if (y < lastDisplayY - 5)
         return false;
      return true;
   }
   
   /**
    * The copy is built with the same vars and methods arrays, so the constructor re-registers them
    * and re-parents each variable to the copy. It also gives the copy a new serial number. The
    * copy inherits baseClass but not subClass, and every ancestor's displayObject is redirected to
    * the copy.
    */
   public JavaSimulationObject makeDisplayObject() {
      JavaSimulationObject newObject = new JavaSimulationObject(name, vars, 
                                                methods, jsController);
      newObject.baseClass = baseClass;
      newObject.realObject = this;
      displayObject = newObject;
      for (JavaSimulationObject bClass = baseClass; bClass != null; 
                   bClass = bClass.baseClass)
         bClass.displayObject = newObject;
      return newObject;
   }
   
   /**
    * Checks only this object and its ancestors through baseClass, never subclasses.
    */
   public boolean isRelated(JavaSimulationObject obj) {
      if (obj == this)
         return true;
      if (baseClass == null)
         return false;
      return baseClass.isRelated(obj);
   }
   
   public boolean getExpanded() { return expanded; }
   
   public void setExpanded(boolean f) { expanded = f; }
   
   public JavaSimulationObject getRealObject() { return realObject; }
   
   public JavaSimulationObject getBaseClass() { return baseClass; }
   
   public void setBaseClass(JavaSimulationObject baseClass) {
      this.baseClass = baseClass;
   }   
   
   public JavaSimulationObject getSubClass() { return subClass; }
   
   public void setSubClass(JavaSimulationObject subClass) {
      this.subClass = subClass;
   }
   
   public JavaSimulationObject getDisplayObject() {
      return displayObject;
   }
   
   public Point getStandardPosition() { return standardPosition; }
   
   public void setVariablesOnly() {
      typeVariablesOnly = true;
   }
   
   public boolean getVariablesOnly() { return typeVariablesOnly; }
   
   /**
    * Gathers static fields, then lets each method add its own static variables. It returns null
    * when none are found. vars and methods must both be non-null here.
    */
   public JavaSimulationVariable[] getStaticVariables() {
      Vector v = new Vector();
      for (int i = 0; i < vars.length; i++)
         if (vars[i].isStatic()) 
            v.addElement(vars[i]);
      for (int i = 0; i < methods.length; i++)
         methods[i].addStaticVariables(v);
      if (v.size() == 0)
         return null;
      JavaSimulationVariable[] staticVars =
           new JavaSimulationVariable[v.size()];
      for (int i = 0; i < v.size(); i++)
         staticVars[i] = (JavaSimulationVariable) v.elementAt(i);
      return staticVars;
   }
   
   /**
    * Same pattern as getStaticVariables: null when no method is static, otherwise the static
    * blocks in declaration order.
    */
   public JavaSimulationBlock[] getStaticMethods() {
      Vector v = new Vector();
      for (int i = 0; i < methods.length; i++)
         if (methods[i].isStaticMethod())
            v.addElement(methods[i]);
      if (v.size() == 0)
         return null;
      JavaSimulationBlock[] staticMethods =
           new JavaSimulationBlock[v.size()];
      for (int i = 0; i < staticMethods.length; i++)
         staticMethods[i] = (JavaSimulationBlock) v.elementAt(i);
      return staticMethods;
   }
   
   /**
    * Compares by identity and looks only at this object's own fields, not its base classes.
    */
   public boolean hasVariable(JavaSimulationVariable var) {
      if (vars == null)
         return false;
      for (int i = 0; i < vars.length; i++) {
         if (vars[i] == var)
            return true;
      }
      return false;
   }
   
   public int getSerialNumber() { return serialNumber; }
   
   public int getDisplaySerialNumber() { return displayObject.serialNumber; }
   
   /**
    * Reads from the display object, so the result is where the drawn copy sits.
    */
   public Point getActualPosition() {
      return new Point(displayObject.relativeX + displayObject.boundary.x,
                        displayObject.relativeY + displayObject.boundary.y);
   }
   
   public Point getConstructorDestination(JSSigniture[] signiture) {
      JavaSimulationBlock constructor = getConstructor(signiture);
      if (constructor == null)
         return null;
      return constructor.getParametersEnd();
   }
   
   /**
    * A constructor is a method named like the class with an equal signature; only this class is
    * searched.
    */
   public JavaSimulationBlock getConstructor(JSSigniture[] sig) {
      for (int i = 0; i < methods.length; i++) {
         if (methods[i].getName().equals(name) && 
               JSSigniture.equalSignitures(methods[i].getSigniture(), sig))
            return methods[i];
      }  
      return null;
   }       
   
   public void setPosition(int x, int y) { 
      setPosition(new Point(x, y)); 
   }
   
   public int getMaxHeight() { return maxHeight; }
   
   public void setFont(Font f) { font = f; }
   
   public String getName() { return name; }
   
   public JavaSimulationVariable findVariableByName(String s) {
      VariableDescriptor vard = findVariable(s);
      if (vard == null)
         return null;
      return vard.getVariable();
   }
   
   /**
    * Searches this object's fields, then the base chain, for the first field with the given name
    * and treats its object value as the array. A matching field with no object gives null. The
    * base chain is searched only when this object has vars.
    */
   private VariableDescriptor findArrayVariable(String name, int index) {
      if (vars != null) {
         for (int i = 0; i < vars.length; i++) {
            if (vars[i].getName().equals(name)) {
               JavaSimulationObject array = vars[i].getObjectValue();
               if (array == null)
                  return null;
               return array.getArrayVariableDescriptor(index);
            }
         }
         if (baseClass != null)
            return baseClass.findArrayVariable(name, index);
      }
      return null;
   }
   
   /**
    * Indexed names such as "a[2]" are split by the controller; index -1 means the index could not
    * be read. Plain names are searched in this object's own fields first, so a field shadows a
    * base field of the same name. The descriptor stores the field's position in this object.
    */
   public VariableDescriptor findVariable(String s)  {
      String arrName = JSController.parseArrayName(s);
      if (arrName != null) {
         int index = JSController.parseArrayIndex(s);
         if (index == -1)
            return null;
         JavaSimulationVariable var = findVariableByName(arrName);
         if (var == null)
            return null;
         return findArrayVariable(arrName, index);
      }            
      if (vars != null) {
         for (int i = 0; i < vars.length; i++) {
            if (vars[i].getName().equals(s))
               return new VariableDescriptor(this, null, i);
         }
      }
      if (baseClass != null)
         return baseClass.findVariable(s);
      else 
         return null;
   }
   
   /**
    * Offsets at or beyond the field count return null.
    */
   public JavaSimulationVariable getVariable(int offset)  {
      if (vars != null && offset < vars.length)
         return vars[offset];
      else
         return null;
   }
   
   public JavaSimulationVariable getConstructorVariable(int offset,
             JSSigniture[] signiture) {
      JavaSimulationBlock constructor = getConstructor(signiture);
      if (constructor == null)
         return null; 
      return constructor.getVariable(offset);
   }     
   
   /**
    * "super" resolves to the base class constructor when there is a base. Otherwise a name and
    * signature match in this class wins. A static match is redirected to correspondingStaticClass
    * unless this object is variables-only. If there is no such class, the result is null without
    * trying the base chain. With no match, the search continues up the base chain.
    */
   public JavaSimulationBlock getMethod(String name, JSSigniture[] signiture) {
      Utility.displayMessage(JSController.MT_METHOD, "Looking for method " + name + " in class "
                         + getName());
      if (name.equals("super") && baseClass != null)
         return baseClass.getConstructor(signiture);
      for (int i = 0; i < methods.length; i++) {
         Utility.displayMessage(JSController.MT_METHOD, "   comparing method " + 
                   methods[i].getName() + " to " + name);
         if (methods[i].getName().equals(name) 
                   && JSSigniture.equalSignitures(methods[i].getSigniture(), signiture)) {
            if (methods[i].isStaticMethod() && !typeVariablesOnly) {
               if (correspondingStaticClass != null)
                  return correspondingStaticClass.getMethod(name, signiture);
               else {
                  Utility.displayMessage(JSController.MT_METHOD, "Cannot find static class for "
                        + this.name);
                  return null;
               }
            } else
               return methods[i];
         }
      }
      if (baseClass != null) {
         Utility.displayMessage(JSController.MT_METHOD, "Looking for method " + name + " in base class "
                            + baseClass.getName());
         return baseClass.getMethod(name, signiture);
      }
      return null;
   }
   
   /**
    * Resets every field with the same makeArrays flag, resets each method block and marks it
    * inactive.
    */
   public void reinitialize(boolean makeArrays) {
      if (vars != null) {
         for (int i = 0; i < vars.length; i++) 
            vars[i].resetToInitialValue(makeArrays);
      }
      if (methods != null) {
         for (int i = 0; i < methods.length; i++) {
            methods[i].resetToInitialState();
            methods[i].setActive(false);
         }
      }
   }
   
   public String getToStringValue() {
      if (arrayFlag)
         if (arrayVariables.length == 0 || arrayVariables[0].isDouble())
            return arrayDoubleDescriptor();
         else
            return arrayObjectDescriptor();
      if (methods == null)
         return "@" + serialNumber;
      for (int i = 0; i < methods.length; i++) {
          if (methods[i].getName().equals("toString"))
              return methods[i].getToStringValue();
      }
      return "@" + serialNumber;
   }
   
   /**
    * Produces "{a, b, c}" with each value formatted by the controller; no elements give "{}".
    */
   public String arrayDoubleDescriptor() {
      StringBuffer sb = new StringBuffer();
      sb.append("{");
      for (int i = 0; i < arrayVariables.length; i++) {
         if (i > 0)
            sb.append(", ");
         sb.append(JSController.getDoubleString(arrayVariables[i].getDoubleValue())); 
      }
      sb.append("}");
      return sb.toString();
   }
   
   public String arrayObjectDescriptor() {
      StringBuffer sb = new StringBuffer();
      sb.append("{");
      for (int i = 0; i < arrayVariables.length; i++) {
         if (i > 0)
            sb.append(", ");
         sb.append(arrayVariables[i].getToStringValue());
      }
      sb.append("}");
      return sb.toString();
   }
   
   /**
    * Marking pass: each object held by a field and not yet marked is marked and appended to v for
    * the caller to visit later. Objects already marked are skipped, so a cycle does not add them
    * twice. Method blocks add the objects their variables hold.
    */
   public void setReferenceBits(Vector v) {
      if (vars != null) {
         for (int i = 0; i < vars.length; i++) {
            JavaSimulationObject object = vars[i].getObjectValue();
            if (object != null && !object.isReferenced()) {
               object.setReferenced(true);
               v.addElement(object);
            }
         }
      }
      if (methods != null) {
         for (int i = 0; i < methods.length; i++) 
            methods[i].setReferenceBits(v);
      }
   }
   
   public boolean staticallyDefined() {
      return typeVariablesOnly || mainClass || staticInitArray;
   }
   
   /**
    * Strips the "Static Variables and Methods for " prefix so a static holder matches its class
    * name. Only on a match is each method passed to md.forceOpen.
    */
   public void forceOpen(MethodDescriptor md) {
      String thisClassName = name;
      if (name.startsWith("Static Variables and Methods for "))
         thisClassName = name.substring("Static Variables and Methods for ".length());
      if (!md.getClassName().equals(thisClassName))
         return;
      for (int i = 0; i < methods.length; i++) 
         md.forceOpen(methods[i]);
   }  
   
   /**
    * Unreferenced objects are drawn with gs[7] rather than g.
    */
   public void displayTopLevel(Graphics g, Graphics[] gs, BlockAndOffset blockAndOffset) {
      Graphics g1;
      if (referenced)
         g1 = g;
      else
         g1 = gs[7];
      if (arrayFlag && displayVertical)
         displayArray(g1); 
      else if (arrayFlag)
         displayHorizontalArray(g1);
      else
         display(g1, gs, blockAndOffset);
   }
   
   /**
    * Lays out elements side by side, with the name row above the value row and each column as wide
    * as the widest element plus 5. With 3 elements and a widest element of 40, columns are 45 and
    * w = 5 + 135 + 5 = 145. h is always two lines plus three borders.
    */
   private void displayHorizontalArray(Graphics g) {
      int maxBoxWidth = 0;
      int oldW = w;
      int oldH = h;
      
      if (useStandardPosition) {
         relativeX = standardPosition.x;
         relativeY = standardPosition.y;
      }
      firstY = boundary.y + relativeY; 
      inhibitDisplay = jsController.inhibitDisplay;
      fixPositionTest();
      int x = boundary.x + relativeX;
      int y = boundary.y + relativeY;
      int initX = x;
      int initY = y;
      if (font != null)
         g.setFont(font);
      FontMetrics fm = g.getFontMetrics();
      displayDeltaY = fm.getMaxDescent() + fm.getMaxAscent() + 1;
      int deltaY = displayDeltaY;
      y = y + deltaY + borderY;
      for (int i = 0; i < arrayLength; i++) 
         if (arrayVariables[i].getMaxWidth() > maxBoxWidth)
            maxBoxWidth = arrayVariables[i].getMaxWidth();
      // Adds a 5-pixel gap between columns.
      maxBoxWidth += 5;
      for (int i = 0; i < arrayLength; i++) {
         arrayVariables[i].displayNameOnly(g, x + borderXLeft, y);
         arrayVariables[i].display(g, x + borderXLeft, y + deltaY, true, false, true);
         x += maxBoxWidth;
      }        
      h = 2 * deltaY + 3 * borderY;
      w = borderXLeft + maxBoxWidth * arrayLength + 5;
      g.drawRect(initX, initY, w, h);
      if (JSController.showSerialNumbers) {
         String sn = "" + serialNumber;
         if (!inhibitDisplay)
            g.drawString(sn, initX + w - g.getFontMetrics().stringWidth(sn) - 5,
                   initY);
      }
      lastX = x + w;
      // A size change may affect the placement of other boxes, so the controller is told to lay
      // out again.
      if (oldW != w || oldH != h) {
         jsController.setPositionChanged(true);
      }      
   }    
   
   /**
    * Stacks one element per line. With 4 elements and a line height of 15, h = 60 + 15 = 75, and w
    * is the widest element plus 10.
    */
   private void displayArray(Graphics g) {
      int varWidth = 0;
      int oldW = w;
      int oldH = h;
      
      if (useStandardPosition) {
         relativeX = standardPosition.x;
         relativeY = standardPosition.y;
      }
      firstY = boundary.y + relativeY; 
      inhibitDisplay = jsController.inhibitDisplay;
      fixPositionTest();
      int x = boundary.x + relativeX;
      int y = boundary.y + relativeY;
      int initY = y;
      if (font != null)
         g.setFont(font);
      FontMetrics fm = g.getFontMetrics();
      displayDeltaY = fm.getMaxDescent() + fm.getMaxAscent() + 1;
      int deltaY = displayDeltaY;
      y = y + deltaY + borderY;
      // The widest element is recorded after each display call.
      for (int i = 0; i < arrayLength; i++) {
         arrayVariables[i].display(g, x + borderXLeft, y, true, false, false);
         y += deltaY;
         if (varWidth < arrayVariables[i].getMaxWidth())
            varWidth = arrayVariables[i].getMaxWidth();
      }        
      h = arrayLength * deltaY + 3 * borderY;
      w = borderXLeft + varWidth + 5;
      g.drawRect(x, initY, w, h);
      if (JSController.showSerialNumbers) {
         String sn = "" + serialNumber;
         if (!inhibitDisplay)
            g.drawString(sn, x + w - g.getFontMetrics().stringWidth(sn) - 5,
                   initY);
      }
      lastX = x + w;
      maxHeight = h;
      if (oldW != w || oldH != h) {
         jsController.setPositionChanged(true);
      }      
   }      
   
   /**
    * Applies the standard position, refreshes the inhibit flag and lets fixPosition adjust the
    * box. It then takes the nested path when the controller asks for internal base classes and
    * there is a base, otherwise the flat path. The nested path does its own size-change check.
    */
   private void display(Graphics g, Graphics[] gs, BlockAndOffset blockAndOffset) {
      int offsetY = 0;
      int oldW = w;
      int oldH = h;
      
      if (useStandardPosition) {
         relativeX = standardPosition.x;
         relativeY = standardPosition.y;
      }
      inhibitDisplay = jsController.inhibitDisplay;         
      fixPositionTest();
      if (JSController.internalBaseclass && baseClass != null) {
         displayUsingInternal(g, gs, boundary.x + relativeX, boundary.y + relativeY, blockAndOffset);
         return;
      }
      display(g, gs, boundary.x + relativeX, boundary.y + relativeY + offsetY, blockAndOffset);
      if (oldW != w || oldH != h) {
         jsController.setPositionChanged(true);
      }
   }
      
   /**
    * Draws the whole inheritance chain as stacked inner boxes from the root class down, using the
    * local 10-pixel border instead of the field. levels starts at 2 for the real object and its
    * direct base and adds one per further ancestor. C extends B extends A gives 3 levels: A, then
    * B, then C. The real object must have a base, and each ancestor's subClass must lead back
    * down.
    */
   private void displayUsingInternal(Graphics g, Graphics[] gs, int x, int y, 
                                     BlockAndOffset blockAndOffset) {
      int borderX = 10;
      int borderY = borderX;
      int offsetY = borderY;
      int oldW = w;
      int oldH = h;
      int maxWidth = 0;
      int oldWidth = 0;
      int newWidth = 0;
      
      int levels = 2;
      JavaSimulationObject currentBaseClass = realObject.baseClass;      
      while (currentBaseClass.getBaseClass() != null) {
         levels++;
         currentBaseClass = currentBaseClass.getBaseClass();
      }
      totalDisplayLines = 0;
      // Each level is drawn with gs[5], and then the walk moves down through getSubClass.
      for (int i = 0; i < levels; i++) {
         currentBaseClass.displayInternal(gs[5], 
                                         gs,
                                         x + borderX, y + offsetY, blockAndOffset);
         totalDisplayLines += currentBaseClass.getTotalDisplayLines();
         oldWidth = newWidth;
         newWidth = currentBaseClass.finalInternalDisplayWidth;
         // The arrow between two levels sits at half the narrower of the two widths.
         int minWidth = Math.min(oldWidth, newWidth);
         if (i > 0)
            drawInheritanceArrow(g, x + minWidth / 2, y + offsetY, borderY);
         if (currentBaseClass.finalInternalDisplayWidth > maxWidth)
            maxWidth = currentBaseClass.finalInternalDisplayWidth;
         // Inner heights 50 and 40 give h = 10 + 70 + 60 = 140.
         offsetY += currentBaseClass.finalInternalDisplayHeight + 2 * borderY;
         currentBaseClass = currentBaseClass.getSubClass();
      }
      h = offsetY;
      w = maxWidth + 2 * borderX;
      lastX = x + w;
      firstX = x;
      firstY = y;
      lastY = y + h;
      // When display is inhibited, the method returns here, skipping the outer rectangle and the
      // size-change notice.
      if (inhibitDisplay)
         return;
         
      g.drawRect(x, y, w, h);
      if (JSController.showSerialNumbers) {
         String sn = "" + serialNumber;
         g.drawString(sn, x + w - g.getFontMetrics().stringWidth(sn) - 5, y);
      }
      if (oldW != w || oldH != h) {
         jsController.setPositionChanged(true);
      }
   }
   
   /**
    * Draws a line up by delta, then a closed upward triangle whose apex is 2 * delta above y. At
    * (50,100) with delta 10, the line ends at (50,90) and the triangle is (45,90), (50,80),
    * (55,90).
    */
   private void drawInheritanceArrow(Graphics g, int x, int y, int delta) {
      if (inhibitDisplay)
         return;
      int xs[] = new int[4];
      int ys[] = new int[4];
      g.drawLine(x, y, x, y - delta);
      xs[0] = x - delta / 2;
      ys[0] = y  - delta;
      xs[1] = x;
      ys[1] = y - 2 * delta;
      xs[2] = x + delta / 2;
      ys[2] = ys[0];
      xs[3] = xs[0];
      ys[3] = ys[0];
      g.drawPolygon(xs, ys, 4);
   }
   
   /**
    * If the inherited fixPosition moved the box, the object stops snapping to its standard
    * position and the controller is told to lay out again.
    */
   protected void fixPositionTest() {
      int relX = relativeX;
      int relY = relativeY;
      fixPosition();
      if (relX == relativeX && relY == relativeY)
         return;
      useStandardPosition = false;
      jsController.setPositionChanged(true);
   }
   
   /**
    * Draws one level of a nested inheritance box at absolute (x, y). It first derives relativeX
    * and relativeY so later hit tests on this level match. The bottom level has no subclass and is
    * always expanded; the others expand when expanded is set or any method is active. In expand
    * mode, drawing stops once y reaches the cut-off, and the height is clipped to it.
    */
   private void displayInternal(Graphics g, Graphics[] gs, int x, int y, 
                                BlockAndOffset blockAndOffset) {
      int nameStringDelta = 0;
      int initX = x;
      int initY = y;

      relativeX = x - boundary.x;
      relativeY = y - boundary.y;     
      inhibitDisplay = jsController.inhibitDisplay;            

      if (subClass == null)
         expanded = true;
      boolean useExpanded = expanded;
      
      if (methods != null && !useExpanded)
         for (int i = 0; i < methods.length; i++) {
            useExpanded = useExpanded || methods[i].getActive();
         }
      
      int oldWidth = w;
   
      if (font != null)
         g.setFont(font);
      FontMetrics fm = g.getFontMetrics();
      displayDeltaY = fm.getMaxDescent() + fm.getMaxAscent() + 1;
      int deltaY = displayDeltaY;
      y = y + displayDeltaY + borderY;
      x += borderXLeft;
      // Levels above the bottom are indented and get the collapse triangle that inTriangle
      // hit-tests.
      if (subClass != null) {
         x += indent;
         if (!inhibitDisplay)
            drawTriangle(g, x, y, fm.getMaxAscent());
      }
      String nameString;
      if (typeVariablesOnly) {
         // This is the field, so the zero border applies from the next pass; y above has already
         // used the old value.
         borderY = 0;
         nameString = name;
         nameStringDelta = 5;
      } else if (baseClass == null)
         nameString = "public class " + name;
      else
         nameString = "public class " + name + " extends " + baseClass.name;
      nameString += " {";
      if (checkForDisplay()) {
         if (traceFlag)
            Utility.displayMessage(JSController.MT_EXPAND_ANIMATE, "displaying name in object " + name);
         g.drawString(nameString, x, y - nameStringDelta);
      }   
      // w holds an absolute right edge until the end, where it becomes a width. With initX 100, an
      // indent giving x 125 and a name width 200, w is 325, and the final width is 325 - 100 + 20
      // = 245.
      w = fm.stringWidth(nameString) + x;
      if (useExpanded && !checkExpandDone(y))
         y += displayDeltaY;
      if (vars != null && useExpanded) {
         for (int i = 0; i < vars.length && !checkExpandDone(y); i++) {
            
            // Static fields are shown only in a variables-only box, where the static members live.
            if (!vars[i].isStatic() || typeVariablesOnly) {
                if (checkForDisplay()) {
                   if (traceFlag)
                      Utility.displayMessage(JSController.MT_EXPAND_ANIMATE, "  displaying variable " + i + ": " + vars[i].getName() +
                              " displayDeltaY=" + displayDeltaY);
                   vars[i].display(g, x + indent, y, true, false, false);
                   if (w < vars[i].getMaxWidth() + x + indent)
                      w = vars[i].getMaxWidth() + x + indent;
                } else if (traceFlag)
                   Utility.displayMessage(JSController.MT_EXPAND_ANIMATE, "  not displaying variable " + i + ": " + vars[i].getName() +
                              " displayDeltaY=" + displayDeltaY);                
                y += displayDeltaY;
            }
          }
      }
      if (methods != null && useExpanded) {
         for (int i = 0; i < methods.length && !checkExpandDone(y); i++) {
            // Static methods are shown here only when the box is variables-only or there is no
            // separate static class to hold them.
            if (!methods[i].isStaticMethod() || typeVariablesOnly 
                      || correspondingStaticClass == null) {
               int methodLines = 0;
               methodLines = methods[i].display(g, gs, x + indent, y, blockAndOffset,
                        boundary.x + relativeX + oldWidth);
               if (traceFlag)
                  Utility.displayMessage(JSController.MT_EXPAND_ANIMATE, "method " + methods[i].getName() + 
                           " number lines displayed=" + methodLines);
               if (w < methods[i].getMaxWidth() + x + indent)
                  w = methods[i].getMaxWidth() + x + indent;
               // Each method advances y by its line count plus any unused space it reports.
               y = y + deltaY * methodLines + methods[i].getUnsedY();
               if (i == 0) {
                  constructorPoint.x = methods[0].getParametersEnd().x;
                  constructorPoint.y = methods[0].getParametersEnd().y;
               }   
            }
         }
      }   
      if (useExpanded && checkForDisplay() && !checkExpandDone(y))
         g.drawString("}", x, y);
   
      finalInternalDisplayHeight = y - initY + deltaY;
      h = finalInternalDisplayHeight;
      w = w - initX + borderXRight;
      finalInternalDisplayWidth = w;
      // Clipped by the cut-off, so the expansion is still in progress; otherwise the whole level
      // fit and the expansion is marked done.
      if (checkExpandDone(y)) {
         finalInternalDisplayHeight = lastDisplayY - initY;
         h = finalInternalDisplayHeight;
      } else 
         expandModeDone = true;
      if (!inhibitDisplay)
         g.drawRect(initX, initY, w, h);
      if (JSController.showSerialNumbers && !inhibitDisplay) {
         String sn = "" + serialNumber;
         g.drawString(sn, initX + w - g.getFontMetrics().stringWidth(sn) - 5,
               initY);
      }
      
      // A height of 90 with a line height of 15 gives 5 lines.
      totalDisplayLines = finalInternalDisplayHeight / deltaY - 1;
      
      firstX = initX;
      lastX = initX + w;
      firstY = initY;
      lastY = initY + h;
   }   
   
   /**
    * Reads the controller flag directly rather than the cached inhibitDisplay field.
    */
   private boolean checkForDisplay() { return !jsController.inhibitDisplay; }
         
   /**
    * Flat layout: a header line, the instance fields, the method blocks, then a closing "}  // end
    * name" line. The width is the widest line plus the right border. The height runs to half a
    * line below the last line plus the border.
    */
   private void display(Graphics g, Graphics[] gs, int x, int y, BlockAndOffset blockAndOffset) {  
      int nameStringDelta = 0;         
   
      inhibitDisplay = jsController.inhibitDisplay;
      int oldWidth = w;
   
      if (font != null)
         g.setFont(font);
      FontMetrics fm = g.getFontMetrics();
      int deltaY = fm.getMaxDescent() + fm.getMaxAscent() + 1;
      y = y + deltaY + borderY;
      x += borderXLeft;
      String nameString;
      if (typeVariablesOnly) {
         // This is the field, so the zero border applies from the next pass; y above has already
         // used the old value.
         borderY = 0;
         nameString = name;
         nameStringDelta = 5;
      } else if (baseClass == null)
         nameString = "public class " + name;
      else
         nameString = "public class " + name + " extends " + baseClass.name;
      if (!typeVariablesOnly)
         nameString += " {";
      if (!inhibitDisplay)
         g.drawString(nameString, x, y - nameStringDelta);   
      w = fm.stringWidth(nameString) + x;
      y += deltaY;
      if (vars != null) {
         for (int i = 0; i < vars.length; i++) {
            if (!vars[i].isStatic() || typeVariablesOnly) {
               vars[i].display(g, x + indent, y, true, false, false);
               if (w < vars[i].getMaxWidth() + x + indent)
                  w = vars[i].getMaxWidth() + x + indent;
               y += deltaY;
            }
         }
      }
      if (methods != null) {
         for (int i = 0; i < methods.length; i++) {
            if (!methods[i].isStaticMethod() || typeVariablesOnly
                      || correspondingStaticClass == null) {
               // The offset passed is the box's left edge plus its width from the previous pass.
               y += deltaY * methods[i].display(g, gs, x + indent, y, blockAndOffset,
                        boundary.x + relativeX + oldWidth);
               if (w < methods[i].getMaxWidth() + x + indent)
                  w = methods[i].getMaxWidth() + x + indent;
               if (i == 0) {
                  constructorPoint.x = methods[0].getParametersEnd().x;
                  constructorPoint.y = methods[0].getParametersEnd().y;
               }   
           }
         }
      }
      if (!typeVariablesOnly && !inhibitDisplay)
         g.drawString("}  // end " + name, x, y);
   
      w = w + borderXRight - (boundary.x + relativeX);
      h = y + deltaY / 2 + borderY - (boundary.y + relativeY);
      maxHeight = h;
      firstX = boundary.x + relativeX;
      firstY = boundary.y + relativeY;
      lastX = firstX + w;
      lastY = firstY + h;
      // The outline of a variables-only box starts one line lower and is two lines shorter, so it
      // leaves out the name line and the bottom padding. h stays the object's height for checkIn.
      int drawnY = firstY;
      int drawnH = h;
      if (typeVariablesOnly) {
         drawnY += deltaY;
         drawnH -= 2 * deltaY;
      }
      if (!inhibitDisplay)
         g.drawRect(firstX, drawnY, w, drawnH);
      // The whole object is drawn at once, so an expansion in progress is complete.
      expandModeDone = true;
      // A drawn height of 100 with a line height of 15 gives 100 / 15 - 1 = 5 lines.
      totalDisplayLines = drawnH / deltaY - 1;
      if (JSController.showSerialNumbers) {
         String sn = "" + serialNumber;
         if (!inhibitDisplay)
            g.drawString(sn, firstX + w - g.getFontMetrics().stringWidth(sn) - 5,
                   drawnY);
      }
   }
   
   public int getLastX() { return lastX; }
   
   /**
    * The getDisplay variants read from the drawn copy, not this object.
    */
   public int getDisplayLastX() { return displayObject.lastX; }
   
   public int getLastY() { return lastY; }
   
   public int getFirstX() { return firstX; }
   
   public int getDisplayFirstX() { return displayObject.firstX; }
   
   public int getFirstY() { return firstY; }
   
   public int getDisplayFirstY() { return displayObject.firstY; }
   
   public int getDisplayColumnLastX() {
      return jsController.getDisplayColumnLastX(displayObject);
   }
   
   /**
    * Asks the methods in declaration order and returns the first code line found at y.
    */
   public JavaSimulationCode getCodeAtY(int y) {
      if (methods == null)
         return null;
      for (int i = 0; i < methods.length; i++) {
         JavaSimulationCode code = methods[i].findCodeAtY(y);
         if (code != null)
            return code;
      }   
      return null;
   }
   
   /**
    * Returns the first breakpoint, in method order, that any method reports at y.
    */
   public JSBreakpoint getBreakpoint(int y) {
      if (methods == null)
         return null;
      for (int i = 0; i < methods.length; i++) {
         JSBreakpoint bp = methods[i].findCodeBreakpoint(y);
         if (bp != null)
            return bp;
      }
      return null;
   }
   
   /**
    * Inclusive box from the last drawTriangle; before any triangle is drawn it spans x 0..8 at y 0
    * only.
    */
   public boolean inTriangle(int x, int y) {
      if (x >= triangleStartX && x <= triangleStartX + triangleDeltaX) {
         if (y >= triangleStartY && y <= triangleStartY + triangleDeltaY)
            return true;
         else
            return false;
      } else
         return false;
   }
   
   /**
    * triangleDeltaY is the ascent rounded down to even, minus 2, so an ascent of 11 gives 8. The
    * filled triangle points right: (x-10, y), (x-10, y-8) and (x-2, y-4).
    */
   private void drawTriangle(Graphics g, int x, int y, int deltaY) {
      if (inhibitDisplay)
         return;
      int xs[] = new int[3];
      int ys[] = new int[3];
      triangleDeltaY = 2 * (deltaY / 2) - 2;
      triangleStartX = x - triangleDeltaX - 2;
      triangleStartY = y - triangleDeltaY;
      xs[0] = triangleStartX;
      ys[0] = y;
      xs[1] = xs[0];
      ys[1] = triangleStartY;
      xs[2] = x - 2;
      ys[2] = triangleStartY + triangleDeltaY / 2;
      g.fillPolygon(xs, ys, 3);
   }
   
   /**
    * Debug line such as "3:Foo (r=3, d=5, b=2, s=0)" followed by the corners; 0 stands for a
    * missing link.
    */
   public String getShortDescriptor() {
      int realSerial = 0;
      int displaySerial = 0;
      int baseSerial = 0;
      int subclassSerial = 0;
      if (realObject != null)
         realSerial = realObject.serialNumber;
      if (displayObject != null)
         displaySerial = displayObject.serialNumber;
      if (baseClass != null)
         baseSerial = baseClass.serialNumber;
      if (subClass != null)
         subclassSerial = subClass.serialNumber;
      return serialNumber + ":" + name + " (r=" + realSerial +
          ", d=" + displaySerial + ", b=" + baseSerial + ", s=" + subclassSerial
          + ")" + "   " + dimensionString();
   }
   
   /**
    * Corners come from the current position and the w and h of the last pass.
    */
   public String dimensionString() {
      int x1 = boundary.x + relativeX;
      int y1 = boundary.y + relativeY;
      int x2 = x1 + w;
      int y2 = y1 + h;
      return "(" + x1 + "," + y1 + ")   (" + x2 + "," + y2 + ")";
   }   
   
   /**
    * Logs the probe point and the box, then defers the actual hit test to the inherited checkIn.
    */
   public JeliDraggable checkIn(int x, int y) {
      Utility.displayMessage(JSController.MT_MOUSE, "Checking in " + serialNumber);
      int x1 = boundary.x + relativeX;
      int y1 = boundary.y + relativeY;
      int x2 = x1 + w;
      int y2 = y1 + h;
      Utility.displayMessage(JSController.MT_MOUSE, " (" + x + "," + y + ")" + "   Rect: " + dimensionString());
      JeliDraggable dr = super.checkIn(x, y);
      if (dr != null)
         Utility.displayMessage(JSController.MT_MOUSE, "   found it in " + serialNumber);
      else
         Utility.displayMessage(JSController.MT_MOUSE, "   did not find it in " + serialNumber);
      return dr;
   }
}
