/*
 * Holds one CheckItem per map key, in the map's iteration order, and serves them to the CheckList
 * by index.
 */
package com.dorlavel.lockcrypt.ui;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.AbstractListModel;

final class CheckListModel extends AbstractListModel {

	LinkedList items;

	public CheckListModel(CheckList list, LinkedHashMap items){
		this.items = new LinkedList();
		for(Object value : items.keySet()){
      // Each map value must be a Boolean; a null value throws NullPointerException when unboxed.
      this.items.add(new CheckItem(list, value, ((Boolean) items.get(value)).booleanValue()));
		}
	}
	
	public final int getSize(){
		return items.size();
	}
	
	public final CheckItem getElementAt(int i){
		return (CheckItem) items.get(i);
	}
	
	/**
	 * Flags change without list-data events, so the caller repaints, as CheckList does.
	 */
	public final void checkAll(){
	  Iterator i = items.iterator();
	  while(i.hasNext()){
	    CheckItem item = (CheckItem) i.next();
	    item.checked = true;
	  }
	}
	
	public final void uncheckAll(){
	  Iterator i = items.iterator();
	  while(i.hasNext()){
	    CheckItem item = (CheckItem) i.next();
	    item.checked = false;
	  }
	}
}
