/*
 * Hides the popup this listener was built with, then opens the account dialog on a blank Account
 * with the flag false.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

final class NewAccountPopupListener implements ActionListener {
	private MainFrame owner;
	private JPopupMenu popupMenu;

	NewAccountPopupListener(MainFrame owner, JPopupMenu popup) {
		this.owner = owner;
		this.popupMenu = popup;
	}

	@Override
	public final void actionPerformed(ActionEvent arg) {
		// Hiding the popup before the dialog call means it is closed by the time the dialog
		// appears.
		popupMenu.setVisible(false);
		owner.showAccountDialog(new Account(), false);
	}
}
