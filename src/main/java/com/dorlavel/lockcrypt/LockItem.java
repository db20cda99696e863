package com.dorlavel.lockcrypt;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base of the items in the account tree (accounts and groups): a name, the name of the parent
 * group, the created and modified times, a deleted mark and the active flag, which tells the
 * MySQL save that the item was added, changed or deleted since it was loaded.
 */
public class LockItem extends DefaultMutableTreeNode implements Comparable {
	private String name;
	private String parentName;
	/**
	 * True when the item was added, changed or deleted since it was loaded; setChanged(false)
	 * clears it without touching the modified time.
	 */
	private boolean active;
	private boolean deleted = false;
	private long created;
	private long modified;

	/**
	 * Items built this way start inactive, so they do not count as changed until a setter marks
	 * them.
	 */
	public LockItem(String name, String parent) {
		this(name, parent, false);
	}

	public LockItem(String name, String parent, boolean active) {
		// Created and modified both take the current time, read by two separate calls.
		this(name, parent, active, System.currentTimeMillis(), System.currentTimeMillis());
	}

	public LockItem(String name, String parent, boolean active, long created, long modified) {
		this.name = name;
		this.parentName = parent;
		this.active = active;
		this.created = created;
		this.modified = modified;
	}

	public String getName() { return name; }

	/**
	 * Renames without marking the item changed or moving its modified time, unlike setName.
	 */
	public final void setItemName(String name) { this.name = name; }

	public void setName(String name) {
		this.name = name;
		setChanged(true);
	}

	public String toString() { return name; }

	public final String getGroup() { return parentName; }

	public final void setGroup(String group) {
		parentName = group;
		setChanged(true);
	}

	/** The group an item is dropped into: an account's group, or a group's own name. */
	public String getItemPath() { return isGroup() ? name : parentName; }

	public final boolean isGroup() { return this instanceof AccountGroup; }

	public final long getCreated() { return created; }

	public final long getModified() { return modified; }

	public final Date getDateCreated() { return new Date(created); }

	public final Date getDateModified() { return new Date(modified); }

	public final String getDateCreatedPretty(SimpleDateFormat format) { return format.format(getDateCreated()); }

	public final String getDateModifiedPretty(SimpleDateFormat format) { return format.format(getDateModified()); }

	public final boolean isDeleted() { return deleted; }

	/** Marks the item deleted; it stays active so that the MySQL save runs its DELETE. */
	public final void markDeleted() {
		deleted = true;
		active = true;
	}

	public final boolean isActive() { return active; }

	public final void setChanged(boolean changed) {
		active = changed;
		if (changed)
			modified = System.currentTimeMillis();
	}

	/**
	 * Orders by name, ignoring case. The argument must be a LockItem, and a null name on either
	 * side throws.
	 */
	public int compareTo(Object other) {
		return name.compareToIgnoreCase(((LockItem) other).getName());
	}
}
