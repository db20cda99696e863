package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

//ActionListener for adding, editing, and removing account types
final class ListButtonListener implements ActionListener
{
	private FrmOptions frame;

	ListButtonListener(FrmOptions c) 
	{
		this.frame = c;
	}
			       	
	public final void actionPerformed(ActionEvent event) 
	{
		//were we called by the add, edit, or remove button?
		String s;
		AccountType aType;
		// The action command picks the operation; any other command does nothing.
		if ((s = event.getActionCommand()).equals("add")) 
			this.frame.editAccountType(new AccountType(), false);
		else if (s.equals("remove")) 
		{
		    // Looks up the selected entry by its visible name, so a row must be selected.
		    aType = (AccountType) this.frame.types.get(LayoutHelper.indexOfNamedItem(this.frame.typeList.getSelectedValue().toString(), this.frame.types, "visible"));
		    // Locked types cannot be removed; an error dialog is shown instead.
		    if (aType.locked) 
		    {
		    	aType = (AccountType) this.frame.types.get(LayoutHelper.indexOfNamedItem(this.frame.typeList.getSelectedValue().toString(), this.frame.types, "visible"));
				JOptionPane.showMessageDialog(null, frame.bundle.getString("ERR_PROTECTEDTYPE"), frame.bundle.getString("ERROR"), 0);
		    } 
		   	else 
		   	{
		   		// Removal goes by the displayed name, not by the looked-up type.
		   		this.frame.removeAccountType(this.frame.typeList.getSelectedValue().toString());
		   	}
		} 
		else if (s.equals("edit")) 
		{
		    aType = (AccountType) this.frame.types.get(LayoutHelper.indexOfNamedItem(this.frame.typeList.getSelectedValue().toString(), this.frame.types, "visible"));
		    // Locked types cannot be edited either.
		    if (aType.locked) {
		    	JOptionPane.showMessageDialog(null, frame.bundle.getString("ERR_PROTECTEDTYPE"), this.frame.bundle.getString("ERROR"), 0);
		    } 
		    else 
		    	this.frame.editAccountType(this.frame.editType, true);
		}
	}
}
