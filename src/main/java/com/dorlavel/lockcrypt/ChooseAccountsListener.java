package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the account chooser for the owning dialog
 */
final class ChooseAccountsListener implements ActionListener {

    /** The owning dialog */
    private FileTransferDialog owner;
    
    /**
     * Creates a new listener of this type
     * @param dialog The owning dialog
     */
    ChooseAccountsListener( FileTransferDialog dialog )
    {
        // The selected accounts are read from this dialog's fields and written back to them.
        owner = dialog;
    }
    
    /**
     * Opens the account chooser and stores its result as the selected accounts
     * @param ae ActionEvent
     */
    public final void actionPerformed( ActionEvent ae )
    {
        // The account chooser is given the owner and its selected accounts. The radio button is set
        // before getAccounts() runs, and its result replaces the selected accounts.
        FrmChooseAccounts chooser = new FrmChooseAccounts( owner, 
                owner.selectedAccounts );
        // The radio button switches to selected accounts whatever the chooser returns.
        owner.selectedAccountsButton.setSelected( true );
        owner.selectedAccounts = chooser.getAccounts();
    }
}
