/*
 * Closes the file transfer dialog only if its save succeeds, recording OK as the result; a failed
 * save leaves the dialog open.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class DisposeIfConfirmedListener implements ActionListener
{
	private FileTransferDialog dialog;

	DisposeIfConfirmedListener(FileTransferDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent event)
	{
		if (this.dialog.save()) 
		{
			// Set before dispose so code reading the result after the dialog closes sees OK.
			this.dialog.result = JOptionPane.OK_OPTION;
			this.dialog.dispose();
		}
	}
}
