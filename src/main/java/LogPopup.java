/*
 * Builds an undecorated, draggable dialog that stacks four logging buttons from a
 * StandardLogButtons and one button from the caller in a five-row grid, with a title label above
 * and a Hide button below. The constructor lays the dialog out, colors it and registers it through
 * Utility.addRefreshable; refresh recolors the label and the Hide button from the stored color
 * number. showit places the dialog under the component given to setComponent, if one was given,
 * and then shows it, while the Hide button and hideit both just hide it.
 */
import Jeli.Logging.StandardLogButtons;
import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliDialog;
import Jeli.Widgets.JeliGridLayout;
import Jeli.Widgets.JeliLabel;
import Jeli.Widgets.JeliRefreshable;
import Jeli.Widgets.JeliShowable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;

/**
 * LogPopup
 */
public class LogPopup extends JeliDialog implements JeliRefreshable, JeliShowable
{
	private String name = "Log Menu";
	private Frame f;
	private JeliButton hideButton;
	private JeliLabel nameLabel;
	private Component com = null;
	private int colorNumber;

	public LogPopup(Frame f, StandardLogButtons slb, JeliButton b, int colorNumber)
	{
		super(f, "Log Menu");
		this.f = f;
		this.colorNumber = colorNumber;
		Utility.makeUndecorated(this);
		setupLayout(slb, b);
		// Must follow setupLayout, because refresh colors hideButton and nameLabel, which are
		// created there.
		refresh();
		Utility.addRefreshable(this);
	}

	private void setupLayout(StandardLogButtons slb, JeliButton b)
	{
		setLayout(new BorderLayout());
		nameLabel = new JeliLabel(name);
		nameLabel.setPositionCenter();
		// Dragging the label moves this dialog.
		nameLabel.setDraggable(f, this);
		add(nameLabel, BorderLayout.NORTH);
		Panel centerPanel = new Panel();
		centerPanel.setLayout(new JeliGridLayout(5, 1));
		centerPanel.add(slb.getOpenButton());
		setButtonProperties(slb.getOpenButton());

		centerPanel.add(slb.getStartButton());
		setButtonProperties(slb.getStartButton());

		centerPanel.add(slb.getCommentButton());
		setButtonProperties(slb.getCommentButton());

		centerPanel.add(slb.getShowRemoteLogButton());
		setButtonProperties(slb.getShowRemoteLogButton());

		centerPanel.add(b);
		setButtonProperties(b);

		add(centerPanel, BorderLayout.CENTER);

		// The dialog passes itself in, and its jeliButtonPushed reacts when Hide is pushed.
		hideButton = new JeliButton("Hide", this);
		hideButton.setPositionCenter();
		add(hideButton, BorderLayout.SOUTH);
		pack();

	}

	private void setButtonProperties(JeliButton b)
	{
		b.setInhibitReverse(true);
		b.setClassification("Temporary");
		b.setBorderType(12, 15, 15);

	}

	public void setComponent(Component com)
	{
		this.com = com;
	}

	public void refresh()
	{
		hideButton.setBackground(Utility.hm.getColor(colorNumber));
		nameLabel.setBackground(Utility.hm.getColor(colorNumber));
	}

	public void showit()
	{
		// Without a component, the dialog reopens wherever it was last placed.
		if (com != null)
			setToPosition();
		setVisible(true);
	}

	public void hideit()
	{
		setVisible(false);

	}

	private void setToPosition()
	{
		// set it up so that it is under com
		Point pos = Utility.getAbsolutePosition(com);
		int x = pos.x;
		// Example: a component at absolute (-10, 40) with height 25 puts the dialog at (0, 65),
		// because negative coordinates are clamped to 0.
		int y = pos.y + com.getBounds().height;
		// keep the position non-negative
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;

		setLocation(x, y);
	}

	public void jeliButtonPushed(JeliButton b)
	{
		if (b == hideButton)
		{
			setVisible(false);
		}

	}

}
