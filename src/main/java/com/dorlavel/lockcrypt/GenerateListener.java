/*
 * Passes its password generator dialog to the static generatePassword method, where all generation
 * happens. The listener holds only the dialog reference.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Generates one more password into the generator's list.
 */
final class GenerateListener implements ActionListener {
	private PasswordGeneratorDialog dialog;
	
	GenerateListener(PasswordGeneratorDialog parent) {
		dialog = parent;
	}
	
	public final void actionPerformed(ActionEvent e) {
		PasswordGeneratorDialog.generatePassword(dialog);
	}
}
