/*
 * A fixed pair of constants, Import and Export, with no data or behaviour.
 */
package com.dorlavel.lockcrypt;

public enum TransferDirection
{
	Import,
	Export;
}
