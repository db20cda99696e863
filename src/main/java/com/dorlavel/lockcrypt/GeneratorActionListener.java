package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the Generator for the owning dialog
 */
final class GeneratorActionListener implements ActionListener {

    /** The owning dialog */
    private FileTransferDialog owner;
    
    /**
     * Creates a new listener of this type
     * @param dialog The owning dialog
     */
    GeneratorActionListener( FileTransferDialog dialog )
    {
        owner = dialog;
    }
    
    /**
     * Opens the Generator and stores its result as the selected accounts
     * @param ae ActionEvent
     */
    public final void actionPerformed( ActionEvent ae )
    {
        // The Generator is given the owner's parent and its accounts. The radio button is set
        // before getAccounts() runs, and its result replaces the selected accounts.
        FrmChooseAccounts g = new FrmChooseAccounts( ((FileTransferDialog) owner.parent), 
                ((FileTransferDialog) owner.parent).selectedAccounts );
        owner.selectedAccountsButton.setSelected( true );
        ((FileTransferDialog) owner.parent).selectedAccounts = g.getAccounts();
    }
}
