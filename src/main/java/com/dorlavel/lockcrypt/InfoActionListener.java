/*
 * Each click builds a new PasswordFormatDialog owned by the generator dialog and given the same
 * resource bundle, centres it over that dialog and shows it.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Opens the help on the special format letters.
 */
final class InfoActionListener implements ActionListener {
	private PasswordGeneratorDialog dialog;
	private ResourceBundle bundle;
	
	InfoActionListener(PasswordGeneratorDialog parent, ResourceBundle bundle) {
		dialog = parent;
		this.bundle = bundle;
	}
	
	public final void actionPerformed(ActionEvent e) {
		PasswordFormatDialog formatDialog = new PasswordFormatDialog(dialog, bundle);
		formatDialog.setLocationRelativeTo(dialog);
		formatDialog.setVisible(true);
	}
}
