package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeIfConfirmedListener implements ActionListener
{
	private FileTransferDialog dialog;

	DisposeIfConfirmedListener(FileTransferDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent event)
	{
		// Dispose only when save() reports success; otherwise the dialog stays open.
		if (this.dialog.save()) 
		{
			this.dialog.result = 0;
			this.dialog.dispose();
		}
	}
}
