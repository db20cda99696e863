/*
 * Button handler of the password generator dialog that opens a modal information box. Its title
 * and message both come from the dialog's bundle, and the dialog is the box's parent.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Explains the maximum and selected entropy shown in the analysis panel.
 */
final class AnalysisInfoListener implements ActionListener {
	private PasswordGeneratorDialog dialog;
	
	AnalysisInfoListener(PasswordGeneratorDialog parent) {
		dialog = parent;
	}
	
	public final void actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(dialog, dialog.bundle.getString("PWGEN_ANALYSISINFO"),
				dialog.bundle.getString("PWGEN_ANALYSIS"), JOptionPane.INFORMATION_MESSAGE);
	}
}
