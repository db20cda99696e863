package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseDialogAction2 extends AbstractAction {
	private MainFrame frame;
	CloseDialogAction2(MainFrame owner) {
		frame = owner;
	}

	public final void actionPerformed(final ActionEvent e) {
		// Closes the search window held by the main frame.
		frame.searchFrame.dispose();
	}
}
