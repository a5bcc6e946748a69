/**
 * Immutable record of one code element's display: box use and text, an uninitialized flag, and two
 * object references.
 */
public class JavaSimulationCodeState {

	public final boolean useBox;
	public final JavaSimulationObject objectValue;
	public final JavaSimulationObject createdObject;
	public final boolean uninitialized;
	public final String boxString;


	/**
	 * The argument order differs from the field order: both booleans come first, then the box
	 * text, then the objects.
	 */
	public JavaSimulationCodeState(boolean useBox, 
									boolean uninitialized, String boxString, 
																JavaSimulationObject objectValue,
																JavaSimulationObject createdObject) {
		this.useBox = useBox;
		this.uninitialized = uninitialized;
		this.boxString = boxString;
		this.objectValue = objectValue;
		this.createdObject = createdObject;
		
	}

}
