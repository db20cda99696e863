/*
 * Orders AccountType objects by name with case-sensitive String.compareTo; the options context
 * passed in is not kept.
 */
package com.dorlavel.lockcrypt;

import java.util.Comparator;

final class TypeNameComparator implements Comparator {
	TypeNameComparator(FrmOptions uiContext) {
	}
	
	public final int compare(Object a, Object b) {
		AccountType x = (AccountType) a, y = (AccountType) b;
		
		return x.getName().compareTo(y.getName());
	}
}
