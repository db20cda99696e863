/*
 * Dispatches toolbar commands to the main frame by their action command string, ignoring unknown
 * commands. Commands that act on an item read the tree's last selected node and choose the account
 * or group method by the node's type.
 */
package com.dorlavel.lockcrypt;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

final class ToolbarListener implements ActionListener {
	private MainFrame frame;
	ToolbarListener(MainFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(final ActionEvent e) {
		final String actionCommand = e.getActionCommand();
		if (actionCommand.equals("add")) {
			// A new empty account opens the dialog with false, whereas edit passes the existing
			// node with true.
			frame.showAccountDialog(new Account(), false);
		} else if (actionCommand.equals("remove")) {
			// With nothing selected or another node type, remove does nothing except print an
			// optional debug line.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) frame.accountTree.getLastSelectedPathComponent();
			if (node instanceof Account) {
				frame.removeAccount((Account) node);
			} else if (node instanceof AccountGroup) {
				frame.removeGroup((AccountGroup) node, true);
			} else {
				if (frame.debugEnabled) {
					System.out.println("Type not recognized");
				}
			}
		} else if (actionCommand.equals("edit")) {
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) frame.accountTree.getLastSelectedPathComponent();

			if (node instanceof Account) {
				frame.showAccountDialog((Account) node, true);
			} else if (node instanceof AccountGroup) {
				frame.showGroupDialog((AccountGroup) node, true);
			}
		} else if (actionCommand.equals("settings")) {
			frame.showOptions();
		} else if (actionCommand.equals("search")) {
			frame.showSearchWindow();
		} else if (actionCommand.equals("pwgen")) {
			final PasswordGeneratorDialog dialog = new PasswordGeneratorDialog(frame.rootFrame, frame.bundle);
			final Point p = frame.rootFrame.getLocation();
			// Centers the generator over the main window: a window 800 wide at x 100 and a dialog
			// 300 wide give x = 100 + 250 = 350.
			dialog.setLocation(p.x + (frame.rootFrame.getWidth() - dialog.getWidth()) / 2, p.y + (frame.rootFrame.getHeight() - dialog.getHeight()) / 2);
			dialog.setVisible(true);
		} else if (actionCommand.equals("view")) {
			// Each press steps the view through the cycle I, T, L, S and back to I; any other
			// value is left unchanged.
			switch (frame.viewMode) {
			case 'I':
				frame.viewMode = 'T';
				break;
			case 'L':
				frame.viewMode = 'S';
				break;
			case 'S':
				frame.viewMode = 'I';
				break;
			case 'T':
				frame.viewMode = 'L';
				break;
			}
			if (frame.debugEnabled) {
				System.out.println("Changed view: " + frame.viewMode);
			}
			// Redraws the selected group in the new mode.
			frame.showSelectedGroup();
		} else if (actionCommand.equals("print")) {
			frame.printAccounts();
		} else if (actionCommand.equals("relock")) {
			frame.lock();
		} else if (actionCommand.equals("synchronize")) {
			frame.launchSync();
		}
	}
}
