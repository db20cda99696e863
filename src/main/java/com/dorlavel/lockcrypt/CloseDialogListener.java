package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener 
{
	private ConfirmDialog dialog;
	
	CloseDialogListener(ConfirmDialog ac1) 
	{
		this.dialog = ac1;
	}
			       	
	public final void actionPerformed(ActionEvent event) 
	{
		// Closes the dialog without calling setCancelResult(), unlike DismissAction.
		this.dialog.dispose();
	}
}
