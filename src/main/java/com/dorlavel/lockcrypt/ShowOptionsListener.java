package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that opens the options window through the main window given at construction.
 */
final class ShowOptionsListener implements ActionListener
{
   private MainFrame mainWindow;
   
   ShowOptionsListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
      
   public final void actionPerformed(ActionEvent e)
   {
      // Delegates directly to MainFrame.showOptions with no arguments of its own.
      mainWindow.showOptions();
   }
}
