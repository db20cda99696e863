package com.dorlavel.lockcrypt.idle;

/**
 * Queries Win32 entry points to find the idle time.
 */
public final class WindowsIdleSource implements IdleSource {

  /**
   * Returns the time since the last input event in milliseconds.
   */
  public final int getIdleMillis(){

    // create a WinAPI input-info struct
    LastInputInfo info = new LastInputInfo();
    
    User32Library.instance.GetLastInputInfo(info);
    int uptime = Kernel32Library.instance.GetTickCount();
    
    // both are DWORD tick counts, so the int difference stays right across a wrap
    return uptime - info.dwTime;
  }
}
