package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that starts synchronisation through the main window given at construction.
 */
final class SyncListener implements ActionListener
{
   private MainFrame mainWindow;
   
   SyncListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      // Delegates directly to MainFrame.launchSync with no arguments of its own.
      mainWindow.launchSync();
   }
}
