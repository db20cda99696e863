package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Add/Save in the account editor: closes it with OK_OPTION once the name is valid.
 */
final class SaveAccountListener implements ActionListener {
	private AccountEditDialog window;
	
	SaveAccountListener(AccountEditDialog mainWindow) {
		window = mainWindow;
	}
	
	public final void actionPerformed(ActionEvent e) {
		// An invalid name leaves the dialog open and its return code unchanged. 0 is
		// JOptionPane.OK_OPTION.
		if (AccountEditDialog.validateName(window)) {
			AccountEditDialog.resetReturnCode(window, 0);
			window.dispose();
		}
	}
}
