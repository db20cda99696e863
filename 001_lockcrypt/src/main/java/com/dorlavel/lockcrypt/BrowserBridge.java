package com.dorlavel.lockcrypt;

import java.awt.Component;
import java.util.ResourceBundle;

/**
 * Supplies a resource bundle, a component and an active flag.
 * 
 */
public interface BrowserBridge {
	public Component getComponent();

	public boolean isActive();

	public ResourceBundle getBundle();
}
