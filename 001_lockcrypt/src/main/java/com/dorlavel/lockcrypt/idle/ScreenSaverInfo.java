package com.dorlavel.lockcrypt.idle;

import com.sun.jna.Structure;

/**
 * A structure that is loaded from the X11 screen saver.
 */
public final class ScreenSaverInfo extends Structure {
}
