package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener which runs the account chooser's controller.
 */
final class OpenSettingsListener implements ActionListener
{
	/**
	 * The form whose controller is run.
	 */
    private FrmChooseAccounts window;
	
    /**
     * @param parent - The form which spawned this class
	 */
    OpenSettingsListener( FrmChooseAccounts parent )
    {
        this.window = parent;
    }

    /**
     * Catch action event
     */
    @Override public final void actionPerformed( ActionEvent ae )
    {
    	// Runs synchronously on the event thread, so a long controller run blocks the UI.
    	this.window.controller.run();
    }
}
