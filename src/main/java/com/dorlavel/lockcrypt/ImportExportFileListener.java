/*
 * Asks for an import or export file, repeating the chooser until the choice fits the mode, then
 * writes the file's canonical path into the transfer dialog. Exporting to an existing file needs a
 * yes to overwrite. Importing a missing file shows a warning and asks again. The chosen folder is
 * stored in the preferences each time a file is approved.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ImportExportFileListener implements ActionListener {
	private FileTransferDialog owner;
	ImportExportFileListener(FileTransferDialog fileTransferDialog) {
		this.owner = fileTransferDialog;
	}

	public final void actionPerformed(final ActionEvent event) {
		boolean fileChosen = false;
		while (fileChosen == false) {
			int i;
			if (owner.mode == TransferDirection.Import) {
				i = owner.fileChooser.showOpenDialog(owner.dialog);
			} else {
				i = owner.fileChooser.showSaveDialog(owner.dialog);
			}
			if (i == JFileChooser.APPROVE_OPTION) {
				File f = owner.fileChooser.getSelectedFile();
				// Stored before the checks, so even a rejected choice updates the last location.
				owner.app.getPreferences().put("setlastexportlocation", f.getParent());
				if (owner.mode == TransferDirection.Export && f.exists()) {
					if (JOptionPane.showConfirmDialog(owner.dialog, owner.app.getBundle().getString("ERR_FILEEXISTS_DESC"), owner.app.getBundle().getString("ERR_FILEEXISTS"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						fileChosen = true;
					}
				} else if (owner.mode != TransferDirection.Export && !f.exists()) {
					JOptionPane.showMessageDialog(owner.dialog, owner.app.getBundle().getString("ERR_FILENOTFOUND_DESC"),
							owner.app.getBundle().getString("ERR_FILENOTFOUND"),
							JOptionPane.WARNING_MESSAGE);
				} else {
					fileChosen = true;
				}
			} else if (i == JFileChooser.CANCEL_OPTION) {
				// Cancel returns without setting the field or flushing the preferences. Any other
				// result, such as an error, loops back to the chooser.
				return;
			}
		}
		// Errors from resolving the path or flushing the preferences are ignored, and a path
		// failure also skips the flush.
		try {
			owner.fileField.setText(owner.fileChooser.getSelectedFile().getCanonicalPath());
			owner.app.getPreferences().flush();
		} catch (Exception exception) {
		}
	}
}
