/**
 * Message. Interface for those objects which listen to messages
 */
public interface Message
{
	public void setMessage(String s);

	public void append(String s);

	public void prepend(String s);
}
