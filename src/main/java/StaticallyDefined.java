/**
 *  An interface for Java code types that can be defined statically or
 *  dynamically.
 */
public interface StaticallyDefined {
    public boolean staticallyDefined();

    public int getSerialNumber();
}
