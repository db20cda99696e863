/*
 * Menu action that hands straight over to MainFrame.startFirefoxServer on the frame given at
 * construction.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirefoxServerListener implements ActionListener {
	private MainFrame mainFrame;
	
	FirefoxServerListener(final MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}
	
	public final void actionPerformed(final ActionEvent actionEvent) {
		mainFrame.startFirefoxServer();
	}
}
