/**
 * Holds a simulation block together with an integer offset.
 */
public class BlockAndOffset {
    public JavaSimulationBlock block;
    int offset;

    public BlockAndOffset(JavaSimulationBlock block, int offset) {
        this.block = block;
        this.offset = offset;
    }
}
