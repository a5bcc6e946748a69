/*
 * Tracks one execution position as an object, a block and an offset into that block's code, plus
 * per-step working values such as the substep, a created object, an assigned variable and value, a
 * pending method call and return points. getCode turns the position into the code found at offset
 * in the block. getDescriptor flattens the pointers into indices in the simulation's object,
 * variable and block vectors, and the descriptor constructor rebuilds pointers from those same
 * vectors. A counter can therefore be stored in a saved state and recreated later, provided the
 * vectors hold the same elements at the same positions between the two calls.
 */
import java.util.Vector;

public class ProgramCounter {
    public JavaSimulationObject object;
    public JavaSimulationBlock block;
    private int offset;

    public int substep = 0;

    public JavaSimulationObject createdObject = null;
    public JavaSimulationVariable assignedVariable = null;

    public JSSigniture[] signiture = null;

    public Object assignedValue = null;

    public int methodReturn = -1;

    public JavaExpression expression = null;

    public PointPair returnPoints = null;
    public JavaSimulationBlock methodToCall = null;

    public ProgramCounter() {

    }

    // This constructs a program counter from a program counter descriptor,
    // turning indices into object and block pointers that belong to the
    // current simulation.
    public ProgramCounter(ProgramCounterDescriptor desc,
                          Vector allObjects, Vector allVariables, Vector allBlocks) {
        // A negative index leaves the field null, and getDescriptor writes -1 whenever
        // Vector.indexOf finds no match, so a null pointer comes back as null.
        if (desc.objectIndex >= 0)
            object = (JavaSimulationObject)allObjects.elementAt(desc.objectIndex);
        if (desc.blockIndex >= 0)
            block = (JavaSimulationBlock)allBlocks.elementAt(desc.blockIndex);
        offset = desc.offset;
        substep = desc.substep;
        if (desc.createdObjectIndex >= 0)
            createdObject = (JavaSimulationObject)allObjects.elementAt(desc.createdObjectIndex);
        if (desc.assignedVariableIndex >= 0)
            assignedVariable = (JavaSimulationVariable)allVariables.elementAt(desc.assignedVariableIndex);
        if (desc.methodToCallIndex >= 0)
            methodToCall = (JavaSimulationBlock)allBlocks.elementAt(desc.methodToCallIndex);
        signiture = desc.signiture;
        expression = desc.exp;
        returnPoints = desc.returnPoints;
        methodReturn = desc.methodReturn;
        // This needs a non-null assignedValueDescriptor; getDescriptor always builds one, so
        // descriptors it produces meet this.
        assignedValue = desc.assignedValueDescriptor.getValue();
    }


    /**
     * Returns null when no block is set; otherwise the block resolves offset, which this class
     * never range-checks.
     */
    public JavaSimulationCode getCode() {
        if (block == null)
            return null;
        else
            return block.getCode(offset);
    }

    /**
     * Copies all twelve fields by reference, so the copy shares the object, block, signature
     * array, expression and return points with this counter, while its offset and substep can
     * change on their own.
     */
    public ProgramCounter duplicate() {
        ProgramCounter newPc = new ProgramCounter();
        newPc.object = object;
        newPc.block = block;
        newPc.offset = offset;
        newPc.substep = substep;
        newPc.createdObject = createdObject;
        newPc.signiture = signiture;
        newPc.assignedVariable = assignedVariable;
        newPc.assignedValue = assignedValue;
        newPc.methodReturn = methodReturn;
        newPc.expression = expression;
        newPc.returnPoints = returnPoints;
        newPc.methodToCall = methodToCall;
        return newPc;
    }


    /**
     * The signature array, expression and return points go in as the same references rather than
     * indices, so they stay shared with this counter; assignedValue is wrapped in a new
     * ValueDescriptor.
     */
    public ProgramCounterDescriptor getDescriptor(Vector allObjects, Vector allVariables, Vector allBlocks) {
        int objectIndex = allObjects.indexOf(object);
        int blockIndex = allBlocks.indexOf(block);
        int createdObjectIndex = allObjects.indexOf(createdObject);
        int assignedVariableIndex = allVariables.indexOf(assignedVariable);
        int methodToCallIndex = allBlocks.indexOf(methodToCall);
        ValueDescriptor assignedValueDescriptor = new ValueDescriptor(assignedValue);
        ProgramCounterDescriptor pcd = new ProgramCounterDescriptor(objectIndex, blockIndex, offset, substep,
                                                            createdObjectIndex, assignedVariableIndex,
                                                                    methodToCallIndex,
                                                            signiture, methodReturn,
                                                            expression, returnPoints,
                                                            assignedValueDescriptor);
        return pcd;
    }

    public void setOffset(int n) {
        offset = n;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Neither step checks bounds; for example, decOffset at offset 0 gives -1.
     */
    public void incOffset() {
        offset++;
    }

    public void decOffset() {
        offset--;
    }
}
