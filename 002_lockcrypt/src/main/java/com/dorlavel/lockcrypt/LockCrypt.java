package com.dorlavel.lockcrypt;

/**
 * Entry point
 * 
 */
public class LockCrypt
{
	public static void main(String args[])
	{
		// Command-line arguments are passed to the main window unchanged.
		new FrmMainWindow(args);
	}
}
