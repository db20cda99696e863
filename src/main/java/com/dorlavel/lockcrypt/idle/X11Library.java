/*
 * Declares the Xlib entry points and predefined atom constants used through JNA. A caller opens a
 * display, queries it, frees any Xlib-allocated structure with XFree and closes the display last,
 * as X11IdleSource does on each idle query. The atom ids, 1 through 68, are the same numbers
 * X11Atom.fromNative switches on, and converting those ids returns these very instances.
 */
package com.dorlavel.lockcrypt.idle;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * The X11 definitions.
 */
public interface X11Library extends Library {

	/**
	 * Loaded when the interface is first initialized; if the X11 library can't be found, the
	 * UnsatisfiedLinkError and any later NoClassDefFoundError are both LinkageErrors, which
	 * X11IdleSource catches.
	 */
	X11Library instance = Native.loadLibrary("X11", X11Library.class);
	
	/**
	 * A null name selects the default display; the call yields null when no display can be opened.
	 */
	XDisplay XOpenDisplay(String displayName);
	/**
	 * The return type converts through X11Window.fromNative, so a zero root id arrives as null.
	 */
	X11Window XDefaultRootWindow(XDisplay display);
	/**
	 * Releases memory Xlib allocated, such as the screen saver info, whose pointer is passed after
	 * its fields are read.
	 */
	int XFree(Pointer data);
	/**
	 * Must come after every other call on the display; it releases the connection.
	 */
	int XCloseDisplay(XDisplay display);

	// predefined atoms
	X11Atom XA_PRIMARY  = new X11Atom(1L);
	X11Atom XA_SECONDARY  = new X11Atom(2L);
	X11Atom XA_ARC  = new X11Atom(3L);
	X11Atom XA_ATOM  = new X11Atom(4L);
	X11Atom XA_BITMAP  = new X11Atom(5L);
	X11Atom XA_CARDINAL  = new X11Atom(6L);
	X11Atom XA_COLORMAP  = new X11Atom(7L);
	X11Atom XA_CURSOR  = new X11Atom(8L);
	X11Atom XA_CUT_BUFFER0  = new X11Atom(9L);
	X11Atom XA_CUT_BUFFER1 = new X11Atom(10L);
	X11Atom XA_CUT_BUFFER2 = new X11Atom(11L);
	X11Atom XA_CUT_BUFFER3 = new X11Atom(12L);
	X11Atom XA_CUT_BUFFER4 = new X11Atom(13L);
	X11Atom XA_CUT_BUFFER5 = new X11Atom(14L);
	X11Atom XA_CUT_BUFFER6 = new X11Atom(15L);
	X11Atom XA_CUT_BUFFER7 = new X11Atom(16L);
	X11Atom XA_DRAWABLE = new X11Atom(17L);
	X11Atom XA_FONT = new X11Atom(18L);
	X11Atom XA_INTEGER = new X11Atom(19L);
	X11Atom XA_PIXMAP = new X11Atom(20L);

	X11Atom XA_POINT = new X11Atom(21L);
	X11Atom XA_RECTANGLE = new X11Atom(22L);
	X11Atom XA_RESOURCE_MANAGER = new X11Atom(23L);
	X11Atom XA_RGB_COLOR_MAP = new X11Atom(24L);
	X11Atom XA_RGB_BEST_MAP = new X11Atom(25L);
	X11Atom XA_RGB_BLUE_MAP = new X11Atom(26L);
	X11Atom XA_RGB_DEFAULT_MAP = new X11Atom(27L);
	X11Atom XA_RGB_GRAY_MAP = new X11Atom(28L);
	X11Atom XA_RGB_GREEN_MAP = new X11Atom(29L);
	X11Atom XA_RGB_RED_MAP = new X11Atom(30L);
	X11Atom XA_STRING = new X11Atom(31L);
	X11Atom XA_VISUALID = new X11Atom(32L);
	X11Atom XA_WINDOW = new X11Atom(33L);
	X11Atom XA_WM_COMMAND = new X11Atom(34L);
	X11Atom XA_WM_HINTS = new X11Atom(35L);
	X11Atom XA_WM_CLIENT_MACHINE = new X11Atom(36L);
	X11Atom XA_WM_ICON_NAME = new X11Atom(37L);
	X11Atom XA_WM_ICON_SIZE = new X11Atom(38L);
	X11Atom XA_WM_NAME = new X11Atom(39L);
	X11Atom XA_WM_NORMAL_HINTS = new X11Atom(40L);

	X11Atom XA_WM_SIZE_HINTS = new X11Atom(41L);
	X11Atom XA_WM_ZOOM_HINTS = new X11Atom(42L);
	X11Atom XA_MIN_SPACE = new X11Atom(43L);
	X11Atom XA_NORM_SPACE = new X11Atom(44L);
	X11Atom XA_MAX_SPACE = new X11Atom(45L);
	X11Atom XA_END_SPACE = new X11Atom(46L);
	X11Atom XA_SUPERSCRIPT_X = new X11Atom(47L);
	X11Atom XA_SUPERSCRIPT_Y = new X11Atom(48L);
	X11Atom XA_SUBSCRIPT_X = new X11Atom(49L);
	X11Atom XA_SUBSCRIPT_Y = new X11Atom(50L);
	X11Atom XA_UNDERLINE_POSITION = new X11Atom(51L);
	X11Atom XA_UNDERLINE_THICKNESS = new X11Atom(52L);
	X11Atom XA_STRIKEOUT_ASCENT = new X11Atom(53L);
	X11Atom XA_STRIKEOUT_DESCENT = new X11Atom(54L);
	X11Atom XA_ITALIC_ANGLE = new X11Atom(55L);
	X11Atom XA_X_HEIGHT = new X11Atom(56L);
	X11Atom XA_QUAD_WIDTH = new X11Atom(57L);
	X11Atom XA_WEIGHT = new X11Atom(58L);
	X11Atom XA_POINT_SIZE = new X11Atom(59L);
	X11Atom XA_RESOLUTION = new X11Atom(60L);

	X11Atom XA_COPYRIGHT = new X11Atom(61L);
	X11Atom XA_NOTICE = new X11Atom(62L);
	X11Atom XA_FONT_NAME = new X11Atom(63L);
	X11Atom XA_FAMILY_NAME = new X11Atom(64L);
	X11Atom XA_FULL_NAME = new X11Atom(65L);
	X11Atom XA_CAP_HEIGHT = new X11Atom(66L);
	X11Atom XA_WM_CLASS = new X11Atom(67L);
	X11Atom XA_WM_TRANSIENT_FOR = new X11Atom(68L);
}
