/*
 * Holds one stored login: a name, a type label, an icon key and an AccountType, vault, which
 * carries the notes and a field map whose keys may start with a mark ("~}*", "~}#", "~}u", "~}!")
 * before the field name. Most reads and writes go straight to that AccountType, so a vault must be
 * set before they are used. The hide, protect and expose methods move a field between marks by
 * renaming its key, and getFieldValue finds a field under any of its forms. The account can also
 * be handed over through its own DataFlavor and written out as JSON.
 */
package com.dorlavel.lockcrypt;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Account extends LockItem implements Transferable, Serializable
{
	public Account()
	{
		// Leaves vault null, so any method that reads vault throws NullPointerException until
		// setVault is called; the name is empty and "lockcrypt" goes to LockItem as the second
		// argument.
		super("", "lockcrypt");
		type = "Blank";
		icon = "default";
	}

	public Account(String name,
		String type,
		String icon,
		AccountType av,
		boolean showNotes,
		String parent,
		long created,
		long modified)
	{
		// type is stored as passed and is not checked against av's name, unlike in setVault.
		super(name, parent, showNotes, created, modified);
		this.type = type;
		vault = av;
		this.icon = icon;
	}

	public final boolean isShowNotes()
	{
		return vault.showNotes;
	}

	public final String getNotes()
	{
		return vault.getNotes();
	}

	public final String getIcon()
	{
		return icon;
	}

	public final String getType()
	{
		return type;
	}

	public final void setVault(AccountType av)
	{
		// type is copied from the AccountType's name, so getType, getIndexKey and toJson follow
		// the new vault; the change is then flagged through LockItem.
		type = av.getName();
		vault = av;
		super.setChanged(true);
	}

	public final AccountType getVault()
	{
		return vault;
	}

	public final boolean hasField(String fieldName)
	{
		return vault.hasField(fieldName);
	}

	public final void setName(String name)
	{
		// Renames through LockItem and then flags the item changed.
		super.setItemName(name);
		super.setChanged(true);
	}

	public final void removeField(String fieldName)
	{
		vault.fields.remove(fieldName);
		// The name may come without its "~}" mark (password, phone, URL, hidden).
		for (String mark : new String[] {"~}*", "~}#", "~}u", "~}!"})
			vault.fields.remove(mark + fieldName);
	}

	/**
	 * Gives the field the password mark "~}*" in place of a phone or URL mark, or clears it if already set.
	 * 
	 * @param fieldName Name of the field
	 */
	public final void hideField(String fieldName)
	{
		if(vault.fields.containsKey(fieldName))
			vault.renameField(fieldName, "~}*" + fieldName);
		else if(vault.fields.containsKey("~}#" + fieldName))
			vault.renameField("~}#" + fieldName, "~}*" + fieldName);
		else if(vault.fields.containsKey("~}u" + fieldName))
			vault.renameField("~}u" + fieldName, "~}*" + fieldName);
		else
			vault.renameField("~}*" + fieldName, fieldName);
	}

	/**
	 * Toggles the "~}#" mark: a plain, "~}*" or "~}u" key is renamed to carry it; otherwise the
	 * "~}#" key is renamed back to the bare name.
	 */
	public final void protectField(String fieldName)
	{
		if(vault.fields.containsKey(fieldName))
			vault.renameField(fieldName, "~}#" + fieldName);
		else if(vault.fields.containsKey("~}*" + fieldName))
			vault.renameField("~}*" + fieldName, "~}#" + fieldName);
		else if(vault.fields.containsKey("~}u" + fieldName))
			vault.renameField("~}u" + fieldName, "~}#" + fieldName);
		else
			vault.renameField("~}#" + fieldName, fieldName);
	}

	/**
	 * Toggles the "~}u" mark the same way: a plain, "~}*" or "~}#" key gains it; otherwise the
	 * "~}u" key goes back to the bare name.
	 */
	public final void exposeField(String fieldName)
	{
		if(vault.fields.containsKey(fieldName))
			vault.renameField(fieldName, "~}u" + fieldName);
		else if(vault.fields.containsKey("~}*" + fieldName))
			vault.renameField("~}*" + fieldName, "~}u" + fieldName);
		else  if(vault.fields.containsKey("~}#" + fieldName))
			vault.renameField("~}#" + fieldName, "~}u" + fieldName);
		else
			vault.renameField("~}u" + fieldName, fieldName);
	}

	/**
	 * Returns "" when vault.hasField says no; otherwise it scans keys in map order and returns the
	 * value of the first key equal to s or to one of its four marked forms, so "PIN" finds a value
	 * stored as "~}#PIN". If two forms exist, the one inserted first wins; if none matches, a new
	 * empty string is returned.
	 */
	public final String getFieldValue(String s)
	{
		if(!vault.hasField(s))
		{
			return "";
		}
		else
		{
			String plainKey = s;
			String urlKey = "~}u" + s;
			String passwordKey = "~}*" + s;
			String phoneKey = "~}#" + s;
			String hiddenKey = "~}!" + s;
			for(Iterator i = vault.fields.keySet().iterator(); i.hasNext();)
			{
				String field = (String)i.next();
				if(field.equals(plainKey))
					return (String)vault.fields.get(plainKey);
				if(field.equals(passwordKey))
					return (String)vault.fields.get(passwordKey);
				if(field.equals(phoneKey))
					return (String)vault.fields.get(phoneKey);
				if(field.equals(hiddenKey))
					return (String)vault.fields.get(hiddenKey);
				if(field.equals(urlKey))
					return (String)vault.fields.get(urlKey);
			}
	
			return new String();
		}
	}

	/**
	 * Hands out the AccountType's own map, not a copy: putting into it or removing from it edits
	 * this account's fields directly.
	 */
	public final LinkedHashMap getFields()
	{
		return vault.fields;
	}

	/**
	 * Stores under the exact key given and replaces any value already there, so a marked field
	 * must be passed with its prefix.
	 */
	public final void putField(String name, String value)
	{
		vault.fields.put(name, value);
	}

	public final String getTypeId()
	{
		return vault.getId();
	}

	/**
	 * Joins name, type and the field values' list text; name "Mail", type "Email" and values a and
	 * b give "MailEmail[a, b]".
	 */
	public final String getIndexKey()
	{
		return super.getName() + type + vault.fields.values().toString();
	}

	/** A copy whose type and field map are its own, so that editing it leaves this account unchanged. */
	public Object clone()
	{
		Account copy = (Account)super.clone();
		copy.vault = (vault == null) ? null : vault.clone();
		return copy;
	}

	public String toString()
	{
		return super.getName();
	}

	public boolean isDataFlavorSupported(DataFlavor df)
	{
		return df.equals(flavor);
	}

	/**
	 * Returns this very object, not a copy, for the one flavor it supports.
	 */
	public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException
	{
		if(df.equals(flavor))
			return this;
		else
			throw new UnsupportedFlavorException(df);
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	/**
	 * With all true it writes the account's details, notes and fields; with all false it writes
	 * only the fields. Field names keep their mark prefixes in both forms.
	 */
	public final String toJson(boolean all)
	{
		try
		{
			if(all)
			{
				org.json.JSONObject js = new org.json.JSONObject();
				js.put("Name", getName());
				js.put("Type", type);
				js.put("TypeID", vault.getId());
				js.put("Icon", icon);
				js.put("Parent", getGroup());
				js.put("Created", getCreated());
				js.put("Modified", getModified());
				js.put("ShowNotes", isShowNotes());
				// Newlines in the notes become "_N_", so "a\nb" is written as "a_N_b".
				js.put("Notes", vault.getNotes().replace("\n", "_N_"));
	
				org.json.JSONArray jsa = new org.json.JSONArray();
				for(Iterator i = vault.fields.entrySet().iterator(); i.hasNext();)
				{
					org.json.JSONObject entry = new org.json.JSONObject();
					Map.Entry row = (Map.Entry)i.next();
					entry.put("Name", row.getKey().toString());
					entry.put("Value", row.getValue());
					jsa.put(entry);
				}
				js.put("Fields", jsa);
				// The "acc" prefix goes before the JSON text only in this branch; the fields-only
				// branch returns the bare array.
				return "acc" + js.toString();
			}
			else
			{
				org.json.JSONArray jsa = new org.json.JSONArray();
				for(Iterator i = vault.fields.entrySet().iterator(); i.hasNext();)
				{
					org.json.JSONObject entry = new org.json.JSONObject();
					Map.Entry row = (Map.Entry)i.next();
					entry.put("Name", row.getKey().toString());
					entry.put("Value", row.getValue());
					jsa.put(entry);
				}
				return jsa.toString();
			}
		}
		catch(Exception ex)
		{
			// Any exception while building the JSON, including one from a null vault, gives an
			// empty string.
			return "";
		}
	}

	private void writeObject(ObjectOutputStream o) throws IOException
	{
		o.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException
	{
		o.defaultReadObject();
	}

	// Members & types
	public AccountType vault;

	/**
	 * Set from the constructor argument or from the vault's name in setVault; it is what getType,
	 * toJson and getIndexKey report.
	 */
	private String type;
	private String icon;

	/**
	 * One flavor shared by all accounts; isDataFlavorSupported and getTransferData accept only a
	 * flavor equal to it.
	 */
	private static DataFlavor flavor = new DataFlavor(Account.class, "Account");
	private static DataFlavor[] flavors = {flavor};
}
