package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * An ActionListener that sets the result to 0 and disposes the dialog when
 * the TypeEditDialog's check passes.
 * 
 */
final class TypeEditOkListener implements ActionListener {
	private TypeEditDialog dialog;

	TypeEditOkListener(TypeEditDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		// When validation fails, the dialog stays open and result keeps its previous value.
		if (dialog.validateFields()) {
			dialog.result = JOptionPane.OK_OPTION;
			dialog.dialog.dispose();
		}
	}
}
