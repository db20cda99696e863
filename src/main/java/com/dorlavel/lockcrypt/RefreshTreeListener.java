/*
 * Action listener that has the main frame refresh its tree each time the action fires; it keeps
 * only the frame.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshTreeListener implements ActionListener {
	
    private MainFrame mainWindow;

    RefreshTreeListener(MainFrame mainWindow) {
    	
        this.mainWindow = mainWindow;
        
    }

    public final void actionPerformed(ActionEvent event) {
        
    	mainWindow.refreshTree();
    	
    }
    
}
