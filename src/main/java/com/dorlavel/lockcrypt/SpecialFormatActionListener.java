package com.dorlavel.lockcrypt;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Makes the format field editable (white) while the special format box is ticked, and greys it
 * out otherwise.
 */
final class SpecialFormatActionListener implements ActionListener {
	private PasswordGeneratorDialog dialog;
	
	SpecialFormatActionListener(PasswordGeneratorDialog parent) {
		dialog = parent;
	}
	
	public final void actionPerformed(ActionEvent e) {
		boolean on = dialog.specialFormatBox.isSelected();
		dialog.formatField.setEnabled(on);
		// The disabled look is a light grey: zero hue and saturation at 87% brightness.
		dialog.formatField.setBackground(on ? Color.WHITE : Color.getHSBColor(0, 0, 0.87f));
	}
}
