/*
 * Menu item whose constructors both attach a MouseMenuListener, so hovering recolours it with
 * Plastic menu colours.
 */
package com.dorlavel.lockcrypt.ui;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class MouseMenuItem extends JMenuItem {
	public MouseMenuItem(String text) {
		super(text);
		addMouseListener(new MouseMenuListener());
	}
	
	public MouseMenuItem(String text, Icon icon) {
		super(text, icon);
		addMouseListener(new MouseMenuListener());
	}
}
