/*
 * Escape action for the password format dialog. It disposes the dialog and sets no result field.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class FormatEscapeAction extends AbstractAction {
	private PasswordFormatDialog dialog;
	
	FormatEscapeAction(PasswordFormatDialog parent) {
		dialog = parent;
	}
	
	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
