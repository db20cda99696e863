/*
 * When the type combo box changes, gives the edited account the chosen account type and has the
 * dialog rebuild its fields.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class EntryTypeItemListener implements ItemListener {
	private AccountEditDialog owner;
	EntryTypeItemListener(AccountEditDialog owner) {
		this.owner = owner;
	}

	public final void itemStateChanged(final ItemEvent e) {
		// The fallback type is used only when it exists and its name equals the selection.
		// Otherwise the type is looked up by name in the dialog's type list.
		if (owner.fallbackType == null || !owner.fallbackType.getName().equals(owner.typeCombo.getSelectedItem())) {
			owner.account.setVault((AccountType) owner.accountTypes.get(LayoutHelper.indexOfNamedItem((String) owner.typeCombo.getSelectedItem(), owner.accountTypes, "types")));
		} else {
			owner.account.setVault(owner.fallbackType);
		}
		owner.refreshFields();
	}
}
