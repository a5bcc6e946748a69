/**
 * Utility class used to save state variables
 * JavaSimulationVariableState
 */
public class JavaSimulationVariableState
{
    /**
     * The fields are final, so a snapshot cannot change after makeState creates it.
     */
    public final boolean initValue;
    public final double doubleValue;
    public final JavaSimulationObject objectValue;
    public final boolean uninitialized;
    public final boolean inhibitBox;

    public  JavaSimulationVariableState(boolean initValue,
        double doubleValue, JavaSimulationObject objectValue, boolean uninitialized, boolean inhibitBox)
    {
        this.initValue = initValue;
        this.doubleValue = doubleValue;
        // Holds a reference to the same object, so changes made to that object show through the
        // snapshot.
        this.objectValue = objectValue;
        this.uninitialized = uninitialized;
        this.inhibitBox = inhibitBox;
    }

}
