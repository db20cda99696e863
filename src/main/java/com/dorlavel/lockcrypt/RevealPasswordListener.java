/*
 * Shows the action command's text in an information dialog titled from the frame's bundle, with no
 * parent component.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RevealPasswordListener implements ActionListener {
	private MainFrame frame;
	RevealPasswordListener(MainFrame owner) {
		frame = owner;
	}

	public final void actionPerformed(final ActionEvent e) {
		JOptionPane.showMessageDialog(null, e.getActionCommand(), frame.bundle.getString("REVEALPASSWORD"), JOptionPane.INFORMATION_MESSAGE);
	}
}
