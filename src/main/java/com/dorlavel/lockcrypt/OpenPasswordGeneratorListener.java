/*
 * Builds a new password generator dialog over the main window each time the action fires, centres
 * it on the main frame and shows it.
 */
package com.dorlavel.lockcrypt;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenPasswordGeneratorListener implements ActionListener
{
   private MainFrame mainWindow;
   
   OpenPasswordGeneratorListener(MainFrame mainWindow)
   {
      this.mainWindow = mainWindow;
   }
   
   public final void actionPerformed(ActionEvent e)
   {
      // Open password generator
      final PasswordGeneratorDialog dialog = new PasswordGeneratorDialog(mainWindow.rootFrame, mainWindow.bundle);

      // Set initial position to the centre of the main frame
      Point containerCoordinates = mainWindow.rootFrame.getLocation();
      // Each axis is offset by half the size difference, so a frame at x 100 that is 900 wide and
      // a dialog 500 wide give x = 100 + 200 = 300. The dialog already has its size because its
      // constructor calls pack.
      dialog.setLocation(containerCoordinates.x + (mainWindow.rootFrame.getWidth() - dialog.getWidth()) / 2, containerCoordinates.y + (mainWindow.rootFrame.getHeight() - dialog.getHeight()) / 2);

      // Show the modal dialog
      dialog.setVisible(true);
   }
}
