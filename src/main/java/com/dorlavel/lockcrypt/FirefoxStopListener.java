/*
 * Holds only the main frame and forwards each click to its stopFirefoxServer method. It does not
 * check whether that server is running.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirefoxStopListener implements ActionListener {
	private MainFrame mainFrame;
	
	FirefoxStopListener(final MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}
	
	/**
	 * Stops the browser-extension server from the debug menu.
	 */
	public final void actionPerformed(final ActionEvent actionEvent) {
		mainFrame.stopFirefoxServer();
	}
}
