/**
 * Immutable record of whether a block is expanded and active, as produced by makeBlockState.
 */
public class JavaSimulationBlockState {

	public final boolean expanded;
	public final boolean active;
	
	public JavaSimulationBlockState(boolean expanded, boolean active) {
		this.expanded = expanded;
		this.active = active;
	}

}
