/*
 * Shows the card of settings fields that matches the storage mode chosen in the combo box.
 */
package com.dorlavel.lockcrypt;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class StorageTypeListener implements ItemListener
{
	private FrmOptions frame;
	
	StorageTypeListener(FrmOptions frame) 
	{
		this.frame = frame;
	}
	
	public final void itemStateChanged(ItemEvent event) 
	{
	    CardLayout layout = (CardLayout)(frame.pnlModeFields.getLayout());
	    // Matches against localized labels, so the combo items must come from the same bundle; any
	    // other choice leaves the current card showing.
	    if (frame.cDBMode.getSelectedItem().equals(this.frame.lang.getString("TXTFILE"))) layout.show(frame.pnlModeFields, "text");
	    else if (frame.cDBMode.getSelectedItem().equals(this.frame.lang.getString("MYSQL"))) layout.show(frame.pnlModeFields, "mysql");
	}
}
