/**
 * Immutable record of one value, held as a type code plus int, double, boolean and object slots.
 * The Object constructor classifies by runtime type: a Double fills doubleValue under TYPE_DOUBLE,
 * a String gets TYPE_STRING, and anything else, including null, is cast to JavaSimulationObject
 * under TYPE_OBJECT, so any other class throws ClassCastException. getValue builds a new Double
 * for TYPE_DOUBLE and otherwise returns objectValue.
 */
public class ValueDescriptor {
    public final int type;
    public final int intValue;
    public final double doubleValue;
    public final boolean booleanValue;
    public final JavaSimulationObject objectValue;

    public ValueDescriptor(int type, int intValue, double doubleValue,
                           boolean booleanValue, JavaSimulationObject objectValue) {
        this.type = type;
        this.intValue = intValue;
        this.doubleValue = doubleValue;
        this.booleanValue = booleanValue;
        this.objectValue = objectValue;

    }

    public Object getValue() {
        if (type == JavaSimulationVariable.TYPE_DOUBLE) {
            return new Double(doubleValue);
        } else {
            return objectValue;
        }
    }

    public ValueDescriptor(Object value) {
        if (value instanceof Double) {
            type = JavaSimulationVariable.TYPE_DOUBLE;
            doubleValue = ((Double)value).doubleValue();
            intValue = 0;
            booleanValue = false;
            objectValue = null;
        } else if (value instanceof String) {
            type = JavaSimulationVariable.TYPE_STRING;
            objectValue = null;
            intValue = 0;
            booleanValue = false;
            doubleValue = 99.123;
        } else {
            type = JavaSimulationVariable.TYPE_OBJECT;
            objectValue = (JavaSimulationObject)value;
            intValue = 0;
            doubleValue = 0.0;
            booleanValue = false;
        }
    }
}
