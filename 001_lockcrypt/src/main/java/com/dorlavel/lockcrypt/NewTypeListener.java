package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewTypeListener implements ActionListener {

    private MainFrame mainWindow;

    NewTypeListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }
    
    /**
     * A group must be selected. Only the name is copied into the new group handed to removeGroup.
     */
    public final void actionPerformed(ActionEvent event) {
    	
    	AccountGroup parent = mainWindow.selectedGroup;
    	
    	AccountGroup newGroup = new AccountGroup();
    	newGroup.setName(parent.getName());
    	
        mainWindow.removeGroup(newGroup,false);
        
    }
    
}
