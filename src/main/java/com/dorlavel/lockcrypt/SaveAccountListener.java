package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Add/Save in the account editor: closes it with OK_OPTION once the name is valid.
 */
final class SaveAccountListener implements ActionListener {
	private MainWindow window;
	
	SaveAccountListener(MainWindow mainWindow) {
		window = mainWindow;
	}
	
	public final void actionPerformed(ActionEvent e) {
		if (MainWindow.validateName(window)) {
			MainWindow.resetReturnCode(window, 0);
			window.dispose();
		}
	}
}
