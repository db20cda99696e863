package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

final class BrowseListener implements ActionListener {
	private SetupDialog owner;
	BrowseListener(SetupDialog s) {
		owner = s;
	}

	public final void actionPerformed(final ActionEvent actionevent) {
		final JFileChooser filechooser = new JFileChooser();
		filechooser.setDialogTitle(owner.bundle.getString("DBLOCATION"));
		filechooser.addChoosableFileFilter(new FileNameExtensionFilter(owner.bundle.getString("LOCKCRYPTDATABASE"), "lce"));
		// Proposes a default file under the APPDATA directory, using Windows separators.
		filechooser.setSelectedFile(new File(System.getenv("APPDATA") + "\\LockCrypt\\LockCrypt.lce"));
		boolean flag = false;
		File f = null;
		// 0 is approve and 1 is cancel; any other result, such as an error, shows the chooser
		// again.
		while (flag != true) {
			final int i = filechooser.showSaveDialog(owner.dialog);
			if (i == 0) {
				f = filechooser.getSelectedFile();
				flag = true;
			} else if (i == 1) {
				return;
			}
		}
		try {
			owner.dbFileField.setText(f.getCanonicalPath());
		} catch (Exception exception) {
		}
	}
}
