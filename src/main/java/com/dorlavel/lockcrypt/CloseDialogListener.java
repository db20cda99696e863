/*
 * Closes the group edit dialog by disposing it when the bound action fires.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener 
{
	private GroupEditDialog dialog;
	
	CloseDialogListener(GroupEditDialog dialog) 
	{
		this.dialog = dialog;
	}
			       	
	public final void actionPerformed(ActionEvent event) 
	{
		// Closes the dialog without calling setCancelResult(), unlike DismissAction.
		this.dialog.dispose();
	}
}
