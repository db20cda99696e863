package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An AbstractAction that disposes the dialog of a TypeEditDialog.
 * 
 */
final class CloseAction extends AbstractAction {
	private TypeEditDialog frame;

	CloseAction(TypeEditDialog i) {
		this.frame = i;
	}

	public final void actionPerformed(ActionEvent e) {
		frame.dialog.dispose();
	}
}
