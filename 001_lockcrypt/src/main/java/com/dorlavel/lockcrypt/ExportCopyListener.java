package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportCopyListener implements ActionListener
{
   private MainFrame mainWindow;
   
   ExportCopyListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
      
   public final void actionPerformed(ActionEvent e)
   {
      // Acts on the selected account, passing true as the extra flag.
      mainWindow.showAccountDialog(mainWindow.selectedAccount, true);
   }
}
