/*
 * Forwards to MainFrame.deleteSelected. Unlike DeleteSelectedListener, it makes no
 * group-or-account check of its own.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteSelectedAction extends AbstractAction
{
	DeleteSelectedAction(MainFrame mainFrame)
	{
		frame = mainFrame;
	}

	public final void actionPerformed(ActionEvent evt)
	{
		frame.deleteSelected();
	}

	private MainFrame frame;
}
