package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reloads the database from the debug menu, without the confirmation RollbackListener asks for.
 */
final class LoadDatabaseListener implements ActionListener {
	private MainFrame frame;
	
	LoadDatabaseListener(final MainFrame mainFrame) {
		this.frame = mainFrame;
	}
	
	public final void actionPerformed(final ActionEvent actionEvent) {
		// Called with no file path, so it is the default database that is reloaded.
		frame.loadDatabase(null, true);
	}
}
