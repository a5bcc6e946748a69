/**
 * Message placed on the run thread's queue: a step, a redisplay, or a request to flip the expanded
 * flag of one block or one object. Step and redisplay events carry no target, so the two shared
 * static instances are reused; toggle events are built for each target.
 */
public class RunEvent {

    public static final int TYPE_STEP = 0;
    public static final int TYPE_REDISPLAY = 1;
    public static final int TYPE_TOGGLE_EXPANDED = 2;

    public static RunEvent stepEvent = new RunEvent(TYPE_STEP);
    public static RunEvent redisplayEvent = new RunEvent(TYPE_REDISPLAY);

    public int type;

    public JavaSimulationBlock block;
    public JavaSimulationObject object;

    private RunEvent(int type) {
        this.type = type;
        block = null;
        object = null;
    }

    public RunEvent(JavaSimulationBlock block) {
        this.type = TYPE_TOGGLE_EXPANDED;
        this.block = block;
        this.object = null;
    }

    public RunEvent(JavaSimulationObject object) {
        this.type = TYPE_TOGGLE_EXPANDED;
        this.object = object;
        this.block = null;
    }
}
