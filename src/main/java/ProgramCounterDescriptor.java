/**
 * Immutable snapshot of a ProgramCounter in which the object, block, created-object,
 * assigned-variable and method-to-call pointers are stored as positions in the simulation's
 * object, variable and block vectors, with -1 meaning none. ProgramCounter.getDescriptor fills it,
 * and the ProgramCounter constructor that takes a descriptor reads it back, so both must be given
 * the same vectors in the same order. The fields are final, but the signature array, expression
 * and return points are shared references.
 */
public class ProgramCounterDescriptor {
    public final int objectIndex, blockIndex;
    public final int offset;

    public final int substep;

    public final int createdObjectIndex;
    public final int assignedVariableIndex;
    public final int methodReturn;
    public final int methodToCallIndex;
    public final JSSigniture[] signiture;
    public final JavaExpression exp;

    public final PointPair returnPoints;

    public final ValueDescriptor assignedValueDescriptor;


    public ProgramCounterDescriptor(int objectIndex, int blockIndex,
                                    int offset, int substep,
                                    int createdObjectIndex,
                                    int assignedVariableIndex,
                                    int methodToCallIndex,
                                    JSSigniture[] signiture,
                                    int methodReturn, JavaExpression exp,
                                    PointPair returnPoints,
                                    ValueDescriptor assignedValueDescriptor) {
        this.objectIndex = objectIndex;
        this.blockIndex = blockIndex;
        this.offset = offset;
        this.substep = substep;
        this.createdObjectIndex = createdObjectIndex;
        this.assignedVariableIndex = assignedVariableIndex;
        this.methodReturn = methodReturn;
        this.methodToCallIndex = methodToCallIndex;
        this.signiture = signiture;
        this.exp = exp;
        this.returnPoints = returnPoints;
        this.assignedValueDescriptor = assignedValueDescriptor;
    }
}
