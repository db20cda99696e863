package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitListener implements ActionListener
{
   private MainFrame mainWindow;
   
   ExitListener(MainFrame mainWindow)
   {
      // Stores the frame only. All shutdown work stays in MainFrame.closeApplication.
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      // Delegates directly to MainFrame.closeApplication with no arguments of its own.
      mainWindow.closeApplication();
   }
}
