/*
 * Drawable id for X11 calls; fromNative maps a null or zero native value to null and wraps any
 * other value in a new X11Drawable.
 */
package com.dorlavel.lockcrypt.idle;

import com.sun.jna.FromNativeContext;

public class X11Drawable extends XId {

  private static X11Drawable instance = null;
  
  public X11Drawable(){
    super();
  }
  
  public X11Drawable(long i){
    super(i);
  }

  public Object fromNative(Object nativeValue, FromNativeContext context){
    if(isNullOrZero(nativeValue)){
      return null;
    }
    return new X11Drawable(((Number)nativeValue).longValue());
  }
}
