/*
 * Shows an information message, with text and title from the account edit dialog's bundle,
 * explaining that icons are needed.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class IconsNeededListener implements ActionListener 
{
	private AccountEditDialog window;

	IconsNeededListener(AccountEditDialog window) 
	{
		this.window = window;
	}
			       	
	public final void actionPerformed(ActionEvent event) 
	{
		// A null parent makes the message box use a default frame rather than the account dialog.
		JOptionPane.showMessageDialog(null, window.bundle.getString("ICONSNEEDED"), window.bundle.getString("ICON"), JOptionPane.INFORMATION_MESSAGE);
	}
}
