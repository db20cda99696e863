package com.dorlavel.lockcrypt.idle;

import com.sun.jna.FromNativeContext;

/**
 * Implements the X11 atom reference.
 */
public final class X11Atom extends XId {

  private static X11Atom instance = null;
  
  public X11Atom(){
    super();
  }
  
  public X11Atom(long i){
    super(i);
  }
  
  public final Object fromNative(Object nativeValue, FromNativeContext context){
    // nativeValue must be a Number. Unlike XId, there is no null check, so null throws here.
    long i = ((Number)nativeValue).longValue();
    // Values above the int range bypass the switch, because the cast to int would wrap them. For
    // example, 2^31 would become negative.
    if(i > Integer.MAX_VALUE){ 
      return new X11Atom(i);
    }
    // Ids 1 to 68 return the shared constants from X11Library instead of allocating.
    switch((int)i){
    case 1:
      return X11Library.predefinedAtom1;
    case 2:
      return X11Library.predefinedAtom2;
    case 3:
      return X11Library.predefinedAtom3;
    case 4:
      return X11Library.predefinedAtom4;
    case 5:
      return X11Library.predefinedAtom5;
    case 6:
      return X11Library.predefinedAtom6;
    case 7:
      return X11Library.predefinedAtom7;
    case 8:
      return X11Library.predefinedAtom8;
    case 9:
      return X11Library.predefinedAtom9;
    case 10:
      return X11Library.predefinedAtom10;
    case 11:
      return X11Library.predefinedAtom11;
    case 12:
      return X11Library.predefinedAtom12;
    case 13:
      return X11Library.predefinedAtom13;
    case 14:
      return X11Library.predefinedAtom14;
    case 15:
      return X11Library.predefinedAtom15;
    case 16:
      return X11Library.predefinedAtom16;
    case 17:
      return X11Library.predefinedAtom17;
    case 18:
      return X11Library.predefinedAtom18;
    case 19:
      return X11Library.predefinedAtom19;
    case 20:
      return X11Library.predefinedAtom20;
    case 21:
      return X11Library.predefinedAtom21;
    case 22:
      return X11Library.predefinedAtom22;
    case 23:
      return X11Library.predefinedAtom23;
    case 24:
      return X11Library.predefinedAtom24;
    case 25:
      return X11Library.predefinedAtom25;
    case 26:
      return X11Library.predefinedAtom26;
    case 27:
      return X11Library.predefinedAtom27;
    case 28:
      return X11Library.predefinedAtom28;
    case 29:
      return X11Library.predefinedAtom29;
    case 30:
      return X11Library.predefinedAtom30;
    case 31:
      return X11Library.predefinedAtom31;
    case 32:
      return X11Library.predefinedAtom32;
    case 33:
      return X11Library.predefinedAtom33;
    case 34:
      return X11Library.predefinedAtom34;
    case 35:
      return X11Library.predefinedAtom35;
    case 36:
      return X11Library.predefinedAtom36;
    case 37:
      return X11Library.predefinedAtom37;
    case 38:
      return X11Library.predefinedAtom38;
    case 39:
      return X11Library.predefinedAtom39;
    case 40:
      return X11Library.predefinedAtom40;
    case 41:
      return X11Library.predefinedAtom41;
    case 42:
      return X11Library.predefinedAtom42;
    case 43:
      return X11Library.predefinedAtom43;
    case 44:
      return X11Library.predefinedAtom44;
    case 45:
      return X11Library.predefinedAtom45;
    case 46:
      return X11Library.predefinedAtom46;
    case 47:
      return X11Library.predefinedAtom47;
    case 48:
      return X11Library.predefinedAtom48;
    case 49:
      return X11Library.predefinedAtom49;
    case 50:
      return X11Library.predefinedAtom50;
    case 51:
      return X11Library.predefinedAtom51;
    case 52:
      return X11Library.predefinedAtom52;
    case 53:
      return X11Library.predefinedAtom53;
    case 54:
      return X11Library.predefinedAtom54;
    case 55:
      return X11Library.predefinedAtom55;
    case 56:
      return X11Library.predefinedAtom56;
    case 57:
      return X11Library.predefinedAtom57;
    case 58:
      return X11Library.predefinedAtom58;
    case 59:
      return X11Library.predefinedAtom59;
    case 60:
      return X11Library.predefinedAtom60;
    case 61:
      return X11Library.predefinedAtom61;
    case 62:
      return X11Library.predefinedAtom62;
    case 63:
      return X11Library.predefinedAtom63;
    case 64:
      return X11Library.predefinedAtom64;
    case 65:
      return X11Library.predefinedAtom65;
    case 66:
      return X11Library.predefinedAtom66;
    case 67:
      return X11Library.predefinedAtom67;
    case 68:
      return X11Library.predefinedAtom68;
    // Zero becomes null, as in XId.
    case 0:
      return null;
    default:
      // Any other value, including negatives, gets a new instance.
      return new X11Atom(i);
    }
  }
}
