/*
 * Enables the all-accounts and selected-accounts buttons only while the accounts check box is
 * ticked, and disables them otherwise.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleEnabledListener implements ActionListener
{
	private FileTransferDialog dialog;

	ToggleEnabledListener(FileTransferDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent event)
	{
		dialog.allAccountsButton.setEnabled(dialog.accountsCheckBox.isSelected());
		dialog.selectedAccountsButton.setEnabled(dialog.accountsCheckBox.isSelected());
	}
}
