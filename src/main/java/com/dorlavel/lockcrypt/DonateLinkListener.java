package com.dorlavel.lockcrypt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the donation page in the browser when its label in the About box is clicked.
 */
final class DonateLinkListener extends MouseAdapter {
	/**
	 * No reference to the dialog is kept. The click only opens a fixed address.
	 */
	DonateLinkListener(AboutDialog about) { }

	public final void mouseClicked(final MouseEvent e) {
		LayoutHelper.browseUrl("http://www.product.example/donate/");
	}
}
