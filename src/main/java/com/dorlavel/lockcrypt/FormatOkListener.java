/*
 * OK button handler of the password format dialog. It only disposes the dialog and sets no result,
 * exactly as FormatEscapeAction does.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FormatOkListener implements ActionListener {
	private PasswordFormatDialog dialog;
	
	FormatOkListener(PasswordFormatDialog parent) {
		dialog = parent;
	}
	
	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
