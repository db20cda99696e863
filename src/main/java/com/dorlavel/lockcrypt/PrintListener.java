/*
 * Action listener that asks the main frame to print its accounts whenever the action fires.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrintListener implements ActionListener
{
	PrintListener(MainFrame mainFrame)
	{
		frame = mainFrame;
	}

	public final void actionPerformed(ActionEvent evt)
	{
		frame.printAccounts();
	}

	private MainFrame frame;
}
