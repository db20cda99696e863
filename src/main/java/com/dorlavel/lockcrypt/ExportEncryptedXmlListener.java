/*
 * Forwards any action event to MainFrame.exportAccounts with the EncryptedXML export format and
 * does not read the event itself.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportEncryptedXmlListener implements ActionListener
{
	private MainFrame app;
	
	ExportEncryptedXmlListener(MainFrame frame)
	{
		this.app = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		this.app.exportAccounts(ExportFormat.EncryptedXML);
	}
}
