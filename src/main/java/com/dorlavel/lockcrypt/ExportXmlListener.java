/*
 * Forwards any action event to MainFrame.exportAccounts with the XML export format and does not
 * read the event itself.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportXmlListener implements ActionListener
{
	private MainFrame app;
	
	ExportXmlListener(MainFrame frame)
	{
		this.app = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		this.app.exportAccounts(ExportFormat.XML);
	}
}
