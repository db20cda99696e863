/*
 * Lets the user choose the database file in a save dialog and writes its canonical path into the
 * setup dialog's file field.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

final class BrowseListener implements ActionListener {
	private SetupDialog owner;
	BrowseListener(SetupDialog setupDialog) {
		owner = setupDialog;
	}

	public final void actionPerformed(final ActionEvent e) {
		final JFileChooser filechooser = new JFileChooser();
		filechooser.setDialogTitle(owner.bundle.getString("DBLOCATION"));
		filechooser.addChoosableFileFilter(new FileNameExtensionFilter(owner.bundle.getString("LOCKCRYPTDATABASE"), "lce"));
		// Proposes a file in a subfolder of the directory named by the APPDATA environment
		// variable, joined with backslashes.
		filechooser.setSelectedFile(new File(System.getenv("APPDATA") + "\\LockCrypt\\LockCrypt.lce"));
		boolean fileSelected = false;
		File f = null;
		// Any result other than approve or cancel, such as an error, shows the chooser again.
		while (!fileSelected) {
			final int option = filechooser.showSaveDialog(owner.dialog);
			if (option == JFileChooser.APPROVE_OPTION) {
				f = filechooser.getSelectedFile();
				fileSelected = true;
			} else if (option == JFileChooser.CANCEL_OPTION) {
				return;
			}
		}
		// If the canonical path cannot be resolved, the field is left unchanged.
		try {
			owner.dbFileField.setText(f.getCanonicalPath());
		} catch (Exception exception) {
		}
	}
}
