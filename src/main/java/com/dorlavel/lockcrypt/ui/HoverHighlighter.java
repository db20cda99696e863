/*
 * Swaps a HoverMenuItem's colors to the Plastic selected-item colors while the mouse is over it.
 */
package com.dorlavel.lockcrypt.ui;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HoverHighlighter extends MouseAdapter {

	/**
	 * The event source is cast to HoverMenuItem, so other sources throw ClassCastException.
	 */
	public final void mouseEntered(MouseEvent e){
		((HoverMenuItem)e.getSource()).setForeground(PlasticLookAndFeel.getMenuItemSelectedForeground());
		((HoverMenuItem)e.getSource()).setBackground(PlasticLookAndFeel.getMenuItemSelectedBackground());
	}
	
	/**
	 * Restores look-and-feel defaults, not the item's earlier colors.
	 */
	public final void mouseExited(MouseEvent e){
		((HoverMenuItem)e.getSource()).setForeground(PlasticLookAndFeel.getControlTextColor());
		((HoverMenuItem)e.getSource()).setBackground(PlasticLookAndFeel.getMenuItemBackground());
	}
}
