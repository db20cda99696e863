package com.dorlavel.lockcrypt.idle;

import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

/**
 * Loads Win32 definitions & structures into the running process.
 */
public interface Kernel32Library extends StdCallLibrary {

	/**
	 * StdCallLibrary gives the stdcall calling convention that Win32 entry points use.
	 */
	Kernel32Library instance = Native.loadLibrary("kernel32", Kernel32Library.class);

	int GetTickCount();
}
