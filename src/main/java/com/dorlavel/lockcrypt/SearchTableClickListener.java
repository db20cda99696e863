/*
 * Sends each mouse click to the main frame's shared table-click handler and names the search table
 * as the source.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SearchTableClickListener extends MouseAdapter {
	private MainFrame window;
	
	SearchTableClickListener(MainFrame parent) {
		window = parent;
	}
	
	public final void mouseClicked(MouseEvent e) {
		window.handleTableClick(e, window.searchTable);
	}
}
