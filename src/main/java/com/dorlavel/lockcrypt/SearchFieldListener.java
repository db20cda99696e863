/*
 * On an action event, runs the frame's account search with the search field's current text.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchFieldListener implements ActionListener {
	private MainFrame frame;
	SearchFieldListener(MainFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(final ActionEvent e) {
		frame.searchAccounts(frame.searchField.getText());
	}
}
