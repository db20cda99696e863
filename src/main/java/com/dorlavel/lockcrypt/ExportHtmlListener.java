package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportHtmlListener implements ActionListener
{
   private MainFrame mainWindow;
   
   ExportHtmlListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      // Passes the HTML format to exportAccounts, the same entry used for TXT.
      mainWindow.exportAccounts(ExportFormat.HTML);
   }
}
