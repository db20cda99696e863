package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Escape closes the format dialog without reading any of its input.
 */
final class EscapeAction2 extends AbstractAction {
	private PasswordFormatDialog dialog;
	
	EscapeAction2(PasswordFormatDialog parent) {
		dialog = parent;
	}
	
	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
