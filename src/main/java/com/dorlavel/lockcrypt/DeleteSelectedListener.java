package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteSelectedListener implements ActionListener
{
   private MainFrame mainWindow;
   
   DeleteSelectedListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      // With a group selected in the tree the item reads "Delete group" and deletes that group;
      // otherwise it acts on whichever account is selected in the main window when clicked.
      if (mainWindow.accountTree.getSelectedNode() instanceof AccountGroup) {
         // getSelectedNode is called a second time here, and the cast relies on it still returning
         // the same group.
         mainWindow.removeGroup((AccountGroup) mainWindow.accountTree.getSelectedNode(), true);
         return;
      }
      // Also reached when no node is selected, since instanceof is false for null.
      mainWindow.removeAccount(mainWindow.selectedAccount);
   }
}
