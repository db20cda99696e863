/*
 * Disposes the main window's search window, read from the frame only when the action fires.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseSearchAction extends AbstractAction {
	private MainFrame frame;
	CloseSearchAction(MainFrame owner) {
		frame = owner;
	}

	public final void actionPerformed(final ActionEvent e) {
		frame.searchFrame.dispose();
	}
}
