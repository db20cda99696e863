package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that imports accounts from a plain XML export.
 */
final class ImportXmlListener implements ActionListener
{
   private MainFrame mainWindow;
   
   ImportXmlListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      // Passes the XML format to the shared importAccounts entry.
      mainWindow.importAccounts(ExportFormat.XML);
   }
}
