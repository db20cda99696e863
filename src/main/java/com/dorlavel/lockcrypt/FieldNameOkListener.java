package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Accepts the dialog if its response is valid
 */
final class FieldNameOkListener implements ActionListener {
    
    /** The owning dialog */
    private FieldNameDialog dialog;
    
    /**
     * Creates a new listener of this type in the provided FieldNameDialog
     * @param fieldNameDialog The owning dialog
     */
    FieldNameOkListener( FieldNameDialog fieldNameDialog )
    {
        // Kept so the listener can validate and close this one dialog.
        dialog = fieldNameDialog;
    }
    
    /**
     * Updates the response and closes the dialog
     * @param ae ActionEvent
     */
    public final void actionPerformed( ActionEvent ae )
    {
        // An invalid response leaves the dialog open, so the user can correct the input.
        if ( dialog.isValidFieldName() )
        {
            // Set before dispose, so result already reads OK when the dialog closes.
            dialog.result = JOptionPane.OK_OPTION;
            dialog.dispose();
        }
    }
}
