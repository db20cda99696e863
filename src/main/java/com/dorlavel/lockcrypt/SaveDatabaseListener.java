/*
 * Action listener that saves the main frame's database, passing null, false and true, each time
 * its action fires.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveDatabaseListener implements ActionListener
{
	SaveDatabaseListener(MainFrame mainFrame)
	{
		frame = mainFrame;
	}

	public final void actionPerformed(ActionEvent evt)
	{
		frame.saveDatabase(null, false, true);
	}

	private MainFrame frame;
}
