/*
 * Closes a file transfer dialog by disposing the window held in that dialog object's own dialog
 * field.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseTransferAction extends AbstractAction
{
	private FileTransferDialog dialog;
	
	CloseTransferAction(FileTransferDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent event)
	{
		dialog.dialog.dispose();
	}
}
