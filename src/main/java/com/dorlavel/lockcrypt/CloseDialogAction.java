package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Escape closes the options dialog, or the account chooser's dialog, without saving.
 */
@SuppressWarnings("serial")
final class CloseDialogAction extends AbstractAction {
	private FrmOptions context;
	/**
	 * The form whose dialog is closed.
	 */
	private FrmChooseAccounts window;
	
	CloseDialogAction(final FrmOptions context) {
		super();
		this.context = context;
	}
	
	/**
	 * @param window The form whose dialog is closed.
	 */
	CloseDialogAction(FrmChooseAccounts window)
	{
		super();
		
		this.window = window;
	}
	
	/**
	 * Escape closes the dialog without saving.
	 */
	public final void actionPerformed(final ActionEvent actionEvent) {
		if (context != null)
			context.dialog.dispose();
		else
			// Disposing releases the dialog's native resources; the chooser object itself stays in place.
			this.window.dialog.dispose();
	}
}
