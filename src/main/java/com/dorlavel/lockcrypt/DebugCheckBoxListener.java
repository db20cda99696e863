package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * An action listener which toggles a boolean switch
 */
final class DebugCheckBoxListener implements ActionListener
{
	/**
	 * The frame whose debugEnabled field is written directly on every click. No other state is
	 * touched.
	 */
	private MainFrame app;
	
	DebugCheckBoxListener(MainFrame frame)
	{
		this.app = frame;
	}
	
	/**
	 * Catch action event
	 */
	@Override public final void actionPerformed(ActionEvent ae)
	{
		// The source must be a JCheckBoxMenuItem; any other source throws ClassCastException here.
		if (((JCheckBoxMenuItem)ae.getSource()).isSelected())
		{
			// The debug flag mirrors the item's selected state after the click, so repeated events
			// never drift out of step.
			app.debugEnabled = true;
		}
		else
		{
			app.debugEnabled = false;
		}
	}
}
