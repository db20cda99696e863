package com.dorlavel.lockcrypt;

import java.awt.Component;
import java.util.ResourceBundle;

/**
 * Supplies dialogs with the language ResourceBundle and the parent window while supporting
 * multiple parent types.
 * 
 */
public interface ILanguageParent
{
	public ResourceBundle getLanguage();

	/**
	 * Window used to position dialogs; it need not be their owner.
	 */
	public Component getParentWindow();

	public boolean getDebug();
}
