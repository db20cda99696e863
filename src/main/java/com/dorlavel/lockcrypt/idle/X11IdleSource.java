package com.dorlavel.lockcrypt.idle;

import com.sun.jna.ptr.IntByReference;

public final class X11IdleSource implements IdleSource {
	
	/**
	 * Reads the idle time from the X11 screen saver extension, in milliseconds.
	 */
	public final int getIdleMillis(){
		
		// Every failure below, including a missing display, library or extension, ends in the catch
		// and returns 0.
		XDisplay display = null;
		try {
		  
		  // get X11 display
		  display = X11Library.instance.XOpenDisplay(null);
		  // A null display ends the query before any extension call is made.
		  if(display == null){
		    throw new Exception("Can't open X11 display");
		  }
	    
	    // create int pointers
	    IntByReference eventBase = new IntByReference();
	    IntByReference errorBase = new IntByReference();
    
			// get xScreenSaver availability
			boolean hasExtension = ScreenSaverLibrary.instance.XScreenSaverQueryExtension(display, eventBase, errorBase);
			// The extension check comes before XScreenSaverAllocInfo, so no info is requested when the
			// extension is absent.
			if(hasExtension == false){
			  throw new Exception("Can't find xscreensaver extension, idle time can't be detected");
			}

			// get xScreenSaver structure
			ScreenSaverInfo screenSaverInfo = ScreenSaverLibrary.instance.XScreenSaverAllocInfo();
			if(screenSaverInfo == null){
			  throw new Exception("Could not alloc screen saver info");
			}
			
			// get root window
			X11Window rootWindow = X11Library.instance.XDefaultRootWindow(display);
			if(rootWindow == null){
			  throw new Exception("Could not query root window");
			}
			
			// read the idle time
			int status = ScreenSaverLibrary.instance.XScreenSaverQueryInfo(display, rootWindow, screenSaverInfo);
			int idle = screenSaverInfo.idle.intValue();
			X11Library.instance.XFree(screenSaverInfo.getPointer());
			if(status == 0){
			  throw new Exception("Could not query screen saver info");
			}
			return idle;
		}
		catch(Exception | LinkageError e){
			return 0;
		}
		finally {
			if(display != null){
			  X11Library.instance.XCloseDisplay(display);
			}
		}
	}
}
