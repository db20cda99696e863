/*
 * Wipes the stored data once the user confirms. In "text" mode it deletes the database file, and
 * in "mysql" mode it empties and then drops the four tables. It then clears the master password
 * and preferences, resets the account and group lists and exits. A database error shows a message
 * and returns before any preference is cleared.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JOptionPane;

final class ClearPrefsListener implements ActionListener {
	private MainFrame frame;
	
	ClearPrefsListener(final MainFrame mainFrame) {
		this.frame = mainFrame;
	}

	public final void actionPerformed(final ActionEvent actionEvent) {
		if(JOptionPane.showConfirmDialog(frame.rootFrame, frame.bundle.getString("CLEARPREFS_DESC"), 
									  frame.bundle.getString("CLEARPREFS"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		} else {
			// Any other dbMode skips the data step. The result of delete is not checked, so a file
			// that cannot be removed does not stop the reset.
			if(frame.dbMode.equals("text")) {
				new File(frame.dbFilePath).delete();
			} else if(frame.dbMode.equals("mysql")) {
				Statement stmt = null;
				try {
					// The driver class is loaded by name; if loading it or opening the connection
					// fails, the outer handler reports the error and returns.
					Class.forName("com.mysql.jdbc.Driver").newInstance();
					Connection conn = DriverManager.getConnection("jdbc:mysql://" + frame.dbHost + "/" + frame.dbName,  frame.dbUser, frame.dbPassword);
					stmt = conn.createStatement();
					
					// A failure here is shown and the remaining statements are skipped; the
					// preferences are then kept and the program stays open.
					try {
						// All four tables are truncated before any is dropped. If a TRUNCATE
						// fails, for example on a missing table, none of the DROP statements runs.
						stmt.executeUpdate("TRUNCATE TABLE `settings`");
						stmt.executeUpdate("TRUNCATE TABLE `accounts`");
						stmt.executeUpdate("TRUNCATE TABLE `groups`");
						stmt.executeUpdate("TRUNCATE TABLE  `types`");
						
						stmt.executeUpdate("DROP TABLE IF EXISTS `settings`");
						stmt.executeUpdate("DROP TABLE IF EXISTS `accounts`");
						stmt.executeUpdate("DROP TABLE IF EXISTS `groups`");
						stmt.executeUpdate("DROP TABLE IF EXISTS `types`");
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(frame.rootFrame, frame.bundle.getString("ERR_DBERROR") + ":\n" + ex.getLocalizedMessage(), frame.bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(frame.rootFrame, frame.bundle.getString("ERR_DBERROR") + ":\n" + ex.getLocalizedMessage(), frame.bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				
			}
			
			try {
				// The password is nulled before prefs.clear, so it is gone even if clearing the
				// preferences throws; that exception is ignored.
				frame.masterPassword = null;
				frame.prefs.clear();
			} catch (Exception ignore) {};
			frame.accounts = new ArrayList();
            frame.groups = new ArrayList();
            frame.refreshTree();
            frame.accountTree.setSelectionRow(0);
            // The program exits unless clearing the database failed above; the lists are reset and the
            // tree refreshed beforehand.
            System.exit(0);
		}
	}
}
