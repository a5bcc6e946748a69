import java.awt.Point;

/**
 *  A VariableDescriptor is a class used to carry a reference to a variable.
 *  It works whether the variable is a member of an object, a member of a
 *  block, or a local variable in a block.
 */
public class VariableDescriptor {

    public JavaSimulationObject object;
    public JavaSimulationBlock block;
    public int offset;
    public JavaSimulationVariable var;

    public VariableDescriptor(JavaSimulationObject object,
                              JavaSimulationBlock block, int offset) {
        this.object = object;
        this.block = block;
        this.offset = offset;
        var = null;
    }

    public VariableDescriptor(JavaSimulationVariable var) {
        object = null;
        block = null;
        offset = 0;

        this.var = var;
    }

    public JavaSimulationVariable getVariable() {
        if (block != null) {
            return block.getVariable(offset);
        } else if (object != null) {
            return object.getVariable(offset);
        } else {
            return var;
        }
    }

    /**
     * These delegates require getVariable to return non-null and throw otherwise.
     */
    public Point getBoxCenter(Point p) {
        return getVariable().getBoxCenter(p);
    }

    public Point getBoxCenter() {
        return getVariable().getBoxCenter();
    }

    public int getDeltaY() {
        return getVariable().getDeltaY();
    }

    /**
     * Checks the same precedence as getVariable, so the name shown matches the variable returned.
     */
    public String toString() {
        if (block == null && object == null) {
            return "Variable is "+var.getName();
        } else if (block == null) {
            return "Variable "+object.getVariable(offset).getName()+
                              " in object "+object.getName();
        } else {
            return "Variable "+block.getVariable(offset).getName()+
                              " in block "+block.getName();
        }
    }
}
