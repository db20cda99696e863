package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportTxtListener implements ActionListener
{
   private MainFrame mainWindow;
   
   ExportTxtListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      // Passes the TXT format to MainFrame.exportAccounts, the same entry used for HTML.
      mainWindow.exportAccounts(ExportFormat.TXT);
   }
}
