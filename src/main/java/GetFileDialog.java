/*
 * Shows a modal dialog with a text area for pasting file contents and a Done button that hides it.
 */
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliButtonCallBack;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;

public class GetFileDialog extends Dialog implements JeliButtonCallBack {
	private JeliButton doneButton = new JeliButton("Done", this);
	private TextArea area;

	public GetFileDialog(String title, Frame owner,
			int rows, int columns) {
		super(owner, "Paste File: " + title, true);
		area = new TextArea(rows, columns);

		add(doneButton, "South");
		add(area, "Center");
		pack();
		// Because the dialog is modal, this call blocks until Done hides it, so getContents can be
		// read right after construction.
		setVisible(true);	
	}

	public String getContents() {return area.getText();}

	public void jeliButtonPushed(JeliButton bh) {
		setVisible(false);
	}

	public void jeliButtonGotDouble(JeliButton bh, double val) {}
	public void jeliButtonGotInteger(JeliButton bh, int val) {}
	public void jeliButtonGotString(JeliButton bh, String s) {}

	public void setClassification(String s) {}
	public String getClassification() {
		return "GetFileDialog";
	}
}
