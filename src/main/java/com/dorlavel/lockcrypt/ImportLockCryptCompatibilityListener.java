package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that imports accounts in the LockCrypt compatibility format.
 */
final class ImportLockCryptCompatibilityListener implements ActionListener
{
   private MainFrame mainWindow;
   
   ImportLockCryptCompatibilityListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      // Passes the compatibility variant of the LockCrypt format to the shared importAccounts entry.
      mainWindow.importAccounts(ExportFormat.LockCryptCompatibility);
   }
}
