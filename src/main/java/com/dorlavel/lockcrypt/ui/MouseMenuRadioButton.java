/*
 * MouseMenuItem subclass that keeps the inherited hover recolouring and registers one more hover
 * listener per constructor.
 */
package com.dorlavel.lockcrypt.ui;

import javax.swing.Icon;

public class MouseMenuRadioButton extends MouseMenuItem {
	public MouseMenuRadioButton(String text) {
		super(text);
		addMouseListener(new MouseMenuListener());
	}
	
	public MouseMenuRadioButton(String text, Icon icon) {
		super(text, icon);
		addMouseListener(new MouseMenuListener());
	}
}
