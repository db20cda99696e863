/*
 * Handles the add, edit and remove buttons for account types by switching on the event's action
 * command. Remove and edit first look up the type selected in the list, and types marked protected
 * are refused with an error dialog. Add always starts from a new AccountType.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

//ActionListener for adding, editing, and removing account types
final class ListButtonListener implements ActionListener
{
	private FrmOptions frame;

	ListButtonListener(FrmOptions frame) 
	{
		this.frame = frame;
	}
			       	
	public final void actionPerformed(ActionEvent event) 
	{
		//were we called by the add, edit, or remove button?
		String command;
		AccountType aType;
		if ((command = event.getActionCommand()).equals("add")) 
			this.frame.showAddTypeDialog(new AccountType(), false);
		else if (command.equals("remove")) 
		{
		    // Maps the list's displayed text back to an entry in newTypes through a "visible"
		    // lookup; this assumes an item is selected.
		    aType = this.frame.newTypes.get(LayoutHelper.indexOfNamedItem(this.frame.typeList.getSelectedValue().toString(), this.frame.newTypes, "visible"));
		    if (aType.getIsProtected()) 
		    {
		    	aType = this.frame.newTypes.get(LayoutHelper.indexOfNamedItem(this.frame.typeList.getSelectedValue().toString(), this.frame.newTypes, "visible"));
				JOptionPane.showMessageDialog(null, frame.lang.getString("ERR_PROTECTEDTYPE"), frame.lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		    } 
		   	else 
		   	{
		   		// removeType is given the displayed name, not the looked-up type object.
		   		this.frame.removeType(this.frame.typeList.getSelectedValue().toString());
		   	}
		} 
		else if (command.equals("edit")) 
		{
		    aType = this.frame.newTypes.get(LayoutHelper.indexOfNamedItem(this.frame.typeList.getSelectedValue().toString(), this.frame.newTypes, "visible"));
		    if (aType.getIsProtected()) {
		    	JOptionPane.showMessageDialog(null, frame.lang.getString("ERR_PROTECTEDTYPE"), this.frame.lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		    } 
		    else 
		    	this.frame.showAddTypeDialog(this.frame.selectedType, true);
		}
	}
}
