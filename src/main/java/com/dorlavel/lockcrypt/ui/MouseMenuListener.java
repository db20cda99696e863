/*
 * Recolours a hovered menu item with JGoodies Plastic colours: selected colours on mouse entry,
 * normal colours on exit.
 */
package com.dorlavel.lockcrypt.ui;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseMenuListener extends MouseAdapter {
	/**
	 * The event source is cast to MouseMenuItem, so attach this listener only to such items.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		((MouseMenuItem)e.getSource()).setForeground(PlasticLookAndFeel.getMenuItemSelectedForeground());
		((MouseMenuItem)e.getSource()).setBackground(PlasticLookAndFeel.getMenuItemSelectedBackground());
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		((MouseMenuItem)e.getSource()).setForeground(PlasticLookAndFeel.getControlTextColor());
		((MouseMenuItem)e.getSource()).setBackground(PlasticLookAndFeel.getMenuItemBackground());
	}
}
