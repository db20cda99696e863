package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the AutoType configuration of the account being edited.
 */
final class ConfigAutoTypeListener implements ActionListener {
	private AccountEditDialog window;
	
	ConfigAutoTypeListener(AccountEditDialog w) {
		// The dialog is fixed at construction, so each click configures that dialog's account.
		window = w;
	}
	
	public final void actionPerformed(ActionEvent e) {
		AccountEditDialog.configureAutoType(window);
	}
}
