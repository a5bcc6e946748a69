/**
 * MethodDescriptor The descriptor for a method executing in the stack
 */
public class MethodDescriptor
{

    private String className;
    private String methodName;
    private String signitureString;
    /**
     * Matching calls still to be seen before the method is expanded.
     */
    private int count;

    // two cases - signitureString is null for unspecified methods
    public MethodDescriptor(String cn, String mn, String ss, int c)
    {
        className = cn;
        methodName = mn;
        signitureString = ss;
        count = c;
    }

    public String getClassName()
    {
        return className;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public String getSignitureString()
    {
        return signitureString;
    }

    public int getCount()
    {
        return count;
    }

    public void decCount()
    {
        count--;
    }

    public void forceOpen(JavaSimulationBlock method)
    {
        // if it is the wrong name, there is no hope of success
        if (!methodName.equals(method.getName()))
            return;

        // check the signiture when one was given
        if (signitureString != null)
        {
            String sigString = method.getSignitureString();
            // The stored signature is compared against the method's with whitespace removed, so it
            // must itself contain no whitespace.
            if (!signitureString.equals(JSController.removeWhiteSpace(sigString)))
                return;

        }
        // Count 0 never expands. A positive count expands on the call that brings it to 0, for
        // example 2 expands on the second match. A negative count expands on every match.
        if (count == 0)
            return;
        else if (count > 0)
            count--;
        if (count <= 0)
            method.setExpanded(true);
    }

    public String toString()
    {
        if (signitureString == null)
            return "class: " + className + " method: " + methodName + ": " + count;
        else
            return "class: " + className + " method: " + methodName + signitureString + ": " + count;

    }
}
