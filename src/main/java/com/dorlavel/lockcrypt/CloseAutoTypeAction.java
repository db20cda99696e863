package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that closes the auto-type dialog
 * 
 * @see {@link javax.swing.AbstractAction}
 */
final class CloseAutoTypeAction extends AbstractAction {
    private FrmAutoType owner;

    /**
     * default constructor
     * 
     * @param owner auto-type dialog
     */
    CloseAutoTypeAction(FrmAutoType owner) {
        super();
        // The owner is fixed at construction, so one action instance serves one dialog.
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent evt) {
        // dispose closes the window and does nothing else.
        owner.dispose();
    }
}
