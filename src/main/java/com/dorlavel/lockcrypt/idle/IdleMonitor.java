package com.dorlavel.lockcrypt.idle;

import com.dorlavel.lockcrypt.MainFrame;

import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * A monitor which checks the system input device for events. The application 
 * is automatically locked when an idle time period is reached.
 */
public final class IdleMonitor {

  IdleSource source;
  
  Timer timer;
  int delayMillis;
  MainFrame mainWindow;

  /**
   * Constructs a new IdleMonitor.
   */
  public IdleMonitor(MainFrame mainWindow, int delaySeconds) {
    // Stays at 1000 ms when delaySeconds is 10 or less.
    this.delayMillis = 1000;  // default idle threshold
    this.mainWindow = mainWindow;

    // poll operating system for "lack of activity"
    String OS = System.getProperty("os.name").toLowerCase();
    try {
      if (OS.startsWith("windows")) {
        this.source = new WindowsIdleSource();
      } else if (OS.startsWith("mac")) {
        // Reaches the catch below, leaving source and timer null.
        throw new Exception("Sorry, AutoLock is not yet available on Mac OS");
      } else {
        this.source = new X11IdleSource();
      }
      
      // setup timer input checker, polling every 10 seconds
      this.timer = new Timer(10000, new IdleTimerListener(this));
     
      // the threshold is reduced by the 10 second polling interval
      if(delaySeconds > 10){
        // Example: 300 s gives 290000 ms. With a check every 10 s, the lock comes between 290 and
        // 300 s of inactivity.
        this.delayMillis = (delaySeconds - 10) * 1000;
      }
    } 
    catch (Exception e) {
      // Failures show an error dialog instead of propagating, so the constructor always returns.
      JOptionPane.showMessageDialog(
        this.mainWindow, mainWindow.getBundle().getString("ERROR") + " #229: " + 
        mainWindow.getBundle().getString("ERR_STARTIDLETIMER") + ":\n" + e.getLocalizedMessage(), 
        mainWindow.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE
      );
    }
  }
  
  /** 
   * Restarts the idle monitoring timer with a new delay. Values of 10 or less stop the timer.
   * @param delaySeconds seconds of inactivity until lock
   */
  public final void updateDelay(int delaySeconds){
    // Same formula as the constructor. A value of 10 or less stops the timer and keeps the
    // previous delayMillis.
    // Without an idle source (e.g. on Mac OS) there is no timer to start or stop.
    if(this.timer == null) return;
    if(delaySeconds > 10){
      this.delayMillis = (delaySeconds - 10) * 1000;
      this.timer.start();
    }
    else{
      this.timer.stop();
    }
  }
  
  public final void stopTimer(){
    if(timer != null) timer.stop();
  }
}
