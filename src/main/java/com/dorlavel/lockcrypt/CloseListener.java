package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Disposes the dialog
 */
final class CloseListener implements ActionListener {
    
    /** The owning dialog */
    private FieldNameDialog dialog;
    
    /**
     * Create a new listener of this type in the provided FieldNameDialog
     * @param fieldNameDialog The owning dialog
     */
    CloseListener( FieldNameDialog fieldNameDialog )
    {
        dialog = fieldNameDialog;
    }
    
    /**
     * Disposes the dialog
     * @param ae ActionEvent
     */
    public final void actionPerformed( ActionEvent ae )
    {
        // No response is set here, so the dialog keeps whatever response it already had.
        dialog.dispose();
    }
}
