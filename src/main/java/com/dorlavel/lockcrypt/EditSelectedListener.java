package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditSelectedListener implements ActionListener
{
   private MainFrame mainWindow;
   
   EditSelectedListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
      
   public final void actionPerformed(ActionEvent e)
   {
      // With a group selected in the tree the item edits that group; otherwise it acts on the
      // selected account, passing true as the extra flag.
      if (mainWindow.accountTree.getSelectedNode() instanceof AccountGroup) {
         mainWindow.showGroupDialog((AccountGroup) mainWindow.accountTree.getSelectedNode(), true);
         return;
      }
      // Also reached when no node is selected, because instanceof is false for null.
      mainWindow.showAccountDialog(mainWindow.selectedAccount, true);
   }
}
