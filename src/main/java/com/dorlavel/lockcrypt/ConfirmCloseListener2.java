package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An ActionListener that sets the result to 0 and disposes the dialog when
 * the TypeEditDialog's check passes.
 * 
 */
final class ConfirmCloseListener2 implements ActionListener {
	private TypeEditDialog frame;

	ConfirmCloseListener2(TypeEditDialog i) {
		this.frame = i;
	}

	public final void actionPerformed(ActionEvent e) {
		if (frame.validateFields()) {
			frame.result = 0;
			frame.dialog.dispose();
		}
	}
}
