package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This is the key-binding counterpart of AutotypeSelectedListener. Both pass the selected account
 * to autotypeAccount.
 */
final class AutotypeHotkeyAction extends AbstractAction {
	
	private MainFrame mainWindow;

	AutotypeHotkeyAction(MainFrame main) {

		this.mainWindow = main;

	}

	public final void actionPerformed(ActionEvent event) {

		// The AutoType hotkey types the account selected in the tree.
		mainWindow.autotypeAccount(mainWindow.selectedAccount);
		
	}

}
