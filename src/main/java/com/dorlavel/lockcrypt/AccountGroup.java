/*
 * A folder node in the account tree that keeps its children sorted by a comparator and can be
 * dragged as a Transferable of its own "Group" flavor. The add method places each new child by
 * binary search, so the order holds only while the children are already sorted by the same
 * comparator. sortChildren stores a comparator and re-adds every child to rebuild the order.
 * toSerialString writes the name, parent group and timestamps as JSON after a "grp" prefix.
 */
package com.dorlavel.lockcrypt;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.tree.MutableTreeNode;

/**
 * AccountGroup represents folders in which account information is stored. Each
 * node in the tree view may be an AccountGroup.
 * 
 */
public final class AccountGroup extends LockItem implements Transferable, Serializable {
	private static DataFlavor groupFlavor = new DataFlavor(AccountGroup.class, "Group");
	private static DataFlavor[] flavors = { groupFlavor };
	/**
	 * Set by sortChildren and used by add; while null, Collections.binarySearch falls back to the
	 * children's natural ordering.
	 */
	private Comparator comparator;

	public AccountGroup() {
		super("", "");
		new EventListenerList();
	}

	public AccountGroup(String name, String parent, boolean active) {
		super(name, parent, active);
		new EventListenerList();
		if (children == null)
			children = new Vector();
	}

	public AccountGroup(String name, String parent, boolean active, long created, long modified) {
		super(name, parent, active, created, modified);
		new EventListenerList();
		if (children == null)
			children = new Vector();
	}

	public final String toSerialString() {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			json.put("Name", getName());
			json.put("Parent", getGroup());
			json.put("Created", Long.toString(getCreated()));
			json.put("Modified", Long.toString(getModified()));
			// The "grp" prefix marks the record as a group, and the timestamps are written as
			// decimal strings.
			return "grp" + json.toString();
		} catch (Exception e) {
			// Any JSON failure yields an empty string instead of an exception.
			return "";
		}
	}

	public final String toString() {
		return super.getName();
	}

	public final boolean getAllowsChildren() {
		return true;
	}

	public final boolean isLeaf() {
		return false;
	}

	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor.equals(groupFlavor))
			return true;
		return false;
	}

	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (flavor.equals(groupFlavor))
			return this;

		throw new UnsupportedFlavorException(flavor);
	}

	public final DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public final void sortChildren(Comparator comparator) {
		this.comparator = comparator;
		if (children == null)
			return;
		// Copies the children first, because the removals below change the live list.
		final Object[] nodes = children.toArray();
		if (nodes.length > 0) {
			final int count = nodes.length;
			for (int i = 0; i < count; i++) {
				this.remove((MutableTreeNode) nodes[i]);
			}

			// Re-adding through add sorts the children one at a time, e.g. [c,a,b]: c gives [c]; a
			// searches to -1, index 0, giving [a,c]; b searches to -2, index 1, giving [a,b,c].
			for (int i = 0; i < count; i++) {
				this.add((MutableTreeNode) nodes[i]);
			}
		}
	}

	public final void add(MutableTreeNode newChild) {
		// A child already under this node is removed first so the search does not meet it and it
		// is not inserted twice.
		if (newChild != null && newChild.getParent() == this)
			remove(newChild);

		int index;
		if (children == null)
			index = 0;
		else
			index = Collections.binarySearch(children, newChild, comparator);

		// A miss returns -(insertion point)-1, so -3 becomes index 2; on a match the new child
		// goes before the equal one.
		if (index < 0)
			index = -index - 1;
		insert(newChild, index);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
}
