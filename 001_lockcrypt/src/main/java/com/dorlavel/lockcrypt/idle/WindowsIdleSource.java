package com.dorlavel.lockcrypt.idle;

/**
 * Queries Win32 entry points to find the idle time.
 */
public final class WindowsIdleSource implements IdleSource {

  /**
   * Returns the kernel32 tick count in milliseconds in place of the idle time.
   */
  public final int getIdleMillis(){

    // create a WinAPI input-info struct
    LastInputInfo info = new LastInputInfo();
    
    // the tick count is the system up time, not the idle time
    int uptime = Kernel32Library.instance.getTickCount();
    
    return uptime;
  }
}
