package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Accepts the dialog if its response is valid
 */
final class OkListener implements ActionListener {
    
    /** The owning dialog */
    private OptionDialog dialog;
    
    /**
     * Creates a new listener of this type in the provided OptionDialog
     * @param optionDialog The owning dialog
     */
    OkListener( OptionDialog optionDialog )
    {
        dialog = optionDialog;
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
            dialog.result = JOptionPane.OK_OPTION;
            dialog.dispose();
        }
    }
}
