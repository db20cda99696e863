package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecordActionListener implements ActionListener {
	private FrmAutoType dialog;

	RecordActionListener(FrmAutoType d) {
		dialog = d;
	}

	public final void actionPerformed(ActionEvent actionevent) {
		// Swaps itself for a RecordToggleListener so the next click stops the recording.
		dialog.btnRecord.removeActionListener(this);
		dialog.btnRecord.addActionListener(new RecordToggleListener(dialog));
		dialog.startRecording();
	}
}
