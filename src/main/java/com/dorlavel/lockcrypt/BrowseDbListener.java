/*
 * Lets the user pick a database file location from the options dialog and writes the chosen
 * canonical path into the dialog's location text field. The chooser opens in the folder stored
 * under "setlastdblocation", falling back to the USERPROFILE environment variable. It suggests the
 * name stored under "setfilename", and an approved choice updates the stored folder.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

final class BrowseDbListener implements ActionListener {
	private Preferences prefs;
	private ResourceBundle bundle;
	private FrmOptions uiContext;
	
	BrowseDbListener(final FrmOptions uiContext, final Preferences prefs, final ResourceBundle bundle) {
		this.uiContext = uiContext;
		this.prefs = prefs;
		this.bundle = bundle;
	}
	
	public final void actionPerformed(final ActionEvent actionEvent) {
		final JFileChooser fileChooser = new JFileChooser(prefs.get("setlastdblocation", 
									 System.getenv("USERPROFILE")));
		fileChooser.setDialogTitle(bundle.getString("DBLOCATION"));
		fileChooser.addChoosableFileFilter(
			new FileNameExtensionFilter(bundle.getString("LOCKCRYPTDATABASE"), "lce"));
		fileChooser.setSelectedFile(new File(prefs.get("setfilename",
									 "LockCrypt.lce")));
		boolean fileSelected = false;
		File selectedFile = null;
		do {
			if(fileSelected) {
				break;
			}
			// Approve ends the loop, Cancel returns with nothing changed, and any other result,
			// such as an error, shows the dialog again.
			final int option = fileChooser.showSaveDialog(uiContext.dialog);
			if(option != JFileChooser.APPROVE_OPTION) {
				if(option != JFileChooser.CANCEL_OPTION) {
					continue;
				}
				return;
			}
			fileSelected = true;
			selectedFile = fileChooser.getSelectedFile();
			prefs.put("setlastdblocation", selectedFile.getParent());
			// A failed flush is ignored, so the new folder is kept only in the in-memory
			// preferences.
			try {
				prefs.flush();
			} catch(final Exception ignore) {}
		} while(true);
		
		// If the canonical path cannot be resolved, the text field keeps its previous value.
		try {
			uiContext.txtDBLocation.setText(selectedFile.getCanonicalPath());
		} catch(final Exception ignore) {}
	}

}
