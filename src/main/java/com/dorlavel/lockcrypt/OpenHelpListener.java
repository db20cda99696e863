/*
 * Opens the help file with hh.exe, trying four Windows locations in order: LockCrypt under the app
 * directory, the working directory, then LockCrypt under ProgramFiles and ProgramFiles(x86). The
 * first path that exists is launched. If none exists, or exec throws IOException, the same #213
 * help-not-found error is shown.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

final class OpenHelpListener implements ActionListener {

	private MainFrame mainWindow;

	OpenHelpListener(MainFrame main) {
        this.mainWindow = main;
    }

	public final void actionPerformed(ActionEvent event) {

		try {
			if (new File(LayoutHelper.getAppDirectory() + "\\LockCrypt\\LockCrypt.chm")
					.exists()) {
				Runtime.getRuntime().exec(
						"hh.exe " + LayoutHelper.getAppDirectory() + "\\LockCrypt\\LockCrypt.chm");
			} else if (new File(System.getProperty("user.dir")
					+ "\\LockCrypt.chm").exists()) {
				Runtime.getRuntime().exec(
						"hh.exe " + System.getProperty("user.dir")
								+ "\\LockCrypt.chm");
			} else if (new File(System.getenv("ProgramFiles")
					+ "\\LockCrypt\\LockCrypt.chm").exists()) {
				Runtime.getRuntime().exec(
						"hh.exe " + System.getenv("ProgramFiles")
								+ "\\LockCrypt\\LockCrypt.chm");
			} else if (new File(System.getenv("ProgramFiles(x86)")
					+ "\\LockCrypt\\LockCrypt.chm").exists()) {
				Runtime.getRuntime().exec(
						"hh.exe " + System.getenv("ProgramFiles(x86)")
								+ "\\LockCrypt\\LockCrypt.chm");
			} else {
				JOptionPane.showMessageDialog(null,
						mainWindow.bundle.getString("ERROR") + "#213: "
								+ mainWindow.bundle.getString("ERR_HELPNOTFOUND"),
						mainWindow.bundle.getString("ERROR"),
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null,
					mainWindow.bundle.getString("ERROR") + "#213: "
							+ mainWindow.bundle.getString("ERR_HELPNOTFOUND"),
					mainWindow.bundle.getString("ERROR"),
					JOptionPane.ERROR_MESSAGE);
		}

	} 
	
}
