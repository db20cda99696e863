/*
 * Escape action of the setup dialog that ends the JVM with status 0. Its owner argument is not
 * kept.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExitOnEscapeAction extends AbstractAction {
	ExitOnEscapeAction(SetupDialog owner) {
	}

	public final void actionPerformed(final ActionEvent e) {
		System.exit(0);
	}
}
