/*
 * On minimize, moves the main window into the system tray when the frame's minimizeToTray flag is
 * set; otherwise the window minimizes as usual.
 */
package com.dorlavel.lockcrypt;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class TrayMinimizeListener extends WindowAdapter
{
	TrayMinimizeListener(MainFrame mainFrame, TrayIcon trayIcon)
	{
		frame = mainFrame;
		icon = trayIcon;
	}

	public final void windowIconified(WindowEvent evt)
	{
		if(frame.minimizeToTray)
		{
			// If adding the icon throws AWTException, the trace is printed and the window stays
			// shown in its minimized state.
			try
			{
				SystemTray.getSystemTray().add(icon);
				// the window hides only once its tray icon is there to restore it
				frame.rootFrame.setVisible(false);
			}
			catch(AWTException e)
			{
				e.printStackTrace();
			}
		}
	}

	private TrayIcon icon;
	private MainFrame frame;
}
