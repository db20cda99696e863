/*
 * Sets the frame's view mode from whichever view item is selected and redraws the selected group.
 * Items are checked in the order large icons, small icons, list, tiles; with none selected, the
 * mode stays as it was.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewModeListener implements ActionListener {
	private MainFrame frame;

	ViewModeListener(MainFrame mainframe) {
		frame = mainframe;
	}

	public final void actionPerformed(final ActionEvent e) {
		if (frame.largeIconsItem.isSelected()) {
			frame.viewMode = 'L';
		} else if (frame.smallIconsItem.isSelected()) {
			frame.viewMode = 'S';
		} else if (frame.listViewItem.isSelected()) {
			frame.viewMode = 'I';
		} else if (frame.tilesViewItem.isSelected()) {
			frame.viewMode = 'T';
		}
		frame.showSelectedGroup();
	}
}
