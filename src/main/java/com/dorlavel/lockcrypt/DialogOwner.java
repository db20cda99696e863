package com.dorlavel.lockcrypt;

import java.awt.Component;
import java.util.ResourceBundle;

/**
 * Supplies dialogs with the language ResourceBundle and the parent window while supporting
 * multiple parent types.
 * 
 */
public interface DialogOwner {
	/**
	 * Window used to position dialogs; it need not be their owner.
	 */
	public Component getFrame();

	/**
	 * Gives the owner's debug setting, so dialogs need not know the concrete owner type.
	 */
	public boolean isDebugEnabled();

	public ResourceBundle getBundle();
}
