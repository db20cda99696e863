/*
 * Root-window id type returned by XDefaultRootWindow; fromNative turns null or zero into null and
 * wraps other ids, so callers test for null, not zero.
 */
package com.dorlavel.lockcrypt.idle;

import com.sun.jna.FromNativeContext;

/**
 * Implements the X11 window reference.
 */
public final class X11Window extends X11Drawable {

  private static X11Window instance = null;
  
  public X11Window(){
    super();
  }
  
  private X11Window(long i){
    super(i);
  }
  
  public final Object fromNative(Object nativeValue, FromNativeContext context){
    if(isNullOrZero(nativeValue)){
      return null;
    }
    return new X11Window(((Number)nativeValue).longValue());
  }
}
