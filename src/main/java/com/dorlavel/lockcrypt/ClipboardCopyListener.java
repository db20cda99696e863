/*
 * Copies the action command's text to the system clipboard. When the frame's secure clipboard
 * option is on, it also starts a timer that later hands the clipboard and that text to a clear
 * listener.
 */
package com.dorlavel.lockcrypt;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

final class ClipboardCopyListener implements ActionListener {
	private MainFrame frame;
	ClipboardCopyListener(MainFrame mainFrame) {
		frame = mainFrame;
	}

	public final void actionPerformed(final ActionEvent e) {
		final String text = e.getActionCommand();
		final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(new StringSelection(text), null);
		// Add a timed action to clear the clipboard after delay
		if (frame.secureClipboard) {
			// clipDelay is in seconds and Timer takes milliseconds, so a delay of 10 gives 10000.
			new Timer(frame.clipDelay * 1000, new ClipboardClearListener(this, clipboard, text)).start();
		}
	}
}
