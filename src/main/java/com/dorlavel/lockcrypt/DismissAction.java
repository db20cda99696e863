package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//closes the window
final class DismissAction extends AbstractAction 
{
	private ConfirmDialog dialog;
	
	DismissAction(ConfirmDialog dialog) 
	{
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent e) 
	{
	    // setCancelResult runs before dispose(), while the dialog still exists.
	    ConfirmDialog.setCancelResult(this.dialog, 2);
	    this.dialog.dispose();
	}
}
