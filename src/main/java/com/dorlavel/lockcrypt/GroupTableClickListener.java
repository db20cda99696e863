/*
 * Forwards each mouse click on the group table to the main window's shared table-click handler,
 * naming that table as the source.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GroupTableClickListener extends MouseAdapter {
	private MainFrame window;
	
	GroupTableClickListener(MainFrame parent) {
		window = parent;
	}
	
	public final void mouseClicked(MouseEvent e) {
		window.handleTableClick(e, window.groupTable);
	}
}
