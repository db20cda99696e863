/*
 * Prints the main frame's current settings to standard output, one line per setting, each labelled
 * with its setting key and read straight from the frame's fields whenever the action fires.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener which prints the current settings to standard output.
 */
final class SettingsDumpListener implements ActionListener
{
	/**
	 * Read on each action, so the printed values show the frame's state at click time.
	 */
	private MainFrame app;
	
    SettingsDumpListener(MainFrame frame)
    {
        this.app = frame;
    }

    /**
     * Catch action event
     */
    @Override public final void actionPerformed( ActionEvent ae )
    {
        System.out.println("setDBMode: " + this.app.dbMode);
        System.out.println("setFileName: " + this.app.dbFilePath);
        System.out.println("setDBHost: " + this.app.dbHost);
        System.out.println("setDBUser: " + this.app.dbUser);
        System.out.println("setDBName: " + this.app.dbName);
        // No field backs the sync frequency, so a null String is concatenated and this line always
        // reads setSyncFreq: null.
        System.out.println("setSyncFreq: " + (String) null);
        System.out.println("setLang: " + this.app.language);
        System.out.println("setViewMode: " + this.app.viewMode);
        System.out.println("setSortMode: " + this.app.sortMode);
        System.out.println("setSortOrder: " + this.app.sortOrder);
        System.out.println("setFirstLoad: " + this.app.firstLoad);
        System.out.println("setSecureClipboard: " + this.app.secureClipboard);
        System.out.println("setSecureClipDelay: " + this.app.clipDelay);
    }
}
