/*
 * Clears the account search by asking the main frame to search for an empty string.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearSearchListener implements ActionListener 
{
	private MainFrame settings;

	ClearSearchListener(MainFrame m) 
	{
		this.settings = m;
	}
			       	
	public final void actionPerformed(ActionEvent event) 
	{
		this.settings.searchAccounts("");
	}
}
