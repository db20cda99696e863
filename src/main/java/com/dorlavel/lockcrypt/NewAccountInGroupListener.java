/*
 * Opens the account dialog on a new Account already filed under the frame's selected group,
 * passing false as the flag.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewAccountInGroupListener implements ActionListener {
	private MainFrame owner;

	NewAccountInGroupListener(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent arg) {
		// The group is read from the frame at click time and must be non-null, or getItemPath
		// throws.
		AccountGroup selectedGroup = owner.selectedGroup;
		Account account = new Account();
		account.setGroup(selectedGroup.getItemPath());
		owner.showAccountDialog(account, false);
	}
}
