package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Deletes the account captured at construction, not the frame's current selection.
 */
final class TableDeleteListener implements ActionListener {

	private Account entry;
	private MainFrame frame;

	TableDeleteListener(MainFrame frame, Account entry) {
		
		this.frame = frame;
		this.entry = entry;
		
	}

    public final void actionPerformed(ActionEvent event) {

    	// Removes exactly the captured account; the tree selection plays no part in which one
    	// goes.
    	frame.removeAccount(entry);
        
    }
    
}
