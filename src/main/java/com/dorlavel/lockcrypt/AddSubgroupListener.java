package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddSubgroupListener implements ActionListener {

    private MainFrame mainWindow;

    AddSubgroupListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }
    
    /**
     * A group must be selected. The new group gets it as parent and goes to the group dialog.
     */
    public final void actionPerformed(ActionEvent event) {
    	
    	// selectedGroup must not be null here, since parent.getName() is called on it next.
    	AccountGroup parent = mainWindow.selectedGroup;
    	
    	AccountGroup newGroup = new AccountGroup();
    	// The parent is recorded by its name, not as a reference to the group object.
    	newGroup.setGroup(parent.getName());
    	
        mainWindow.showGroupDialog(newGroup,false);
        
    }
    
}
