package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Record button action while idle. It and RecordToggleListener replace each other on the button,
 * one per click.
 */
final class RecordActionListener implements ActionListener {
	private FrmAutoType dialog;

	RecordActionListener(FrmAutoType autoTypeDialog) {
		dialog = autoTypeDialog;
	}

	public final void actionPerformed(ActionEvent e) {
		// Swaps itself for a RecordToggleListener so the next click stops the recording.
		dialog.btnRecord.removeActionListener(this);
		dialog.btnRecord.addActionListener(new RecordToggleListener(dialog));
		dialog.startRecording();
	}
}
