/*
 * Opens the compiled help file on the auto-type topic by passing a fixed map id to hh.exe. It
 * checks up to four directories in a fixed order and opens the first copy found. If no copy
 * exists, or the launch throws an IOException, it shows a localized error dialog instead.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * action listener for the help open button
 * on the auto-type dialog
 *
 */
final class HelpOpenListener implements ActionListener {
    /**
     * Used only to get the resource bundle for the localized error text.
     */
    private DialogOwner settings;

    /**
     * Instantiates a new Help Open listener.
     *
     * @param parent the auto-type dialog
     * @param settings the browser bridge
     */
    HelpOpenListener(FrmAutoType parent, DialogOwner settings) {
        // The parent dialog argument is accepted but not stored.
        this.settings = settings;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent event) {
        try {
            // Search order is the app directory, the working directory, then LockCrypt under
            // ProgramFiles and ProgramFiles(x86); the first existing file wins and later locations
            // are not checked.
            if (new File(LayoutHelper.getAppDirectory() + "\\LockCrypt.chm").exists()) {
                Runtime.getRuntime().exec("hh.exe -mapid 15561 " + LayoutHelper.getAppDirectory() + "\\LockCrypt.chm");
            } else if (new File(System.getProperty("user.dir") + "\\LockCrypt.chm").exists()) {
                Runtime.getRuntime().exec("hh.exe -mapid 15561 " + System.getProperty("user.dir") + "\\LockCrypt.chm");
            } else if (new File(System.getenv("ProgramFiles") + "\\LockCrypt\\LockCrypt.chm").exists()) {
                Runtime.getRuntime().exec("hh.exe -mapid 15561 " + System.getenv("ProgramFiles") + "\\LockCrypt\\LockCrypt.chm");
            } else if (new File(System.getenv("ProgramFiles(x86)") + "\\LockCrypt\\LockCrypt.chm").exists()) {
                Runtime.getRuntime().exec("hh.exe -mapid 15561 " + System.getenv("ProgramFiles(x86)") + "\\LockCrypt\\LockCrypt.chm");
            } else {
            	// Reached only when none of the four files exists; its error number differs from
            	// the one in the catch, so a missing file can be told apart from a failed launch.
            	JOptionPane.showMessageDialog(null, settings.getBundle().getString("ERROR") + "#214: " + settings.getBundle().getString("ERR_HELPNOTFOUND"), settings.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            }
        } catch (IOException ioe) {
        	// Runtime.exec throws IOException when the process cannot be started.
        	JOptionPane.showMessageDialog(null, settings.getBundle().getString("ERROR") + "#213: " + settings.getBundle().getString("ERR_HELPNOTFOUND"), settings.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
