/*
 * Base X11 id as a native long; subclasses reuse isNullOrZero and override fromNative to return
 * their own type.
 */
package com.dorlavel.lockcrypt.idle;

import com.sun.jna.FromNativeContext;
import com.sun.jna.NativeLong;

public class XId extends NativeLong {

  private static XId instance = null;
  
  public XId(){
    super(0);
  }
  
  public XId(long i){
    super(i);
  }
  
  /**
   * True for null or a Number equal to zero; other objects count as nonzero.
   */
  protected static boolean isNullOrZero(Object nativeValue){
    return nativeValue == null || (nativeValue instanceof Number && ((Number)nativeValue).longValue() == 0L);
  }
  
  public Object fromNative(Object nativeValue, FromNativeContext context){
    if(isNullOrZero(nativeValue)){
      return null;
    }
    return new XId(((Number)nativeValue).longValue());
  }
  
  /**
   * Shows the id in hex, e.g. 255 prints as 0xff.
   */
  public String toString()
  {
      return "0x" + Long.toHexString(longValue());
  }                          
 
}
