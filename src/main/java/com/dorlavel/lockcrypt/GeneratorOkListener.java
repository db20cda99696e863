package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Hands the selected password (or "" when none is selected) to the caller and closes the
 * generator.
 */
final class GeneratorOkListener implements ActionListener {
	private PasswordGeneratorDialog dialog;
	
	GeneratorOkListener(PasswordGeneratorDialog parent) {
		dialog = parent;
	}
	
	public final void actionPerformed(ActionEvent e) {
		String selected = (String) dialog.passwordList.getSelectedValue();
		// No selection yields an empty password rather than null, and result is still OK_OPTION.
		dialog.password = (selected == null) ? "" : selected;
		dialog.result = JOptionPane.OK_OPTION;
		dialog.dispose();
	}
}
