/*
 * Swing action that disposes the window held by the given about dialog, with no check or result.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DialogCloseAction extends AbstractAction {
	private AboutDialog dialog;

	DialogCloseAction(AboutDialog aboutDialog) {
		dialog = aboutDialog;
	}

	public final void actionPerformed(final ActionEvent e) {
		dialog.dialog.dispose();
	}
}
