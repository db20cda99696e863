/*
 * Opens the group dialog in add mode, handing the main window a fresh, empty AccountGroup on each
 * click.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddGroupListener implements ActionListener
{
	AddGroupListener(MainFrame mainFrame)
	{
		frame = mainFrame;
	}

	public final void actionPerformed(ActionEvent evt)
	{
		frame.showGroupDialog(new AccountGroup(), false);
	}

	private MainFrame frame;
}
