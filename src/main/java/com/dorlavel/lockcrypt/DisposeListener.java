/*
 * Disposes the file transfer dialog without touching its result field.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeListener implements ActionListener
{
	private FileTransferDialog dialog;

	DisposeListener(FileTransferDialog dialog)
	{
		this.dialog = dialog;
	}
			       	

	public final void actionPerformed(ActionEvent event)
	{
		this.dialog.dispose();
	}
}
