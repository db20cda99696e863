/*
 * Asks the main window to auto-type whichever account is its selected account at the moment of the
 * click, not at construction.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AutotypeSelectedListener implements ActionListener
{
   private MainFrame mainWindow;
   
   AutotypeSelectedListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
      
   public final void actionPerformed(ActionEvent e)
   {
      mainWindow.autotypeAccount(mainWindow.selectedAccount);
   }
}
