package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Disposes the confirmation dialog with the indicated response
 */
final class ConfirmCloseListener implements ActionListener {
    
    /** Holds the instance */
    private GroupEditDialog dialog;
    
    /**
     * Creates a new local listener
     * @param confirmDialog Holds the instance
     */
    ConfirmCloseListener( GroupEditDialog confirmDialog )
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
        if ( GroupEditDialog.validateInput( dialog ) )
        {
            // OK_OPTION means accept, the same value that FieldNameOkListener uses.
            GroupEditDialog.setOkResult( dialog, JOptionPane.OK_OPTION );
            dialog.dispose();
        }
    }
}
