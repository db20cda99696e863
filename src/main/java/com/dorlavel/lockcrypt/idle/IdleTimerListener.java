package com.dorlavel.lockcrypt.idle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A listener which queries the idle source & locks the editor when the system is 
 * considered "idle".
 */
final class IdleTimerListener implements ActionListener {
  
  private IdleMonitor monitor;
  
  /**
   * Constructs a new IdleTimerListener.
   */
  IdleTimerListener(IdleMonitor monitor){
    this.monitor = monitor;
  }

  /**
   * Performs the required action to calculate idle time.
   */
  public final void actionPerformed(ActionEvent e){
    // With no source, every tick does nothing and the timer keeps running.
    if(monitor.source != null){
      int idle = monitor.source.getIdleMillis();
      // Strictly greater: idle time equal to the threshold does not lock.
      if(idle > monitor.delayMillis){
        monitor.mainWindow.lock();
        // The timer stops after locking, so the window is locked once. updateDelay starts it
        // again.
        monitor.timer.stop();
      }
    }
  }
}
