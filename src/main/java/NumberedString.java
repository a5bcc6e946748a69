/**
 * NumberedString
 */
public class NumberedString
{
	public String str;
	public int num;
	/**
	 * Both flags start false, and the constructor sets only str and num.
	 */
	public boolean before = false;
	public boolean after = false;

	public NumberedString(int n, String s)
	{
		str = s;
		num = n;
	}
}
