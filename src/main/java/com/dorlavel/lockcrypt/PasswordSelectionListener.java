/*
 * Keeps the password generator dialog's strength display in step with the password list. On each
 * selection change it reads the selection back from the dialog's list, not from the event, and
 * fills the entropy label, the bits label and the gradient panel from PWStrengthChecker.
 */
package com.dorlavel.lockcrypt;

import java.util.ResourceBundle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the strength of the selected password in the analysis panel.
 */
final class PasswordSelectionListener implements ListSelectionListener {
	private PasswordGeneratorDialog dialog;
	private ResourceBundle bundle;
	
	PasswordSelectionListener(PasswordGeneratorDialog parent, ResourceBundle bundle) {
		dialog = parent;
		this.bundle = bundle;
	}
	
	public final void valueChanged(ListSelectionEvent e) {
		String selected = (String) dialog.passwordList.getSelectedValue();
		// A null selection resets the label to the NONESELECTED text, blanks the bits and clears
		// the gradient, then returns before any strength check.
		if (selected == null) {
			dialog.selectedEntropyLabel.setText(bundle.getString("NONESELECTED"));
			dialog.selectedEntropyBitsLabel.setText("");
			dialog.selectedEntropyPanel.setGradient(null, null);
			return;
		}
		int strength = PWStrengthChecker.checkStrength(selected);
		// The percentage comes first, then its description, so a strength of 80 reads "80% - "
		// followed by the bundle's text for 80.
		dialog.selectedEntropyLabel.setText(strength + "% - " + PWStrengthChecker.getStrengthDescription(strength, bundle));
		dialog.selectedEntropyBitsLabel.setText(PWStrengthChecker.calculateBitStrength(selected) + " bits");
		PWStrengthChecker.setPanelGradient(dialog.selectedEntropyPanel, strength);
	}
}
