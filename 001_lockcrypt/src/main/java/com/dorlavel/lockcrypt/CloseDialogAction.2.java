package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action for closing the generator's dialog.
 */
final class CloseDialogAction extends AbstractAction
{
	/**
	 * The form whose dialog is closed.
	 */
	private Generator window;
	
	/**
	 * @param window The form whose dialog is closed.
	 */
	CloseDialogAction(Generator window)
	{
		super();
		
		this.window = window;
	}
	
	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override public final void actionPerformed(ActionEvent ae)
	{
		// Disposing releases the dialog's native resources; the Generator itself stays in place.
		this.window.dialog.dispose();
	}
}
