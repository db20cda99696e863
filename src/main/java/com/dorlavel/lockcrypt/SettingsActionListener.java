package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsActionListener implements ActionListener {
	private FrmOptions dialog;

	SettingsActionListener(FrmOptions context) {
		dialog = context;
	}

	public final void actionPerformed(final ActionEvent actionevent) {
		String s = actionevent.getActionCommand();
		if (s.equals("saveoptions")) {
			// The window stays open when validation fails. Options are saved before settings, and
			// closing comes last.
			if (dialog.validateOptions()) {
				if (!dialog.saveOptions()) return;
				dialog.result = 0;
				dialog.dialog.dispose();
			}
		} else if (s.equals("cancel")) {
			dialog.dialog.dispose();
		} else if (s.equals("defaulttypes")) {
			dialog.resetDefaultTypes();
		} else if (s.equals("defaultaccounts")) {
			dialog.resetDefaultAccounts = true;
		}
	}
}
