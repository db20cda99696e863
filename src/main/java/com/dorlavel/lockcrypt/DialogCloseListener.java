package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener implements ActionListener {
	private AboutDialog dialog;

	DialogCloseListener(AboutDialog aboutdialog) {
		dialog = aboutdialog;
	}

	public final void actionPerformed(final ActionEvent actionevent) {
		// Disposes the window held in the AboutDialog's dialog field.
		dialog.dialog.dispose();
	}
}
