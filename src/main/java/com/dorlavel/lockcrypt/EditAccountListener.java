/*
 * Opens the account dialog for the main window's selected account with true as the second
 * argument. The add handlers pass false to showGroupDialog instead.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditAccountListener implements ActionListener {

    private MainFrame mainWindow;

    EditAccountListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public final void actionPerformed(ActionEvent event) {

    	mainWindow.showAccountDialog(mainWindow.selectedAccount,true);
        
    }
    
}
