/*
 * When its action fires, opens the frame's account dialog with a new blank Account, passing false
 * as the second argument.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddAccountListener implements ActionListener
{
	AddAccountListener(MainFrame mainFrame)
	{
		frame = mainFrame;
	}

	public final void actionPerformed(ActionEvent evt)
	{
		frame.showAccountDialog(new Account(), false);
	}

	private MainFrame frame;
}
