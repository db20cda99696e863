package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Cancels and closes the dialog
 */
final class CancelAction extends AbstractAction {
    
    /** The owning dialog */
    private FieldNameDialog dialog;
    
    /**
     * Creates a new action of this type for the provided FieldNameDialog
     * @param fieldNameDialog The owning dialog
     */
    CancelAction( FieldNameDialog fieldNameDialog )
    {
        super();
        dialog = fieldNameDialog;
    }
    
    /**
     * Handles the action event
     * @param ae ActionEvent
     */
    public final void actionPerformed( ActionEvent ae )
    {
        // CANCEL_OPTION means cancel; it is set before dispose so the caller can read it once the
        // dialog closes.
        dialog.result = JOptionPane.CANCEL_OPTION;
        dialog.dispose();
    }
}
