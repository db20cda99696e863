/*
 * Orders accounts by name with case-sensitive String.compareTo; both arguments must be Account, or
 * the cast throws.
 */
package com.dorlavel.lockcrypt;

import java.util.Comparator;

final class TransferAccountComparator implements Comparator //sorts accounts by name
{
	TransferAccountComparator(FileTransferDialog dialog) { }
	
	public final int compare(Object o1, Object o2) 
	{
		Account a1 = (Account)o1;
		Account a2 = (Account)o2;
        // Uppercase sorts before lowercase here, so "Zed" comes before "alpha".
        return a1.getName().compareTo(a2.getName());
    }
}
