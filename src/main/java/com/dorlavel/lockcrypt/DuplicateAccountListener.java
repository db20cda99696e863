/*
 * Asks the main window to duplicate its selected account, read at click time. Nothing here checks
 * that an account is selected.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DuplicateAccountListener implements ActionListener
{
   private MainFrame mainWindow;
   
   DuplicateAccountListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      mainWindow.duplicateAccount(mainWindow.selectedAccount);
   }
}
