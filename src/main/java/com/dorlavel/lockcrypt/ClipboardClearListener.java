package com.dorlavel.lockcrypt;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Timer action of the secure clipboard: empties the clipboard if it still holds the copied text.
 */
final class ClipboardClearListener implements ActionListener {
	private Clipboard clipboard;
	private String text;
	ClipboardClearListener(ClipboardCopyListener copyListener, Clipboard clipboard, String text) {
		this.clipboard = clipboard;
		this.text = text;
	}

	/**
	 * The timer is stopped after its first run, so each copy clears the clipboard at most once.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		// Only the text this listener copied is cleared; anything copied since stays.
		try {
			// getData throws when the clipboard holds no string or is busy; the catch then leaves
			// the clipboard as it is.
			if (text.equals(clipboard.getData(DataFlavor.stringFlavor))) {
				clipboard.setContents(new StringSelection(""), null);
			}
		} catch (Exception e) { }
		((Timer) evt.getSource()).stop();
	}
}
