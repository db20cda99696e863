package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class CloseDialogAction extends AbstractAction {
	private UiContext context;
	
	CloseDialogAction(final UiContext context) {
		super();
		this.context = context;
	}
	
	/**
	 * Escape closes the dialog without saving.
	 */
	public final void actionPerformed(final ActionEvent actionEvent) {
		context.dialog.dispose();
	}
}
