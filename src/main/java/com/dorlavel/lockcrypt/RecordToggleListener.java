package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecordToggleListener implements ActionListener {
	private FrmAutoType dialog;

	RecordToggleListener(FrmAutoType d) {
		dialog = d;
	}

	public final void actionPerformed(ActionEvent actionevent) {
		// Swaps itself for a RecordActionListener so the next click goes there. Clicks while not
		// recording do nothing.
		if (dialog.recording) {
			dialog.btnRecord.removeActionListener(this);
			dialog.btnRecord.addActionListener(new RecordActionListener(dialog));
			dialog.stopRecording();
		}
	}
}
