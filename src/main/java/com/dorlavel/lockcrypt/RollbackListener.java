/*
 * Shows a warning confirmation and calls MainFrame.loadDatabase(null, true) only when the user
 * answers Yes. Answering No or closing the dialog leaves everything as it was.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RollbackListener implements ActionListener {
	private MainFrame frame;
	
	RollbackListener(final MainFrame mainFrame) {
		this.frame = mainFrame;
	}
	
	public final void actionPerformed(final ActionEvent actionEvent) {
		if(JOptionPane.showConfirmDialog(frame.rootFrame, frame.bundle.getString("ROLLBACK_DESC"), 
									  frame.bundle.getString("ROLLBACK"), JOptionPane.YES_NO_OPTION, 
									  JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}
		frame.loadDatabase(null, true);
	}
}
