/*
 * Captures a snapshot of the simulation so it can be put back later. It keeps the object counts, a
 * state record for every variable, code element and block, the source and destination points, and
 * descriptors for the program counter and each call-stack entry. The constructor builds these from
 * the live collections it is given, and restore hands them to a JSController.
 */
import java.awt.Point;
import java.util.Vector;

public class JSState {
	
	/**
	 * Only the object counts are kept, not per-object state; restore passes them to
	 * setObjectsSize.
	 */
	private int objectsSize;
	private int displayedObjectsSize;
	private JavaSimulationBlockState[] blockStates;
	private JavaSimulationCodeState[] codeStates;
	private JavaSimulationVariableState[] variableStates;
	private Point sourcePoint, destPoint;
	public final ProgramCounterDescriptor[] stack;
	public final ProgramCounterDescriptor pc;

	/**
	 * Each Vector must hold elements of the type cast below (ProgramCounter for stack), or the
	 * cast throws ClassCastException; each array matches its vector's size, so an empty vector
	 * gives an empty array.
	 */
	public JSState(Vector allObjects,
								 Vector allDisplayedObjects,
								 Vector allVariables,
								 Vector allBlocks,
								 Vector allCodes,
								 Vector stack,
								 ProgramCounter pc,
								 Point sourcePoint,Point destPoint) {
		objectsSize = allObjects.size();
		
		displayedObjectsSize = allDisplayedObjects.size();
		
		variableStates = new JavaSimulationVariableState[allVariables.size()];
		codeStates = new JavaSimulationCodeState[allCodes.size()];
		blockStates = new JavaSimulationBlockState[allBlocks.size()];
		
		for(int i=0; i<variableStates.length; i++)
			variableStates[i] = ((JavaSimulationVariable) allVariables.elementAt(i)).makeState();
												
		for(int i=0; i<codeStates.length; i++) 
			codeStates[i] = ((JavaSimulationCode) allCodes.elementAt(i)).makeState();
		for(int i=0; i<blockStates.length; i++) 
			blockStates[i] = ((JavaSimulationBlock) allBlocks.elementAt(i)).makeBlockState();
			
		
		

		// The points are stored as given, not copied, so later changes to those Point objects also
		// change what restore sets.
		this.sourcePoint = sourcePoint;
    this.destPoint = destPoint;
    
    // The descriptor is computed against allObjects, allVariables and allBlocks and carries
    // indices such as objectIndex and blockIndex rather than the counter itself.
    this.pc = pc.getDescriptor(allObjects,allVariables,allBlocks);
    
    
	
    this.stack = new ProgramCounterDescriptor[stack.size()];
 
    
  	
    // Stack order is kept: element i of the vector becomes stack[i].
    for(int i=0; i<stack.size(); i++)
    	this.stack[i] = ((ProgramCounter)stack.elementAt(i)).
    	                                        getDescriptor(allObjects,allVariables,allBlocks);
		
	}
	
	
	
	/**
	 * The program counter is set early and again after variables, blocks and codes are restored,
	 * so the last setting is applied with that state back in place; the stack comes last.
	 */
	public void restore(JSController jsController) {
		
		jsController.setSourcePoint(sourcePoint);
    jsController.setDestPoint(destPoint);
    jsController.setPCFromDescriptor(pc);
		jsController.setObjectsSize(objectsSize,displayedObjectsSize);
	
		jsController.setVariables(variableStates);
		
		
		jsController.setBlocks(blockStates);

    jsController.setCodes(codeStates);
    
    jsController.setPCFromDescriptor(pc);
  
    jsController.setStackFromArray(stack);
    
    
		
	}
	
		
	/**
	 * Summary for display; code and stack counts are not included.
	 */
	public String stateInfo() {
		
		return "objects: "+objectsSize+"  displayed objects: "+displayedObjectsSize+
		       "  variables: "+variableStates.length+" blocks: "+blockStates.length+"\n"+
		       "       pc object index="+pc.objectIndex+"    pc block index="+pc.blockIndex+"\n"; 
	}
}
