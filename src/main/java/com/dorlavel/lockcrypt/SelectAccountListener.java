/*
 * Selects the main frame's current selectedAccount again through selectAccount. The account is
 * read when the action fires, not when the listener is built.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectAccountListener implements ActionListener {

    private MainFrame mainWindow;

    SelectAccountListener(MainFrame main) {
    	
        this.mainWindow = main;
        
    }
    
    public final void actionPerformed(ActionEvent event) {
    	
    	mainWindow.selectAccount(mainWindow.selectedAccount);
        
    }
    
}
