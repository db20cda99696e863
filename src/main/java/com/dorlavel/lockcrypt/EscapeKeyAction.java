package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * Escape closes the dialog (the password generator, the account editor) and nothing else; the
 * dialog's result stays as it was.
 */
final class EscapeKeyAction extends AbstractAction {
	/**
	 * Typed as JDialog, so this one class serves any dialog that should close on Escape.
	 */
	private JDialog dialog;
	
	EscapeKeyAction(JDialog parent) {
		dialog = parent;
	}
	
	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
