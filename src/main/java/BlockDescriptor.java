/**
 * Immutable holder of two flags, expanded and active, and a reference to a super block.
 */
public class BlockDescriptor {
    public final boolean expanded;
    public final boolean active;
    public final JavaSimulationBlock superBlock;

    public BlockDescriptor(boolean expanded, boolean active, JavaSimulationBlock superBlock) {
        this.expanded = expanded;
        this.active = active;
        this.superBlock = superBlock;
    }
}
