/*
 * Orders tree items by icon name, ignoring case, following the main window's sort order; items
 * that are not accounts share one fixed placeholder icon.
 */
package com.dorlavel.lockcrypt;

import java.util.Comparator;

final class IconComparator implements Comparator {
	private MainFrame window;
	
	IconComparator(MainFrame parent) {
		window = parent;
	}
	
	public final int compare (Object a, Object b) {
		LockItem x = (LockItem) a, y = (LockItem) b;
		String iconX = "AAAAAAAAAAAAAA", iconY = "AAAAAAAAAAAAAA";
		
		if (x instanceof Account)
			iconX = ((Account) x).getIcon();
		
		if (y instanceof Account)
			iconY = ((Account) y).getIcon();
		
		int cmp = iconX.compareToIgnoreCase(iconY);
		
		// any sort order other than 'A' sorts descending
		if (window.sortOrder != 'A') {
			if (cmp > 0) return -1;
			if (cmp < 0) return 1;
			return 0;
		}
		else if (iconX.equals(iconY))
			return x.getName().compareToIgnoreCase(y.getName());
		
		return cmp;
	}
}
