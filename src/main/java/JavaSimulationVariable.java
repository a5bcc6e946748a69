/*
 * Models one variable of a simulated Java program: it keeps the declared type, access and static
 * flags, the current value, a saved initial value, and it draws itself as a declaration line
 * followed by a value box. Values come in through the setValue overloads and go out through the
 * getters, and a non-null transfer variable takes over those calls and the box position, while
 * this variable's own box is no longer drawn. setInitValue(true) snapshots the current values so
 * that resetToInitialValue can restore them later, and can also rebuild an array from the saved
 * initializer text. display computes the box position and the width, so getBoxCenter and
 * getMaxWidth return the starting (0, 0) and 0 until display has run.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

/**
 * JavaSimulationVariable The class which represents a Java variable
 */
public class JavaSimulationVariable implements StaticallyDefined {

    /**
     * Values for the arrayType field, where ARRAY_TYPE_NONE marks a scalar; they share numbers
     * with the TYPE_ constants (ARRAY_TYPE_OBJECT and TYPE_DOUBLE are both 2), but each set is
     * compared only against its own field.
     */
    public final static int ARRAY_TYPE_NONE = 0;
    public final static int ARRAY_TYPE_DOUBLE = 1;
    public final static int ARRAY_TYPE_OBJECT = 2; // for array types, the
    // classTypeName indicates
    // the
    // object type
    public final static int TYPE_DOUBLE = 2;
    public final static int TYPE_OBJECT = 3;
    /**
     * Any type other than TYPE_DOUBLE and TYPE_OBJECT falls through to the last branches, so
     * getValueString returns "unknown" and setSigniture builds an object signature.
     */
    public final static int TYPE_STRING = 99;
    /**
     * Access is read only by display, which puts the matching modifier in front; ACCESS_NONE adds
     * none.
     */
    public final static int ACCESS_NONE = 0;
    public final static int ACCESS_PUBLIC = 1;
    public final static int ACCESS_PRIVATE = 2;
    public final static int ACCESS_PROTECTED = 3;
    /**
     * Counter shared by every instance; the constructor takes the current value and then
     * increments it, so the first variable after resetStaticVariables gets serial number 1.
     */
    private static int globalSerialNumber = 1;

    private int arrayType = ARRAY_TYPE_NONE;
    private int serialNumber;
    private String name;
    private int type; // either TYPE_DOUBLE or TYPE_OBJECT only
    private int access; // for class variables only -
    // do they need to be public, private, or protected
    private boolean staticScope;
    /**
     * True when the declaration has an initializer; resetToInitialValue sets uninitialized to its
     * negation.
     */
    private boolean initValue = false;
    private int intValue;
    private double doubleValue;
    private boolean booleanValue;
    private JavaSimulationObject objectValue;
    // saving initial values
    private int intInitialValue;
    private double doubleInitialValue;
    private boolean booleanInitialValue;
    private JavaSimulationObject objectInitialValue;
    // finished saving initial values
    private Point boxCenter = new Point(0, 0);
    /**
     * Height of the last drawn value box, which is the font's maximum ascent plus 1.
     */
    private int deltaY = 0;
    private String initValueString = ""; // initial value string
    private boolean uninitialized = true; // true until a value
    // has been assigned
    boolean parameter = false;
    /**
     * Pixel width taken by the last display call, covering the text, the box and any arrow room.
     */
    private int w = 0;
    /**
     * Set once setTransfer receives a non-null variable, and never cleared there; while true,
     * display skips the value box.
     */
    private boolean inhibitBox = false;
    /**
     * When non-null, value reads and writes, getValueString and both getBoxCenter forms go to this
     * variable instead.
     */
    private JavaSimulationVariable transfer = null;
    private JSController jsController;
    private String classTypeName = "double"; // for variables of type
    // object, classTypeName is the
    // object type
    private boolean arrayVariable = false;
    private String initArrayString = "";
    private JSSigniture signiture;
    /**
     * Read by staticallyDefined and getParentSerialNumber; null means no parent has been set.
     */
    private StaticallyDefined parent = null;

    /**
     * JavaSimulationVariable The only constructor
     * <p/>
     * name the variable name, type (TYPE_DOUBLE or TYPE_OBJECT only),
     * access indicates public, protected, or private, staticScope is it a static
     * variable?
     */
    public JavaSimulationVariable(String name, int type, int access,
                                  boolean staticScope, JSController jsController) {

        this.name = name;
        this.type = type;
        this.access = access;
        this.staticScope = staticScope;
        this.jsController = jsController;
        serialNumber = globalSerialNumber++;

    }

    public static void resetStaticVariables() {
        globalSerialNumber = 1;

    }

    public void setParent(StaticallyDefined parent) {
        this.parent = parent;

    }

    public StaticallyDefined getParent() {
        return parent;

    }

    // for save and restore
    public JavaSimulationVariableState makeState() {
        // inhibitBox is captured along with the value fields.
        return new JavaSimulationVariableState(initValue, doubleValue,
                objectValue, uninitialized, inhibitBox);
    }

    /**
     * Copies back initValue, the double and object values and the uninitialized flag; the int and
     * boolean values, the saved initial values and inhibitBox keep their current contents.
     */
    public void setState(JavaSimulationVariableState varState) {
        initValue = varState.initValue;
        doubleValue = varState.doubleValue;
        objectValue = varState.objectValue;
        uninitialized = varState.uninitialized;

    }

    public String getTypeName() {
        return classTypeName;
    }

    /**
     * For example, classTypeName "Node" on an array gives "Node[]".
     */
    public String getFullTypeName() {
        if (isArray())
            return classTypeName + "[]";
        else
            return classTypeName;

    }

    public JSSigniture getSigniture() {
        // Rebuilt on every call so that later changes to the array type or class name show up.
        setSigniture();
        return signiture;
    }

    /**
     * Object arrays are tested first, then double arrays, then scalar doubles; every remaining
     * case gets an object signature.
     */
    private void setSigniture() {
        if (isObjectArray()) {
            signiture = JSSigniture.makeArraySigniture(classTypeName);
        } else if (isDoubleArray()) {
            signiture = JSSigniture.makeArraySigniture();
        } else if (isDouble()) {
            signiture = JSSigniture.makeDoubleSigniture();
        } else {
            // for now, just treat it as a super class -- could be handled
            // exactly later with classTypeName
            signiture = JSSigniture.makeObjectSigniture(classTypeName);
        }
    }

    /**
     * For example, "{1, 2, 3};" is stored as "{1, 2, 3}"; everything from the first ';' on is
     * dropped.
     */
    public void setInitialArrayString(String s) {
        // remove trailing ; if necessary
        int index = s.indexOf(";");
        if (index != -1) {
            s = s.substring(0, index);
        }
        initArrayString = s;
        // The initializer string " = {1, 2, 3}" is produced only if the array type was already set
        // and type is not TYPE_DOUBLE, so the array type must be set before this call.
        setInitValue(true);

    }


    public boolean isArray() {
        return arrayType == ARRAY_TYPE_OBJECT
                || arrayType == ARRAY_TYPE_DOUBLE;
    }

    public boolean isObjectArray() {
        return arrayType == ARRAY_TYPE_OBJECT;
    }

    public boolean isDoubleArray() {
        return arrayType == ARRAY_TYPE_DOUBLE;
    }

    public void setAsArrayVariable() {
        arrayVariable = true;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     * Forcing TYPE_OBJECT makes isDouble false, which lets getInitValueString and setSigniture
     * reach their array branches.
     */
    public void setArrayTypeDouble() {
        arrayType = ARRAY_TYPE_DOUBLE;
        type = TYPE_OBJECT;
    }

    /**
     * Leaves type unchanged.
     */
    public void setArrayTypeObject() {
        arrayType = ARRAY_TYPE_OBJECT;
    }

    public void setClassTypeName(String s) {
        classTypeName = s;

    }

    // returns a 'duplicate' of this variable
    public JavaSimulationVariable duplicate() {

        // The constructor gives the copy a fresh serial number, and fields not assigned below keep
        // their defaults, for example classTypeName "double" and a null transfer.
        JavaSimulationVariable copy = new JavaSimulationVariable(name, type,
                access, staticScope, jsController);
        copy.initValue = initValue;
        copy.intValue = intValue;
        copy.doubleValue = doubleValue;
        copy.booleanValue = booleanValue;
        copy.objectValue = objectValue;
        copy.intInitialValue = intInitialValue;
        copy.doubleInitialValue = doubleInitialValue;
        copy.booleanInitialValue = booleanInitialValue;
        copy.objectInitialValue = objectInitialValue;
        copy.initValueString = initValueString;
        copy.parameter = parameter;
        copy.uninitialized = uninitialized;
        copy.arrayType = arrayType;
        copy.parent = parent;
        return copy;
    }

    // the following function returns a descriptor for the current value of
    // the variable

    public ValueDescriptor getValueDescriptor() {
        // Built from this variable's own fields and does not follow transfer.
        return new ValueDescriptor(type, intValue, doubleValue, booleanValue,
                objectValue);
    }

    public boolean isStatic() {
        return staticScope;
    }

    // this function sets the value stored in the variable to the value specified
    // in the argument
    public void setValue(ValueDescriptor val) {
        // Copies all four value fields directly and leaves uninitialized and transfer untouched.
        intValue = val.intValue;
        doubleValue = val.doubleValue;
        booleanValue = val.booleanValue;
        objectValue = val.objectValue;
    }

    public void setTransfer(JavaSimulationVariable var) {
        transfer = var;
        if (transfer != null) {
            inhibitBox = true;
        }

    }

    public int getMaxWidth() {
        return w;
    }

    public void setParameter(boolean f) {
        parameter = f;
    }

    public boolean getParameter() {
        return parameter;
    }

    // functions to determine the basic type of the variable
    public int getType() {
        return type;
    }

    public boolean isDouble() {
        return type == TYPE_DOUBLE;
    }

    public boolean isObject() {
        return type == TYPE_OBJECT;
    }

    public Point getBoxCenter(Point pt) {

        // Returns the center relative to pt: a box center of (120, 40) with pt (20, 10) gives
        // (100, 30).
        if (transfer != null) {
            return transfer.getBoxCenter(pt);
        } else {
            return new Point(boxCenter.x - pt.x, boxCenter.y - pt.y);
        }
    }

    public Point getBoxCenter() {
        if (transfer != null) {
            return transfer.getBoxCenter();
        } else {
            return boxCenter;

        }
    }

    public int getDeltaY() {
        return deltaY;
    }

    public String getName() {
        return name;
    }

    // methods for StaticallyDefined
    public boolean staticallyDefined() {
        // Follows the parent chain until some parent answers; a missing parent prints a message
        // and counts as not statically defined.
        if (parent == null) {
            System.out.println("Variables " + name + ": " + serialNumber
                    + " has no parent");
            return false;
        } else
            return parent.staticallyDefined();

    }

    public int getParentSerialNumber() {
        // -1 signals that no parent is set.
        if (parent == null)
            return -1;
        else
            return parent.getSerialNumber();

    }

    // functions to set the value of the variable
    public void setValue(double d) {
        // Only the variable that ends up storing the value is marked initialized.
        if (transfer != null) {

            transfer.setValue(d);

        } else {

            doubleValue = d;
            uninitialized = false;

        }
    }

    public void setValue(boolean f) {

        if (transfer != null) {
            transfer.setValue(f);
        } else {
            booleanValue = f;
            uninitialized = false;

        }

    }

    public void setValue(JavaSimulationObject object) {

        if (transfer != null) {
            transfer.setValue(object);
        } else {
            objectValue = object;
            uninitialized = false;

        }
    }

    // functions to retrieve the value
    public double getDoubleValue() {
        if (transfer != null) {
            return transfer.getDoubleValue();
        } else {
            return doubleValue;

        }
    }

    public JavaSimulationObject getObjectValue() {

        if (transfer != null) {
            return transfer.getObjectValue();
        } else {
            return objectValue;

        }
    }

    public void setInitValue(boolean f) {
        initValue = f;
        // Stores the current values as the initial ones, so values must be set before calling with
        // true; initValue is assigned first so getInitValueString sees it as true.
        if (f) {
            // saved for reset
            initValueString = getInitValueString();
            intInitialValue = intValue;
            doubleInitialValue = doubleValue;
            booleanInitialValue = booleanValue;
            objectInitialValue = objectValue;
        }

    }

    // returns the string representation of the variables value
    private String getValueString() {
        if (transfer != null) {
            return transfer.getValueString();
        }
        // An unset value shows two spaces, giving the box a small fixed width.
        if (uninitialized) {
            return "  ";
        }
        if (type == TYPE_DOUBLE) {
            return "" + JSController.getDoubleString(doubleValue);
        } else if (type == TYPE_OBJECT) {
            // Objects leave the box blank because display draws an arrow or a null symbol instead.
            return "  ";
        } else {
            return "unknown";
        }
    }

    private String getInitValueString() {
        // for display purposes only
        if (!initValue) {
            return "";
        } else if (type == TYPE_DOUBLE) {
            // Double is tested before the array type, so double arrays depend on
            // setArrayTypeDouble having changed the type to TYPE_OBJECT.
            return " = " + JSController.getDoubleString(doubleValue);
        } else if (arrayType != ARRAY_TYPE_NONE) {
            // it's an array!
            return " = " + initArrayString;

        } else if (type == TYPE_OBJECT) {
            if (objectValue == null)
                return " = null";
            else
                return " = " + objectValue.getName();
        } else
            return "";
    }

    public void resetToInitialValue(boolean makeArrays) {
        // for reset purposes
        intValue = intInitialValue;
        doubleValue = doubleInitialValue;
        booleanValue = booleanInitialValue;
        objectValue = objectInitialValue;
        // A variable without an initializer goes back to being shown as unset.
        uninitialized = !initValue;

        // initValueString still carries its leading " = ", and it is passed whole to
        // arrayFromString.
        if (initValueString.length() > 0 && arrayType != ARRAY_TYPE_NONE
                && makeArrays) {
            JavaSimulationObject array = JavaSimulationObject.arrayFromString(
                    initValueString, jsController);
            // If no array is built, objectValue stays at the restored objectInitialValue.
            if (array == null)
                return;
            array.setAsStaticInitArray();
            jsController.registerDisplayedObject(array);
            // setValue forwards to transfer when one is set.
            setValue(array);
        }
    }

    public String getToStringValue() {
        // Reads only this variable's own objectValue.
        if (objectValue == null)
            return "null";
        else
            return objectValue.getToStringValue();

    }

    public void displayNameOnly(Graphics g, int x, int y) {
        String s = name;
        if (jsController.showSerialNumbers)
            s = serialNumber + ": " + s;
        g.drawString(s, x, y);
    }

    public void display(Graphics g, int x, int y, boolean active,
                        boolean lastFlag, boolean inhibitName) {
        String arrayBrackets = "";
        if (arrayType != ARRAY_TYPE_NONE) {
            arrayBrackets = "[]";
        }
        // Nothing is drawn and w keeps its previous value.
        if (jsController.inhibitDisplay)
            return;
        String s;

        // Example: a private static double x initialized to 3 gives "private static double x = "
        // plus the formatted number, then ";"; static is added before the access modifier, so it
        // ends up after it.
        if (arrayVariable) {
            s = name;
        } else {
            s = classTypeName + arrayBrackets + " " + name + initValueString;
        }
        if (staticScope) {
            s = "static " + s;
        }
        if (access == ACCESS_PRIVATE) {
            s = "private " + s;
        } else if (access == ACCESS_PUBLIC) {
            s = "public " + s;
        } else if (access == ACCESS_PROTECTED) {
            s = "protected " + s;

        }
        // The serial number is added last, so it leads the whole line.
        if (jsController.showSerialNumbers)
            s = serialNumber + ": " + s;

        if (parameter && lastFlag) {
            s += ")";
        } else if (parameter) {
            s += ",";
        } else if (!arrayVariable) {
            s += ";";
        }

        FontMetrics fm = g.getFontMetrics();
        if (!inhibitName) {
            g.drawString(s, x, y);
            // The 10 pixels leave a gap before the value box.
            w = fm.stringWidth(s) + 10;
        } else {
            w = 0;

        }
        if (active && !inhibitBox) {
            // Local value that shadows the field; it is stored into the field further down.
            int deltaY = fm.getMaxAscent() + 1;
            s = getValueString();
            x += w;

            int boxWidth = fm.stringWidth(s) + 4;

            g.drawRect(x, y - deltaY, boxWidth, deltaY + 1);

            w += boxWidth + 5;
            // boxCenter.x is the right edge of the box, where JSController can start an arrow.
            boxCenter.x = x + boxWidth;
            // With a maximum ascent of 12, deltaY is 13; for y = 100 the box spans 87 to 101, and
            // boxCenter.y below becomes 100 - 13 + 6 + 2 = 95.
            this.deltaY = deltaY;

            // y is adjusted so that boxCenter points to the center of the
            // box ... an arrow can start there in JSController
            boxCenter.y = y - deltaY + deltaY / 2 + 2;
            if (type == TYPE_OBJECT) {
                // Null is drawn only once a value was assigned; an unset object keeps an empty
                // box.
                if (objectValue == null && !uninitialized) {
                    drawNull(g, x + boxWidth / 2, y - deltaY / 2, boxWidth,
                            deltaY);
                } else if (!uninitialized)
                {
                    this.drawObjectArrow(g, x, y, boxWidth, deltaY);
                }
                // Adds room to the right of the box for the arrow or null symbol.
                w += boxWidth + boxWidth / 2;
            } else {
                // Double values are written inside the box with 2 pixels of padding.
                g.drawString(s, x + 2, y);
            }
        }
    }

    private void drawObjectArrow(Graphics g, int x, int y, int boxWidth,
                                 int deltaY) {
        Point objectPosition = objectValue.getActualPosition();
        // The arrow starts at the horizontal middle of the box, a third of its height above the
        // baseline.
        jsController.addArrow(g, x + boxWidth / 2, y - deltaY / 3,
                objectPosition.x, objectPosition.y);
    }

    private void drawNull(Graphics g, int x, int y, int boxWidth, int deltaY) {
        // Draws a ground-style null mark: a line from the box middle to one and a half box widths
        // right, a drop of deltaY/3, then two shrinking bars; with boxWidth 12 the bars span
        // x+12..x+24 and x+16..x+20.
        int x1 = x + boxWidth + boxWidth / 2;
        int x2 = x + boxWidth;
        int x3 = x + 2 * boxWidth;
        int y1 = y + deltaY / 3;
        int y2 = y1 + deltaY / 3;
        g.drawLine(x, y, x1, y); // horizontal
        g.drawLine(x1, y, x1, y1); // vertical
        g.drawLine(x2, y1, x3, y1); // horizontal
        g.drawLine(x2 + boxWidth / 3, y2, x3 - boxWidth / 3, y2);
    }

}
