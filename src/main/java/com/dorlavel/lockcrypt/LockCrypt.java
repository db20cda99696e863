/*
 * Program entry point; all startup work, including use of the arguments, happens in the MainFrame
 * constructor.
 */
package com.dorlavel.lockcrypt;

public class LockCrypt {
	public static void main(final String args[]) {
		new MainFrame(args);
	}
}
