package com.dorlavel.lockcrypt;

import java.util.Comparator;

/**
 * Orders items by name, ignoring case; groups come before accounts in ascending mode.
 */
final class NameComparator implements Comparator {
	private MainFrame window;
	
	NameComparator(MainFrame parent) {
		window = parent;
	}
	
	public final int compare (Object a, Object b) {
		LockItem x = (LockItem) a, y = (LockItem) b;
		// Items that are not accounts share this placeholder key, so they tie with each other
		// and fall back to the name.
		String nameX = "AAAAAAAAAAAAAA", nameY = "AAAAAAAAAAAAAA";
		
		if (x instanceof Account)
			nameX = x.getName();
		
		if (y instanceof Account)
			nameY = y.getName();
		
		int cmp = nameX.compareToIgnoreCase(nameY);
		if (cmp == 0)
			cmp = x.getName().compareToIgnoreCase(y.getName());
		
		// any sort order other than 'A' sorts descending
		if (window.sortOrder != 'A')
			return -cmp;
		return cmp;
	}
}
