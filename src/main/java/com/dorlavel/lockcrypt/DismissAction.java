package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

//closes the window
final class DismissAction extends AbstractAction 
{
	private GroupEditDialog dialog;
	
	DismissAction(GroupEditDialog dialog) 
	{
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent e) 
	{
	    // setCancelResult runs before dispose(), while the dialog still exists.
	    GroupEditDialog.setCancelResult(this.dialog, JOptionPane.CANCEL_OPTION);
	    this.dialog.dispose();
	}
}
