/*
 * Orders AccountType objects by name with String.compareTo, so the order is case-sensitive; the
 * constructor ignores its argument.
 */
package com.dorlavel.lockcrypt;

import java.util.Comparator;

final class EntryNameComparator implements Comparator
{
	EntryNameComparator ( SaveWorker parent )
	{
		// do nothing
	}

	public final int compare( Object one, Object two )
	{
		AccountType a = (AccountType) one, b = (AccountType) two;
		
		return a.getName().compareTo(b.getName());
	}
}
