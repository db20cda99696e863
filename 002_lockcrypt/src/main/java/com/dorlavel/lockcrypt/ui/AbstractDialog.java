package com.dorlavel.lockcrypt.ui;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Base for dialogs that report a result; thisDialog holds this dialog so inner classes can reach
 * it directly.
 */
public class AbstractDialog extends JDialog {
	protected JDialog thisDialog = this;
	/**
	 * Stays 2 until a subclass assigns it.
	 */
	protected int result = 2;
	
	public AbstractDialog(JDialog owner, boolean modal) {
		super(owner, modal);
	}
	
	public AbstractDialog(JDialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}
	
	public AbstractDialog(JFrame owner, boolean modal) {
		super(owner, modal);
	}
	
	public AbstractDialog(JFrame owner, String title, boolean modal) {
		super(owner, title, modal);
	}
	
	public int getResult() {
		return this.result;
	}
}
