package com.dorlavel.lockcrypt.idle;

import com.sun.jna.PointerType;

/**
 * An X11 display.
 */
public final class XDisplay extends PointerType {
	
}
