package com.dorlavel.lockcrypt;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class StorageTypeListener implements ItemListener
{
	private FrmOptions frame;
	
	StorageTypeListener(FrmOptions c) 
	{
		this.frame = c;
	}
	
	public final void itemStateChanged(ItemEvent event) 
	{
	    CardLayout layout = (CardLayout)(frame.cardPanel.getLayout());
	    if (frame.typeCombo.getSelectedItem().equals(this.frame.bundle.getString("TXTFILE"))) layout.show(frame.cardPanel, "text");
	    else if (frame.typeCombo.getSelectedItem().equals(this.frame.bundle.getString("MYSQL"))) layout.show(frame.cardPanel, "mysql");
	}
}
