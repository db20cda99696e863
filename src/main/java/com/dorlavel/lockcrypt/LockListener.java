/*
 * Action listener that locks the main frame it was built with each time its action fires.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LockListener implements ActionListener
{
	LockListener(MainFrame mainFrame)
	{
		frame = mainFrame;
	}

	public final void actionPerformed(ActionEvent evt)
	{
		frame.lock();
	}

	private MainFrame frame;
}
