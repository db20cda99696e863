package com.dorlavel.lockcrypt.idle;

import com.sun.jna.Structure;

/**
 * The Windows last input info structure (LASTINPUTINFO).
 */
@Structure.FieldOrder({"cbSize", "dwTime"})
public final class LastInputInfo extends Structure {
  public int cbSize = size();
  /** tick count of the last input event */
  public int dwTime;
}
