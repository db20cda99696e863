package com.dorlavel.lockcrypt;

import java.util.Comparator;

/**
 * Orders items by modification time and, when the times match, by name.
 */
final class ModifiedComparator implements Comparator {
	private CreatedComparator order;
	
	ModifiedComparator(MainFrame parent) {
		// All ordering comes from this CreatedComparator built with true; this class adds no
		// logic.
		order = new CreatedComparator(parent, true);
	}
	
	public final int compare (Object a, Object b) {
		return order.compare(a, b);
	}
}
