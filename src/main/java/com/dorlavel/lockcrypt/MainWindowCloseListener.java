/*
 * Sends each window-closing event of the window it is added to on to the frame's closeApplication
 * method.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowCloseListener extends WindowAdapter
{
	MainWindowCloseListener(MainFrame mainFrame)
	{
		frame = mainFrame;
	}

	public final void windowClosing(WindowEvent evt)
	{
		frame.closeApplication();
	}

	private MainFrame frame;
}
