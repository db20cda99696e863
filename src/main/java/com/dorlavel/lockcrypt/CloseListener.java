package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Disposes the dialog
 */
final class CloseListener implements ActionListener {
    
    /** The owning dialog */
    private OptionDialog dialog;
    
    /**
     * Create a new listener of this type in the provided OptionDialog
     * @param optionDialog The owning dialog
     */
    CloseListener( OptionDialog optionDialog )
    {
        dialog = optionDialog;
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
