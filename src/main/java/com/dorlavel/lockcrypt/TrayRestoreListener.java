/*
 * Undoes the tray minimize: when its action fires, it shows the main window again, sets it back to
 * the normal state and takes the icon off the tray.
 */
package com.dorlavel.lockcrypt;

import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TrayRestoreListener implements ActionListener
{
	TrayRestoreListener(MainFrame mainFrame, TrayIcon trayIcon)
	{
		frame = mainFrame;
		icon = trayIcon;
	}

	public final void actionPerformed(ActionEvent evt)
	{
		frame.rootFrame.setVisible(true);
		// Clears the iconified state the window still had when it was hidden.
		frame.rootFrame.setExtendedState(Frame.NORMAL);
		SystemTray.getSystemTray().remove(icon);
	}

	private TrayIcon icon;
	private MainFrame frame;
}
