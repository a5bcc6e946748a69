/**
 * MethodCallDescriptor descriptor for a method call
 */
public class MethodCallDescriptor
{
	public String variableName;
	public String methodName;
	public String paramString;// comma separated list
	/**
	 * Set when variableName is null; toString then reads this object's name.
	 */
	public JavaSimulationObject object = null; // used when there is no variable name

	public MethodCallDescriptor(String variableName, String methodName, String paramString)
	{
		this.variableName = variableName;
		this.methodName = methodName;
		this.paramString = paramString;
	}

	public int getNumParams()
	{
		// countOccurrences returns -1 for a blank list, so "" gives 0 parameters and "a, b" gives
		// 1 + 1 = 2.
		return countOccurrences(paramString, ",") + 1;
	}

	public JSSigniture[] getSigniture(JavaSimulationBlock block)
	{
		JSSigniture sig[] = JSSigniture.makeSigniture(paramString, block);
		return sig;

	}

	private int countOccurrences(String s, String str)
	{
		int count = 0;
		int ind = 0;
		s = s.trim();
		if (s.length() == 0)
			return -1; // no parameters
		// Each pass drops the text up to and including the comma it found, so no comma is counted
		// twice.
		while ((ind = s.indexOf(str)) != -1)
		{
			count++;
			s = s.substring(ind + 1);
		}
		return count;
	}

	public String toString()
	{
		if (variableName == null)
		{
			return "Object Name: " + object.getName() + "! method: !" + methodName + "! params: !" + paramString
					+ "!";
		} else
		{
			return "Variable Name: !" + variableName + "! method: !" + methodName + "! params: !" + paramString + "!";
		}

	}

}
