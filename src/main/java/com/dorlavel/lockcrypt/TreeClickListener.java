/*
 * Handles mouse clicks on MainFrame's account tree. Each click first moves the selection to the
 * node under the pointer, or to row 0 on empty space. Only when a master password is set does it
 * then act on that node. For an Account, a left double click opens the account dialog, any other
 * left click selects it, and other buttons select it after a right click has shown the popup menu.
 * Any other node is treated as an AccountGroup: a right click shows the popup, then the group is
 * selected.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TreeClickListener extends MouseAdapter {
	private MainFrame window;
	
	TreeClickListener(MainFrame parent) {
		window = parent;
	}
	
	public final void mouseClicked(MouseEvent e) {
		TreePath path = window.accountTree.getPathForLocation(e.getX(), e.getY());
		
		// A click on blank space selects the first row, so the code below acts on that node.
		if (path == null)
			window.accountTree.setSelectionPath(window.accountTree.getPathForRow(0));
		else
			window.accountTree.setSelectionPath(path);
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) window.accountTree.getLastSelectedPathComponent();
		
		// Without a master password the selection still moves, but no dialog, popup or selection
		// call follows.
		if (node != null && window.masterPassword != null) {
			if (node instanceof Account) {
				try {
					Account account = (Account) node;
					
					if (e.getButton() == MouseEvent.BUTTON1) {
						if (e.getClickCount() == 2) {
							// selectedAccount is set before showAccountDialog runs.
							window.selectedAccount = account;
							
							window.showAccountDialog(account, true);
						}
						else
							window.selectAccount((Account) node);
					}
					else {
						if (SwingUtilities.isRightMouseButton(e) && !window.accountTree.isSelectionEmpty()) {
							// The popup menu is rebuilt on each right click and kept on the
							// window.
							window.popupMenu = window.createTreePopupMenu();
							
							window.popupMenu.show(window.accountTree, e.getX(), e.getY());
						}
						
						window.selectAccount((Account) node);
					}
				}
				catch (Exception ex) {}
				
			}
			else {
				AccountGroup group;
				
				// Both branches use the same cast, so every node that is not an Account is handled
				// as an AccountGroup.
				if (node.isRoot())
					group = (AccountGroup) node;
				else
					group = (AccountGroup) node;
				
				try {
					if (SwingUtilities.isRightMouseButton(e) && !window.accountTree.isSelectionEmpty()) {
						window.popupMenu = window.createTreePopupMenu();
						
						window.popupMenu.show(window.accountTree, e.getX(), e.getY());
					}
				}
				catch (Exception ex) {}
				
				// This call sits outside the try, so the group is still selected if building or
				// showing the popup fails.
				window.selectGroup(group);
			}
		}
	}
}
