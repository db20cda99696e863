package com.dorlavel.lockcrypt;

import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Clicking the version label of the About box swaps its icon for a portrait.
 */
final class IconClickListener extends MouseAdapter {
	private AboutDialog dialog;
	private JLabel label;
	IconClickListener(AboutDialog about, JLabel versionLabel) {
		dialog = about;
		label = versionLabel;
	}

	/**
	 * Each click loads the same image again; nothing in this listener swaps the original icon
	 * back.
	 */
	public final void mouseClicked(final MouseEvent e) {
		URL portrait = getClass().getResource("images/portrait.png");
		label.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(portrait)));
		// Repacks so the dialog resizes to fit the new icon.
		dialog.pack();
	}
}
