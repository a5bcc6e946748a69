/*
 * Adapts a text frame to the Message interface; prepend and setMessage rebuild the whole text by
 * clearing and then appending.
 */
import Jeli.Widgets.JeliTextFrame;

public class FrameMessage implements Message {
	private JeliTextFrame jtf;

	public FrameMessage(JeliTextFrame jtf) {
		this.jtf = jtf;
	}
	public void append(String s) {
		jtf.append(s);
	}
	public void prepend(String s) {
		String s1 = s + jtf.getText();
		jtf.clear();
		jtf.append(s1);
	}
	public void setMessage(String s) {
		jtf.clear();
		jtf.append(s);
	}
}
