package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener
{
	RefreshListener(MainFrame mainFrame)
	{
		frame = mainFrame;
	}

	public final void actionPerformed(ActionEvent evt)
	{
		frame.printAccounts();
	}

	private MainFrame frame;
}
