package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Disposes the confirmation dialog with the indicated response
 */
final class ConfirmCloseListener implements ActionListener {
    
    /** Holds the instance */
    private ConfirmDialog dialog;
    
    /**
     * Creates a new local listener
     * @param confirmDialog Holds the instance
     */
    ConfirmCloseListener( ConfirmDialog confirmDialog )
    {
        dialog = confirmDialog;
    }
    
    /**
     * Closes the dialog
     * @param ae ActionEvent
     */
    public final void actionPerformed( ActionEvent ae )
    {
        // An invalid response keeps the dialog open and leaves the response unchanged.
        if ( ConfirmDialog.validateInput( dialog ) )
        {
            // Response 0 means accept, the same value that OkListener uses.
            ConfirmDialog.setOkResult( dialog, 0 );
            dialog.dispose();
        }
    }
}
