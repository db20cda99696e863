package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that imports accounts from an encrypted XML export.
 */
final class ImportEncryptedXmlListener implements ActionListener
{
   private MainFrame mainWindow;
   
   ImportEncryptedXmlListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      // Passes the encrypted XML variant to the shared importAccounts entry.
      mainWindow.importAccounts(ExportFormat.EncryptedXML);
   }
}
