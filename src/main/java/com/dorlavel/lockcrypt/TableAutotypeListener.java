package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs AutoType for the account captured at construction, not the frame's current selection.
 */
final class TableAutotypeListener implements ActionListener {

	/**
	 * Fixed for this listener's lifetime; a different account needs a new listener.
	 */
	private Account entry;
	private MainFrame frame;

	TableAutotypeListener(MainFrame frame, Account entry) {
		
		this.frame = frame;
		this.entry = entry;
		
	}

    public final void actionPerformed(ActionEvent event) {

    	frame.autotypeAccount(entry);
        
    }
    
}
