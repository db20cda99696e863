package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An AbstractAction that disposes the dialog of a TypeEditDialog.
 * 
 */
final class CloseAction extends AbstractAction {
	private TypeEditDialog dialog;

	CloseAction(TypeEditDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		// This disposes the inner dialog field, not the TypeEditDialog object.
		dialog.dialog.dispose();
	}
}
