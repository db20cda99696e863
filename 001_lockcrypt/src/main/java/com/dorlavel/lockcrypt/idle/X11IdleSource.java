package com.dorlavel.lockcrypt.idle;

import com.sun.jna.ptr.IntByReference;

public final class X11IdleSource implements IdleSource {
	
	/**
	 * Checks the X11 screen saver extension; the idle time itself is not read,
	 * so this always returns 0.
	 */
	public final int getIdleMillis(){
		
		// Every failure below, including a missing display or extension, ends in the catch and
		// returns 0.
		try {
		  
		  // get X11 display
		  XDisplay display = X11Library.instance.openDisplay();
		  // A null display ends the query before any extension call is made.
		  if(display == null){
		    throw new Exception("Can't open X11 display");
		  }
	    
	    // create int pointers
	    IntByReference gotBitmap = new IntByReference();
	    IntByReference bitmap = new IntByReference();
    
			// get xScreenSaver availability
			boolean xaddr = ScreenSaverLibrary.instance.isAvailable();
			// The extension check comes before queryInfo, so no info is requested when the
			// extension is absent.
			if(xaddr == false){
			  throw new Exception("Can't find xscreensaver extension, idle time can't be detected");
			}

			// get xScreenSaver structure
			ScreenSaverInfo screenSaverInfo = ScreenSaverLibrary.instance.queryInfo();
			if(screenSaverInfo == null){
			  throw new Exception("Could not alloc screen saver info");
			}
			
			// get root window
			X11Window rootWindow = X11Library.instance.rootWindow();
			if(rootWindow == null){
			  throw new Exception("Could not query root window");
			}
			
			// the screen saver info carries no idle field to read
			throw new Exception("screenSaverInfo.idle is null");
		}
		catch(Exception e){
			return 0;
		}
	}
}
