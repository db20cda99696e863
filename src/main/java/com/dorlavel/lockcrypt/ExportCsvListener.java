/*
 * Asks the main window to export accounts as CSV. The format constant is the only argument passed.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportCsvListener implements ActionListener
{
	private MainFrame app;
	
	ExportCsvListener(MainFrame frame)
	{
		this.app = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		this.app.exportAccounts(ExportFormat.CSV);
	}
}
