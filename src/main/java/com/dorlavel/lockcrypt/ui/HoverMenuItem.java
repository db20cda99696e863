package com.dorlavel.lockcrypt.ui;

import javax.swing.JMenuItem;

/**
 * A JMenuItem which changes background color when the mouse moves over it.
 */
public final class HoverMenuItem extends JMenuItem {

	/**
	 * Constructs a new HoverMenuItem.
	 */
	public HoverMenuItem(String name){
		super(name);
		// HoverHighlighter casts its event source to HoverMenuItem, so it is attached only here.
		this.addMouseListener(new HoverHighlighter());
	}
}
