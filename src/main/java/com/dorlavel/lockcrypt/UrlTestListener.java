package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Debug menu: asks for a page URL and shows the accounts the browser lookup would send for it.
 */
final class UrlTestListener implements ActionListener {
	private MainFrame frame;
	
	UrlTestListener(final MainFrame mainFrame) {
		this.frame = mainFrame;
	}
	
	public final void actionPerformed(final ActionEvent actionEvent) {
		String url = JOptionPane.showInputDialog(frame.rootFrame, "URL");
		// Null means the dialog was cancelled. Empty input is still looked up.
		if (url == null) {
			return;
		}
		// The returned value is shown as the message as is.
		JOptionPane.showMessageDialog(frame.rootFrame, frame.findMatchingAccounts(url));
	}
}
