package com.dorlavel.lockcrypt.idle;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * The X11 definitions.
 */
public interface X11Library extends Library {

	/**
	 * Loaded the first time the interface is used. If the X11 library cannot be found, the error
	 * is thrown at that point.
	 */
	X11Library instance = (X11Library)Native.loadLibrary("X11", X11Library.class);
	
	/**
	 * JNA binds each method by its name in the loaded library.
	 */
	XDisplay XOpenDisplay(String displayName);
	X11Window XDefaultRootWindow(XDisplay display);
	int XFree(Pointer data);
	int XCloseDisplay(XDisplay display);

	// predefined atoms
	X11Atom predefinedAtom1  = new X11Atom(1L);
	X11Atom predefinedAtom2  = new X11Atom(2L);
	X11Atom predefinedAtom3  = new X11Atom(3L);
	X11Atom predefinedAtom4  = new X11Atom(4L);
	X11Atom predefinedAtom5  = new X11Atom(5L);
	X11Atom predefinedAtom6  = new X11Atom(6L);
	X11Atom predefinedAtom7  = new X11Atom(7L);
	X11Atom predefinedAtom8  = new X11Atom(8L);
	X11Atom predefinedAtom9  = new X11Atom(9L);
	X11Atom predefinedAtom10 = new X11Atom(10L);
	X11Atom predefinedAtom11 = new X11Atom(11L);
	X11Atom predefinedAtom12 = new X11Atom(12L);
	X11Atom predefinedAtom13 = new X11Atom(13L);
	X11Atom predefinedAtom14 = new X11Atom(14L);
	X11Atom predefinedAtom15 = new X11Atom(15L);
	X11Atom predefinedAtom16 = new X11Atom(16L);
	X11Atom predefinedAtom17 = new X11Atom(17L);
	X11Atom predefinedAtom18 = new X11Atom(18L);
	X11Atom predefinedAtom19 = new X11Atom(19L);
	X11Atom predefinedAtom20 = new X11Atom(20L);

	/**
	 * Shared instances for ids 1 to 68. X11Atom.fromNative returns these instead of new objects,
	 * so the same id always yields the same instance.
	 */
	X11Atom predefinedAtom21 = new X11Atom(21L);
	X11Atom predefinedAtom22 = new X11Atom(22L);
	X11Atom predefinedAtom23 = new X11Atom(23L);
	X11Atom predefinedAtom24 = new X11Atom(24L);
	X11Atom predefinedAtom25 = new X11Atom(25L);
	X11Atom predefinedAtom26 = new X11Atom(26L);
	X11Atom predefinedAtom27 = new X11Atom(27L);
	X11Atom predefinedAtom28 = new X11Atom(28L);
	X11Atom predefinedAtom29 = new X11Atom(29L);
	X11Atom predefinedAtom30 = new X11Atom(30L);
	X11Atom predefinedAtom31 = new X11Atom(31L);
	X11Atom predefinedAtom32 = new X11Atom(32L);
	X11Atom predefinedAtom33 = new X11Atom(33L);
	X11Atom predefinedAtom34 = new X11Atom(34L);
	X11Atom predefinedAtom35 = new X11Atom(35L);
	X11Atom predefinedAtom36 = new X11Atom(36L);
	X11Atom predefinedAtom37 = new X11Atom(37L);
	X11Atom predefinedAtom38 = new X11Atom(38L);
	X11Atom predefinedAtom39 = new X11Atom(39L);
	X11Atom predefinedAtom40 = new X11Atom(40L);

	X11Atom predefinedAtom41 = new X11Atom(41L);
	X11Atom predefinedAtom42 = new X11Atom(42L);
	X11Atom predefinedAtom43 = new X11Atom(43L);
	X11Atom predefinedAtom44 = new X11Atom(44L);
	X11Atom predefinedAtom45 = new X11Atom(45L);
	X11Atom predefinedAtom46 = new X11Atom(46L);
	X11Atom predefinedAtom47 = new X11Atom(47L);
	X11Atom predefinedAtom48 = new X11Atom(48L);
	X11Atom predefinedAtom49 = new X11Atom(49L);
	X11Atom predefinedAtom50 = new X11Atom(50L);
	X11Atom predefinedAtom51 = new X11Atom(51L);
	X11Atom predefinedAtom52 = new X11Atom(52L);
	X11Atom predefinedAtom53 = new X11Atom(53L);
	X11Atom predefinedAtom54 = new X11Atom(54L);
	X11Atom predefinedAtom55 = new X11Atom(55L);
	X11Atom predefinedAtom56 = new X11Atom(56L);
	X11Atom predefinedAtom57 = new X11Atom(57L);
	X11Atom predefinedAtom58 = new X11Atom(58L);
	X11Atom predefinedAtom59 = new X11Atom(59L);
	X11Atom predefinedAtom60 = new X11Atom(60L);

	X11Atom predefinedAtom61 = new X11Atom(61L);
	X11Atom predefinedAtom62 = new X11Atom(62L);
	X11Atom predefinedAtom63 = new X11Atom(63L);
	X11Atom predefinedAtom64 = new X11Atom(64L);
	X11Atom predefinedAtom65 = new X11Atom(65L);
	X11Atom predefinedAtom66 = new X11Atom(66L);
	X11Atom predefinedAtom67 = new X11Atom(67L);
	X11Atom predefinedAtom68 = new X11Atom(68L);
}
