package com.dorlavel.lockcrypt;

import java.util.Comparator;

/**
 * A comparator for sorting accounts by name case-sensitively.
 */
final class AccountNameComparator implements Comparator
{
	AccountNameComparator(SaveWorker parent)
	{
		// nothing
	}
	
	/**
	 * @see Comparator#compare(Object, Object)
	 */
	@Override public final int compare(Object one, Object two)
	{
		Account a = (Account) one, b = (Account) two;
		
		// Plain String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"; a null name
		// throws.
		return a.getName().compareTo(b.getName());
	}
}
