package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseDialogAction3 extends AbstractAction
{
	private FileTransferDialog dialog;
	
	CloseDialogAction3(FileTransferDialog ci1)
	{
		this.dialog = ci1;
	}
	
	public final void actionPerformed(ActionEvent event)
	{
		// Disposes the dialog held in the dialog field, not the FileTransferDialog itself.
		dialog.dialog.dispose();
	}
}
