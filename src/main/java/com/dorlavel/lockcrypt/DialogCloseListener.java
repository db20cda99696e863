/*
 * Button listener that disposes the window held by the given about dialog, with no check or
 * result.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener implements ActionListener {
	private AboutDialog dialog;

	DialogCloseListener(AboutDialog aboutDialog) {
		dialog = aboutDialog;
	}

	public final void actionPerformed(final ActionEvent e) {
		dialog.dialog.dispose();
	}
}
