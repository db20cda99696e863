package com.dorlavel.lockcrypt;

import java.util.Comparator;

/**
 * Orders items by created (or modified) time and, when the times match, by name.
 */
final class CreatedComparator implements Comparator {
	private MainFrame window;
	private boolean byModified;
	
	CreatedComparator(MainFrame parent) {
		this(parent, false);
	}
	
	CreatedComparator(MainFrame parent, boolean byModified) {
		window = parent;
		this.byModified = byModified;
	}
	
	/**
	 * Both arguments must be LockItem instances or the cast throws ClassCastException. Equal times
	 * fall back to a case-insensitive name order, so ties still sort the same way each time.
	 */
	public final int compare (Object a, Object b) {
		LockItem x = (LockItem) a, y = (LockItem) b;
		// Items that are not accounts share this placeholder key, so they tie with each other.
		long timeX = 0, timeY = 0;
		
		if (x instanceof Account)
			timeX = byModified ? x.getModified() : x.getCreated();
		
		if (y instanceof Account)
			timeY = byModified ? y.getModified() : y.getCreated();
		
		// Compared explicitly rather than by subtracting, because the difference of two long times
		// does not fit an int return value.
		int cmp = timeX < timeY ? -1 : (timeX > timeY ? 1 : 0);
		if (cmp == 0)
			cmp = x.getName().compareToIgnoreCase(y.getName());
		
		// any sort order other than 'A' sorts descending
		if (window.sortOrder != 'A')
			return -cmp;
		return cmp;
	}
}
