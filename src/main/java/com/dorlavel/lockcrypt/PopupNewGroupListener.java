/*
 * Handles the popup's new-group item: it hides the popup, then opens the group dialog on a fresh
 * AccountGroup.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

final class PopupNewGroupListener implements ActionListener {
	private MainFrame frame;
	private JPopupMenu popupMenu;
	PopupNewGroupListener(MainFrame mainFrame, JPopupMenu popup) {
		frame = mainFrame;
		popupMenu = popup;
	}

	public final void actionPerformed(final ActionEvent e) {
		popupMenu.setVisible(false);
		// A new group is passed with false, while RenameGroupListener passes the selected group
		// with true.
		frame.showGroupDialog(new AccountGroup(), false);
	}
}
