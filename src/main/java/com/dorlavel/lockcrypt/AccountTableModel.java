/*
 * Shows a list of Account objects as a six-column Swing table, one row per list element in list
 * order, with headers read from the frame's resource bundle.
 */
package com.dorlavel.lockcrypt;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

final class AccountTableModel extends AbstractTableModel
{
	public AccountTableModel(MainFrame frame, ArrayList accounts)
	{
		this.frame = frame;
		// The icon column has a blank header; this array must keep six entries to match
		// getColumnCount.
		columnNames = new String[]{"", frame.bundle.getString("NAME"),
			frame.bundle.getString("TYPE"),
			frame.bundle.getString("GROUP"),
			frame.bundle.getString("CREATED"),
			frame.bundle.getString("MODIFIED")};
		this.accounts = accounts;
	}

	public final int getRowCount()
	{
		return accounts.size();
	}

	public final int getColumnCount()
	{
		return 6;
	}

	public final Object getValueAt(int row, int col)
	{
		// Each list element is cast to Account; column 0 yields the icon key string, and a column
		// outside 0 to 5 falls through to an empty string.
		Account a = (Account)accounts.get(row);
		switch(col)
		{
		default:
			break;

		case 0:
			return a.getIcon();

		case 1:
			return a.getName();

		case 2:
			return a.getType();

		case 3:
			return a.getGroup();
			
		case 4:
			return a.getDateCreated();
			
		case 5:
			return a.getDateModified();
		}
		return "";
	}

	public final String getColumnName(int col)
	{
		return columnNames[col];
	}

	private MainFrame frame;
	private String columnNames[];
	private ArrayList accounts;
}
