package com.dorlavel.lockcrypt;

import java.util.Comparator;

/**
 * Orders items by account type and, when the types match, by name.
 */
final class TypeComparator implements Comparator {
	private MainFrame window;
	
	TypeComparator(MainFrame parent) {
		window = parent;
	}
	
	public final int compare (Object a, Object b) {
		// Both arguments must be LockItems, otherwise this cast throws ClassCastException.
		LockItem x = (LockItem) a, y = (LockItem) b;
		// Items that are not accounts share this placeholder key, so they tie on type with each
		// other.
		String typeX = "AAAAAAAAAAAAAA", typeY = "AAAAAAAAAAAAAA";
		
		if (x instanceof Account)
			typeX = ((Account) x).getType();
		
		if (y instanceof Account)
			typeY = ((Account) y).getType();
		
		// Both type and name are compared ignoring case, so "web" and "Web" count as the same
		// type.
		int cmp = typeX.compareToIgnoreCase(typeY);
		if (cmp == 0)
			cmp = x.getName().compareToIgnoreCase(y.getName());
		
		// any sort order other than 'A' sorts descending
		if (window.sortOrder != 'A')
			return -cmp;
		return cmp;
	}
}
