package com.dorlavel.lockcrypt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * PropertyChangeListener that updates the MainFrame's progress bar when the
 * "progress" property changes.
 * 
 */
final class ProgressListener implements PropertyChangeListener {
	private MainFrame frame;

	ProgressListener(MainFrame mainFrame) {
		this.frame = mainFrame;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		// Other bound properties, such as SwingWorker's "state", are ignored. The cast relies on
		// "progress" always carrying an Integer.
		if (propertyName.equals("progress")) {
			int progress = (Integer) evt.getNewValue();
			frame.progressBar.setValue(progress);
		}
	}
}
