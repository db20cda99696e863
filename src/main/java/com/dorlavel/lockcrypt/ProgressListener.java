package com.dorlavel.lockcrypt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * PropertyChangeListener that updates the MainFrame's progress bar when the
 * "progress" property changes.
 * 
 */
final class ProgressListener implements PropertyChangeListener {
	private MainFrame dialog;

	ProgressListener(MainFrame j) {
		this.dialog = j;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("progress")) {
			int progress = (Integer) evt.getNewValue();
			dialog.progressBar.setValue(progress);
		}
	}
}
