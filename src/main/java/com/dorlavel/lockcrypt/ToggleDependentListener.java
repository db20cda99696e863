package com.dorlavel.lockcrypt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ToggleDependentListener implements ItemListener {
	private FrmOptions context;
	
	ToggleDependentListener(final FrmOptions context) {
		this.context = context;
	}
	
	/**
	 * The lock delay spinner is enabled only while the auto-lock checkbox is selected.
	 */
	public final void itemStateChanged(final ItemEvent itemEvent) {
		context.spnLockDelay.setEnabled(context.chkAutoLock.isSelected());
	}
}
