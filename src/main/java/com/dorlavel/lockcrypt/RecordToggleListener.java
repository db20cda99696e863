/*
 * Ends a recording from the record button. While recording, it swaps itself for a
 * RecordActionListener on the button and then stops the recording; otherwise it does nothing.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecordToggleListener implements ActionListener {
	private FrmAutoType dialog;

	RecordToggleListener(FrmAutoType autoTypeDialog) {
		dialog = autoTypeDialog;
	}

	public final void actionPerformed(ActionEvent e) {
		if (dialog.recording) {
			dialog.btnRecord.removeActionListener(this);
			dialog.btnRecord.addActionListener(new RecordActionListener(dialog));
			dialog.stopRecording();
		}
	}
}
