/**
 * Breakpoint at an offset in a block; equals matches an equal offset and the same block instance.
 */
public class JSBreakpoint {
	public final JavaSimulationBlock block;
	public final int offset;

	public JSBreakpoint(JavaSimulationBlock block, int offset) {
		this.block = block;
		this.offset = offset;
	}

	public boolean equals(JSBreakpoint bp) {
		if (bp == null) {return false;}
		if (bp.offset != offset) {return false;}
		return (bp.block == block);
	}
}
