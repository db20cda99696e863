package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Asks for the name of a new field and adds it to the account being edited.
 */
final class AddFieldListener implements ActionListener {
	private AccountEditDialog window;
	
	AddFieldListener(AccountEditDialog w) {
		window = w;
	}
	
	public final void actionPerformed(ActionEvent e) {
		// The name starts empty because the new field has no name yet.
		AccountEditDialog.editFieldName(window, "", false);
	}
}
