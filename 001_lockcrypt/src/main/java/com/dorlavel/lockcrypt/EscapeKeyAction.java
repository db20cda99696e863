package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Escape closes the password generator without choosing a password.
 */
final class EscapeKeyAction extends AbstractAction {
	private PasswordGeneratorDialog dialog;
	
	EscapeKeyAction(PasswordGeneratorDialog parent) {
		dialog = parent;
	}
	
	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
