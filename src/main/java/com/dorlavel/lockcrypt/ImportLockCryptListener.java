package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that imports accounts from a LockCrypt file.
 */
final class ImportLockCryptListener implements ActionListener
{
   private MainFrame mainWindow;
   
   ImportLockCryptListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      // Passes the LockCrypt format to importAccounts, the entry shared by the LockCrypt and XML
      // formats.
      mainWindow.importAccounts(ExportFormat.LockCrypt);
   }
}
