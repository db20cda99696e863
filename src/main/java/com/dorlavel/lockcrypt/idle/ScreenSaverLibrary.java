/*
 * Binds the X screen saver extension through JNA; callers query the extension, allocate an info
 * structure, then fill it for a drawable, as X11IdleSource does in that order.
 */
package com.dorlavel.lockcrypt.idle;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Implements the X11 screen saver extension.
 */
public interface ScreenSaverLibrary extends Library {

  ScreenSaverLibrary instance = Native.loadLibrary("Xss", ScreenSaverLibrary.class);

  boolean XScreenSaverQueryExtension(XDisplay display, IntByReference eventBase, IntByReference errorBase);
  ScreenSaverInfo XScreenSaverAllocInfo();
  int XScreenSaverQueryInfo(XDisplay display, X11Drawable drawable, ScreenSaverInfo info);
}
