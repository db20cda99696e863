/*
 * Swing action that flips the main frame's debug flag and shows or hides the debug menu to match.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleDebugAction extends AbstractAction {
	
	private MainFrame mainWindow;

	ToggleDebugAction(MainFrame main) {

		this.mainWindow = main;

	}

	public final void actionPerformed(ActionEvent event) {

		mainWindow.debugEnabled = !mainWindow.debugEnabled;
       	mainWindow.debugMenu.setVisible(mainWindow.debugEnabled);
       	// The menu bar is revalidated so its layout follows the menu's new visibility.
       	mainWindow.menuBar.revalidate();
		
	}

}
