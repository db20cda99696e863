/*
 * Holds one account layout in two forms: a template, which is a name plus an ordered array of
 * field names, or a filled account, which is a map from field key to value plus notes. A field key
 * may carry a three-character prefix starting with "~}", and hasField and renameField look through
 * that prefix. Each new instance gets a random id unless an id is passed in when loading. toJson
 * writes the template form, and compareTo sorts by name without regard to case.
 */
package com.dorlavel.lockcrypt;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountType implements Cloneable, Comparable {
	private String accountName;
	private String notes;
	private String id;
	
	private boolean template;
	
	/**
	 * Keys are field names, possibly prefixed with "~}" and one marker character; the
	 * LinkedHashMap keeps fields in insertion order.
	 */
	public LinkedHashMap fields;
	
	public String[] fieldNames;
	
	public boolean active;
	public boolean locked;
	public boolean showNotes;
	
	/** The deleted mark: deleted types are neither listed nor saved. */
	public boolean isDeleted = false;
	
	/**
	 * fields stays null here, so hasField and renameField need it to be set first.
	 */
	public AccountType() {
		accountName = "";
		// This is an array holding one empty name, not an empty array.
		fieldNames = new String[] {""};
		template = true;
		active = true;
		locked = false;
		showNotes = true;
		notes = "";
		
		id = LayoutHelper.randomId(true);
	}
	
	public AccountType(String name, String[] fieldNames, boolean isActive, boolean isProtected, boolean withNotes) {
		accountName = name;
		this.fieldNames = fieldNames;
		template = true;
		active = isActive;
		locked = isProtected;
		showNotes = withNotes;
		
		// Each listed name starts with an empty value, in array order; a repeated name leaves a
		// single entry.
		fields = new LinkedHashMap();
		
		for (String s : fieldNames)
			fields.put(s, "");
		
		id = LayoutHelper.randomId(true);
	}
	
	public AccountType(String name, LinkedHashMap valueSet, boolean withNotes, String accountNotes) {
		accountName = name;
		fields = valueSet;
		// In the value-map constructors fieldNames stays null and active and locked keep their
		// false defaults.
		template = false;
		showNotes = withNotes;
		// Stored notes mark line breaks with "_N_", so "a_N_b" becomes two lines; accountNotes
		// must not be null.
		notes = accountNotes.replace("_N_", "\n");
		
		id = LayoutHelper.randomId(true);
	}
	
	public AccountType(String deserializedId, String name, LinkedHashMap valueSet, boolean withNotes, String accountNotes) {
		// The given id is kept instead of generated, so a reloaded account keeps the id it was
		// saved with.
		id = deserializedId;
		accountName = name;
		fields = valueSet;
		template = false;
		showNotes = withNotes;
		notes = accountNotes.replace("_N_", "\n");
	}
	
	public final String getName() { return accountName; }
	
	public final String getNotes() { return notes; }
	
	public final String getId() { return id; }
	public final void setId(String newId) { id = newId; }
	
	public final boolean getShowNotes() { return showNotes; }
	public final boolean getIsProtected() { return locked; }
	public final String[] getFields() { return fieldNames; }
	public final LinkedHashMap getFieldMap() { return fields; }
	
	/**
	 * Besides the plain key, four prefixed forms count: hasField("PIN") is true when the map holds
	 * "~}*PIN". The fields map must not be null.
	 */
	public final boolean hasField(String fieldName) {
		return (fields.containsKey(fieldName)
			|| fields.containsKey("~}*" + fieldName)
			|| fields.containsKey("~}#" + fieldName)
			|| fields.containsKey("~}!" + fieldName)
			|| fields.containsKey("~}u" + fieldName)
		);
	}
	
	public final void markDeleted() {
		isDeleted = true;
		active = true;
	}
	
	public final void renameField(String oldName, String newName) {
		// A fresh map is built so every entry keeps its position and the renamed key takes the old
		// one's slot.
		LinkedHashMap newValues = new LinkedHashMap();
		
		for (String key : (Set<String>) fields.keySet()) {
			if (key.equals(oldName))
				newValues.put(newName, fields.get(key));
			else if (key.startsWith("~}")) {
				// The first three characters are treated as the prefix, so renaming PIN to Code
				// turns "~}#PIN" into "~}#Code". If the new name already exists, both entries
				// collapse into one at the earlier position, holding the later value.
				if (key.substring(3).equals(oldName))
					newValues.put(key.substring(0, 3) + newName, fields.get(key));
				else
					newValues.put(key, fields.get(key));
			}
			else
				newValues.put(key, fields.get(key));
		}
		
		fields = newValues;
	}
	
	private String describe() {
		String ret = "--Account Info--\n" + accountName + "\n";
		
		for (String key : (Set<String>) fields.keySet())
			ret += key + ": " + (String) fields.get(key) + "\n";
		
		return ret;
	}
	
	public String toString() {
		// Templates print their field names joined by ", ", while accounts print their name
		// followed by every key and value from describe.
		return (template ? (accountName + " (template) - " + LayoutHelper.join(fieldNames, ", ")) : (accountName + " " + describe()));
	}
	
	public final String toJson() {
		try {
			JSONObject jObject = new JSONObject();
			
			jObject.put("Name", accountName);
			jObject.put("ID", id);
			jObject.put("ShowNotes", showNotes);
			jObject.put("IsProtected", locked);
			jObject.put("Fields", new JSONArray(fieldNames));
			
			// The JSON is prefixed with "typ"; any exception produces an empty string instead.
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
	 * Copy with its own field map, so that editing the copy leaves this one unchanged; the
	 * fieldNames array is shared.
	 */
	public final AccountType clone() {
		try {
			AccountType copy = (AccountType) super.clone();
			if (fields != null)
				copy.fields = new LinkedHashMap(fields);
			return copy;
		}
		catch (Exception ex) { }
		
		// Reached only when cloning throws, so callers can receive null.
		return null;
	}
}
