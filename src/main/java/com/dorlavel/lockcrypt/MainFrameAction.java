package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class MainFrameAction extends AbstractAction
{
	MainFrameAction(MainFrame rf)
	{
		frame = rf;
	}

	public final void actionPerformed(ActionEvent evt)
	{
		frame.deleteSelected();
	}

	private MainFrame frame;
}
