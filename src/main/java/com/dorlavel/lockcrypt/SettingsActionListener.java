package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class SettingsActionListener implements ActionListener {
	private FrmOptions dialog;

	SettingsActionListener(FrmOptions context) {
		dialog = context;
	}

	public final void actionPerformed(final ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("saveoptions")) {
			// The window stays open when validation fails or the save is refused; it closes only
			// after a successful save.
			if (dialog.validateOptions()) {
				if (!dialog.saveOptions()) return;
				dialog.result = JOptionPane.OK_OPTION;
				dialog.dialog.dispose();
			}
		} else if (command.equals("cancel")) {
			dialog.dialog.dispose();
		} else if (command.equals("defaulttypes")) {
			dialog.resetDefaultTypes();
		} else if (command.equals("defaultaccounts")) {
			dialog.resetDefaultAccounts = true;
		}
	}
}
