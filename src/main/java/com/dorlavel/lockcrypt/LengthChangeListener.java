package com.dorlavel.lockcrypt;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Recomputes the generator dialog's entropy each time the length changes.
 */
final class LengthChangeListener implements ChangeListener {
	
	private PasswordGeneratorDialog owner;

	LengthChangeListener(PasswordGeneratorDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Each change event triggers a full recount; nothing is read from the event itself.
	 */
	public final void stateChanged(ChangeEvent event) {
		owner.updateEntropy();
	}
	
}
