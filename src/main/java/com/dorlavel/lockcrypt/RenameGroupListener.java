/*
 * Opens the main frame's group dialog on the selected group with the flag true, while the
 * new-group popup passes a fresh group with false.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RenameGroupListener implements ActionListener {
	private MainFrame owner;

	RenameGroupListener(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent arg) {
		// selectedGroup is read at click time, so it follows the current selection.
		owner.showGroupDialog(owner.selectedGroup, true);
	}
}
