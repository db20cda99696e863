package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that opens the search window through the main window given at construction.
 */
final class ShowSearchListener implements ActionListener
{
   private MainFrame mainWindow;
   
   ShowSearchListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      // Delegates directly to MainFrame.showSearchWindow with no arguments of its own.
      mainWindow.showSearchWindow();
   }
}
