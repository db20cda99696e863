/*
 * Removes the main window's selected group, passing true to removeGroup, the same flag
 * DeleteSelectedListener passes for groups.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteGroupListener implements ActionListener {
	private MainFrame owner;

	DeleteGroupListener(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent arg) {
		owner.removeGroup(owner.selectedGroup, true);
	}
}
