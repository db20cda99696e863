package com.dorlavel.lockcrypt.idle;

import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

/**
 * Loads the Win32 user input definitions into the running process.
 */
public interface User32Library extends StdCallLibrary {

	User32Library instance = Native.load("user32", User32Library.class);

	/**
	 * Fills info.dwTime, and cbSize must already hold the size. False means the call failed.
	 */
	boolean GetLastInputInfo(LastInputInfo info);
}
