package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the AutoType configuration of the account being edited.
 */
final class ConfigAutoTypeListener implements ActionListener {
	private MainWindow window;
	
	ConfigAutoTypeListener(MainWindow w) {
		window = w;
	}
	
	public final void actionPerformed(ActionEvent e) {
		MainWindow.configureAutoType(window);
	}
}
