/*
 * Passes its password generator dialog to the static copySelectedPassword method, which does all
 * the work. The listener holds only the dialog reference.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Copies the selected generated password to the clipboard.
 */
final class CopyListener implements ActionListener {
	private PasswordGeneratorDialog dialog;
	
	CopyListener(PasswordGeneratorDialog parent) {
		dialog = parent;
	}
	
	public final void actionPerformed(ActionEvent e) {
		PasswordGeneratorDialog.copySelectedPassword(dialog);
	}
}
