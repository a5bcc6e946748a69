/*
 * Captures the simulation so it can be rolled back. The constructor records the vector sizes, each
 * variable's and block's value descriptor, and the program counter and call stack as index-based
 * descriptors. restore applies these to a controller: it resets the source and destination points,
 * trims or refills the live vectors from the saved vectors, reapplies the recorded values by
 * position, and then rebuilds the counter and stack. Elements move only at the ends of the live
 * and saved vectors, so the saved vectors behave as a last-in, first-out stack.
 */
import Jeli.Utility;

import java.awt.Point;
import java.util.Vector;

public class SimulatorState {

    private Vector allObjects;
    private Vector allVariables;

    private ValueDescriptor[] variableValues;

    private Vector allBlocks;

    private Vector allObjectsSaved;
    private Vector allVariablesSaved;

    private Vector allBlocksSaved;

    private BlockDescriptor[] blockValues;

    private Point sourcePoint;
    private Point destPoint;

    /**
     * Stored as descriptors rather than live counters, so the saved position is not affected by
     * later changes to the running counter.
     */
    public final ProgramCounterDescriptor[] stack;

    public final ProgramCounterDescriptor pc;

    // Sizes at capture time; on restore, elements added or removed since
    // then are moved between the live and saved vectors.
    private final int allObjectsSize;
    private final int allVariablesSize;
    private final int allBlocksSize;

    public SimulatorState(Vector allObjects, Vector allVariables, Vector allBlocks,
                          Vector allObjectsSaved, Vector allVariablesSaved, Vector allBlocksSaved,
                          Vector stack, ProgramCounter pc, Point sourcePoint, Point destPoint) {
        this.allObjects = allObjects;
        this.allVariables = allVariables;
        this.allBlocks = allBlocks;

        this.allObjectsSaved = allObjectsSaved;
        this.allVariablesSaved = allVariablesSaved;
        this.allBlocksSaved = allBlocksSaved;

        this.sourcePoint = sourcePoint;
        this.destPoint = destPoint;

        allObjectsSize = allObjects.size();
        allVariablesSize = allVariables.size();
        allBlocksSize = allBlocks.size();

        // Values are stored by position, so restore relies on the first allVariablesSize elements
        // still being the same variables.
        variableValues = new ValueDescriptor[allVariables.size()];
        for (int i=0; i<variableValues.length; i++) {
            variableValues[i] = ((JavaSimulationVariable)allVariables.elementAt(i)).getValueDescriptor();
        }
        blockValues = new BlockDescriptor[allBlocks.size()];
        for (int i=0; i<blockValues.length; i++) {
            blockValues[i] = ((JavaSimulationBlock)allBlocks.elementAt(i)).getValueDescriptor();
        }
        this.pc = pc.getDescriptor(allObjects, allVariables, allBlocks);
        this.stack = new ProgramCounterDescriptor[stack.size()];
        for (int i=0; i<stack.size(); i++) {
            this.stack[i] = ((ProgramCounter)stack.elementAt(i)).getDescriptor(allObjects, allVariables, allBlocks);
        }
    }

    public void restore(JSController jsController) {

        Utility.displayMessage(JSController.MT_PATH, "setting source and dest from restore in SimulatorState");
        jsController.setSourcePoint(sourcePoint);
        jsController.setDestPoint(destPoint);

        // Sizes are corrected before values are reapplied, so the positions used below line up
        // with the capture; for example, 8 live objects against a captured 5 moves the last 3 into
        // allObjectsSaved.
        moveVectorElements(allObjects, allObjectsSaved, allObjects.size()-allObjectsSize);
        moveVectorElements(allVariables, allVariablesSaved, allVariables.size()-allVariablesSize);
        moveVectorElements(allBlocks, allBlocksSaved, allBlocks.size()-allBlocksSize);

        for (int i=0; i<variableValues.length; i++) {
            JavaSimulationVariable var = (JavaSimulationVariable)allVariables.elementAt(i);
            var.setValue(variableValues[i]);
        }
        for (int i=0; i<blockValues.length; i++) {
            JavaSimulationBlock block = (JavaSimulationBlock)allBlocks.elementAt(i);
            block.setValue(blockValues[i]);
        }
        // The counter and stack are rebuilt last because their indices refer to the vectors as
        // they stood at capture time.
        jsController.setPCFromDescriptor(pc, allObjects, allVariables, allBlocks);
        jsController.setStackFromArray(stack);
    }

    /**
     * Positive n moves n elements from the end of source to the end of dest, and negative n moves
     * -n back. Saving a tail [x,y] appends y then x to dest, and moving back with n=-2 appends x
     * then y, which restores the original order.
     */
    private void moveVectorElements(Vector source, Vector dest, int n) {
        if (n == 0) {
            return;
        } else if (n > 0) {
            for (int i=0; i<n; i++) {
                dest.addElement(source.lastElement());
                source.removeElementAt(source.size()-1);
            }
        } else {
            for (int i=0; i<-n; i++) {
                source.addElement(dest.lastElement());
                dest.removeElementAt(dest.size()-1);
            }
        }
    }
}
