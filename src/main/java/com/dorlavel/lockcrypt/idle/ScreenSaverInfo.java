package com.dorlavel.lockcrypt.idle;

import com.sun.jna.NativeLong;
import com.sun.jna.Structure;

/**
 * A structure that is loaded from the X11 screen saver (XScreenSaverInfo).
 */
@Structure.FieldOrder({"window", "state", "kind", "til_or_since", "idle", "eventMask"})
public final class ScreenSaverInfo extends Structure {
  public X11Window window;
  public int state;
  public int kind;
  public NativeLong til_or_since;
  /** milliseconds since the last user input */
  public NativeLong idle;
  public NativeLong eventMask;
}
