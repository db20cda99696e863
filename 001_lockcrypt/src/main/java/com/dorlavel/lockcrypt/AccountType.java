package com.dorlavel.lockcrypt;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Either a template, which lists field names, or an account, whose values map field names to
 * values. Natural order is by name, ignoring case.
 */
public class AccountType implements Cloneable, Comparable {
	private String accountName;
	private String notes;
	private String id;
	
	private boolean template;
	
	public LinkedHashMap values;
	
	public String[] fields;
	
	public boolean active;
	public boolean locked;
	public boolean showNotes;
	
	public boolean modified = false;
	
	/**
	 * values stays null here, so hasField and renameField need it to be set first.
	 */
	public AccountType() {
		accountName = "";
		fields = new String[] {""};
		template = true;
		active = true;
		locked = false;
		showNotes = true;
		notes = "";
		
		id = LayoutHelper.randomId(true);
	}
	
	public AccountType(String name, String[] fieldNames, boolean isActive, boolean isProtected, boolean withNotes) {
		accountName = name;
		fields = fieldNames;
		template = true;
		active = isActive;
		locked = isProtected;
		showNotes = withNotes;
		
		// Every field starts with an empty value, in the order given.
		values = new LinkedHashMap();
		
		for (String s : fieldNames)
			values.put(s, "");
		
		id = LayoutHelper.randomId(true);
	}
	
	public AccountType(String name, LinkedHashMap valueSet, boolean withNotes, String accountNotes) {
		accountName = name;
		// The caller's map is held, not copied.
		values = valueSet;
		template = false;
		showNotes = withNotes;
		// The stored marker "_N_" becomes a newline.
		notes = accountNotes.replace("_N_", "\n");
		
		id = LayoutHelper.randomId(true);
	}
	
	/**
	 * Keeps a stored id instead of generating a new one.
	 */
	public AccountType(String deserializedId, String name, LinkedHashMap valueSet, boolean withNotes, String accountNotes) {
		id = deserializedId;
		accountName = name;
		values = valueSet;
		template = false;
		showNotes = withNotes;
		notes = accountNotes.replace("_N_", "\n");
	}
	
	public final String getName() { return accountName; }
	
	public final String getNotes() { return notes; }
	
	public final String getId() { return id; }
	public final void setId(String newId) { id = newId; }
	
	/**
	 * A key may carry a three-character prefix, "~}" plus one of four markers. A field counts as
	 * present with or without one.
	 */
	public final boolean hasField(String fieldName) {
		return (values.containsKey(fieldName)
			|| values.containsKey("~}*" + fieldName)
			|| values.containsKey("~}#" + fieldName)
			|| values.containsKey("~}!" + fieldName)
			|| values.containsKey("~}u" + fieldName)
		);
	}
	
	public final void markChanged() {
		modified = true;
		active = true;
	}
	
	public final void renameField(String oldName, String newName) {
		LinkedHashMap newValues = new LinkedHashMap();
		
		// Rebuilding into a new ordered map keeps each key's position. A renamed key keeps its
		// prefix.
		for (String key : (Set<String>) values.keySet()) {
			if (key.equals(oldName))
				newValues.put(newName, values.get(key));
			else if (key.startsWith("~}")) {
				// Assumes every "~}" prefix is exactly three characters long.
				if (key.substring(3).equals(oldName))
					newValues.put(key.substring(0, 3) + newName, values.get(key));
				else
					newValues.put(key, values.get(key));
			}
			else
				newValues.put(key, values.get(key));
		}
		
		values = newValues;
	}
	
	private String describe() {
		String ret = "--Account Info--\n" + accountName + "\n";
		
		for (String key : (Set<String>) values.keySet())
			ret += key + ": " + (String) values.get(key) + "\n";
		
		return ret;
	}
	
	public String toString() {
		return (template ? (accountName + " (template) - " + LayoutHelper.join(fields, ", ")) : (accountName + " " + describe()));
	}
	
	public final String toJson() {
		try {
			JSONObject jObject = new JSONObject();
			
			jObject.c("Name", accountName);
			jObject.c("ID", id);
			jObject.a("ShowNotes", showNotes);
			jObject.a("IsProtected", locked);
			jObject.c("Fields", new JSONArray(fields));
			
			// The "typ" prefix marks a type record. Values and notes are not written. Returns ""
			// if serialization fails.
			return ("typ" + jObject.toString());
		}
		catch (Exception ex) { }
		
		return "";
	}
	
	public int compareTo(Object arg) {
		AccountType other = (AccountType) arg;
		
		return (this.accountName.toLowerCase().compareTo(other.accountName.toLowerCase()));
	}
	
	/**
	 * Shallow copy: the values map and the fields array are shared with the clone.
	 */
	public final AccountType clone() {
		try { return (AccountType) super.clone(); }
		catch (Exception ex) { }
		
		return null;
	}
}
