package com.dorlavel.lockcrypt.idle;

/**
 * An IdleSource is a class that can return an integer representing the system "idle time."
 */
public interface IdleSource {

  /**
   * The (possible) system idle time in milliseconds.
   * 
   * @return the current possible system idle time in milliseconds
   */
  public int getIdleMillis();  
}
