/*
 * Atom id type that JNA converts from native values; fromNative hands back the shared predefined
 * constants from X11Library for ids 1 to 68, null for 0, and a new atom for any other id.
 */
package com.dorlavel.lockcrypt.idle;

import com.sun.jna.FromNativeContext;

/**
 * Implements the X11 atom reference.
 */
public final class X11Atom extends XId {

  private static X11Atom instance = null;
  
  /**
   * Creates atom 0; a public no-argument constructor lets JNA create an instance to call
   * fromNative on.
   */
  public X11Atom(){
    super();
  }
  
  public X11Atom(long i){
    super(i);
  }
  
  /**
   * Turns a raw native number into an atom; a predefined id returns the same object each time, so
   * those atoms can be compared by reference.
   */
  public final Object fromNative(Object nativeValue, FromNativeContext context){
    long i = ((Number)nativeValue).longValue();
    // Ids above Integer.MAX_VALUE must skip the switch, since the int cast keeps only the low 32
    // bits: 4294967297 would cast to 1 and wrongly come back as XA_PRIMARY.
    if(i > Integer.MAX_VALUE){ 
      return new X11Atom(i);
    }
    // Each case number must match the value the X11Library constant is built with; keep both lists
    // in step when adding atoms.
    switch((int)i){
    case 1:
      return X11Library.XA_PRIMARY;
    case 2:
      return X11Library.XA_SECONDARY;
    case 3:
      return X11Library.XA_ARC;
    case 4:
      return X11Library.XA_ATOM;
    case 5:
      return X11Library.XA_BITMAP;
    case 6:
      return X11Library.XA_CARDINAL;
    case 7:
      return X11Library.XA_COLORMAP;
    case 8:
      return X11Library.XA_CURSOR;
    case 9:
      return X11Library.XA_CUT_BUFFER0;
    case 10:
      return X11Library.XA_CUT_BUFFER1;
    case 11:
      return X11Library.XA_CUT_BUFFER2;
    case 12:
      return X11Library.XA_CUT_BUFFER3;
    case 13:
      return X11Library.XA_CUT_BUFFER4;
    case 14:
      return X11Library.XA_CUT_BUFFER5;
    case 15:
      return X11Library.XA_CUT_BUFFER6;
    case 16:
      return X11Library.XA_CUT_BUFFER7;
    case 17:
      return X11Library.XA_DRAWABLE;
    case 18:
      return X11Library.XA_FONT;
    case 19:
      return X11Library.XA_INTEGER;
    case 20:
      return X11Library.XA_PIXMAP;
    case 21:
      return X11Library.XA_POINT;
    case 22:
      return X11Library.XA_RECTANGLE;
    case 23:
      return X11Library.XA_RESOURCE_MANAGER;
    case 24:
      return X11Library.XA_RGB_COLOR_MAP;
    case 25:
      return X11Library.XA_RGB_BEST_MAP;
    case 26:
      return X11Library.XA_RGB_BLUE_MAP;
    case 27:
      return X11Library.XA_RGB_DEFAULT_MAP;
    case 28:
      return X11Library.XA_RGB_GRAY_MAP;
    case 29:
      return X11Library.XA_RGB_GREEN_MAP;
    case 30:
      return X11Library.XA_RGB_RED_MAP;
    case 31:
      return X11Library.XA_STRING;
    case 32:
      return X11Library.XA_VISUALID;
    case 33:
      return X11Library.XA_WINDOW;
    case 34:
      return X11Library.XA_WM_COMMAND;
    case 35:
      return X11Library.XA_WM_HINTS;
    case 36:
      return X11Library.XA_WM_CLIENT_MACHINE;
    case 37:
      return X11Library.XA_WM_ICON_NAME;
    case 38:
      return X11Library.XA_WM_ICON_SIZE;
    case 39:
      return X11Library.XA_WM_NAME;
    case 40:
      return X11Library.XA_WM_NORMAL_HINTS;
    case 41:
      return X11Library.XA_WM_SIZE_HINTS;
    case 42:
      return X11Library.XA_WM_ZOOM_HINTS;
    case 43:
      return X11Library.XA_MIN_SPACE;
    case 44:
      return X11Library.XA_NORM_SPACE;
    case 45:
      return X11Library.XA_MAX_SPACE;
    case 46:
      return X11Library.XA_END_SPACE;
    case 47:
      return X11Library.XA_SUPERSCRIPT_X;
    case 48:
      return X11Library.XA_SUPERSCRIPT_Y;
    case 49:
      return X11Library.XA_SUBSCRIPT_X;
    case 50:
      return X11Library.XA_SUBSCRIPT_Y;
    case 51:
      return X11Library.XA_UNDERLINE_POSITION;
    case 52:
      return X11Library.XA_UNDERLINE_THICKNESS;
    case 53:
      return X11Library.XA_STRIKEOUT_ASCENT;
    case 54:
      return X11Library.XA_STRIKEOUT_DESCENT;
    case 55:
      return X11Library.XA_ITALIC_ANGLE;
    case 56:
      return X11Library.XA_X_HEIGHT;
    case 57:
      return X11Library.XA_QUAD_WIDTH;
    case 58:
      return X11Library.XA_WEIGHT;
    case 59:
      return X11Library.XA_POINT_SIZE;
    case 60:
      return X11Library.XA_RESOLUTION;
    case 61:
      return X11Library.XA_COPYRIGHT;
    case 62:
      return X11Library.XA_NOTICE;
    case 63:
      return X11Library.XA_FONT_NAME;
    case 64:
      return X11Library.XA_FAMILY_NAME;
    case 65:
      return X11Library.XA_FULL_NAME;
    case 66:
      return X11Library.XA_CAP_HEIGHT;
    case 67:
      return X11Library.XA_WM_CLASS;
    case 68:
      return X11Library.XA_WM_TRANSIENT_FOR;
    // Id 0 is the null atom and converts to Java null, as XId does for null or zero.
    case 0:
      return null;
    // Any other id gets a fresh X11Atom on every conversion, so two conversions of one id give
    // distinct objects.
    default:
      return new X11Atom(i);
    }
  }
}
