package com.dorlavel.lockcrypt.ui;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Any choice other than OK, including closing the window, returns null.
 */
public class PasswordDialog {
	/**
	 * Shows a modal password dialog.  Returns null if cancelled.
	 */
	public static String ShowPasswordDialog(Frame owner, String message, String caption) {
		// construct password box
		JPanel pnl = new JPanel();
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.PAGE_AXIS));
		JLabel lbl = new JLabel(message);
		pnl.add(lbl);
		// Left alignment keeps the label flush with the field in the vertical BoxLayout.
		lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
		lbl.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 4));
		// Sized to 30 columns; the typed characters are copied into a String on OK.
		JPasswordField pw = new JPasswordField(30);
		pnl.add(pw);
		
		// display modal dialog
		if ( JOptionPane.showOptionDialog( owner,
					 				   	   pnl,
										   caption,
										   JOptionPane.OK_CANCEL_OPTION,
										   JOptionPane.PLAIN_MESSAGE,
										   null,
										   null,
										   null
				 ) == JOptionPane.OK_OPTION )
		{
			// ok, return password
			return new String(pw.getPassword());
		}
		else {
			// cancel, return null
			return null;
		}
	}
}
