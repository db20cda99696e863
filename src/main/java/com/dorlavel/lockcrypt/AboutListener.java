package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the About box; its constructor only packs it, so it is shown here.
 */
final class AboutListener implements ActionListener {
	private MainFrame frame;
	
	AboutListener(final MainFrame mainFrame) {
		this.frame = mainFrame;
	}
	
	public final void actionPerformed(final ActionEvent actionEvent) {
		// A new dialog is built on every click, using the frame's current bundle.
		AboutDialog about = new AboutDialog(frame.rootFrame, frame.bundle);
		about.setLocationRelativeTo(frame.rootFrame);
		about.setVisible(true);
	}
}
