/**
 * ObjectRegistry
 */
public interface ObjectRegistry
{
	/**
	 * Receives one JavaSimulationObject to record; what recording means is up to each
	 * implementation.
	 */
	public void registerJSObject(JavaSimulationObject obj);
}
