package com.dorlavel.lockcrypt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the vendor's site in the browser when its label in the About box is clicked.
 */
final class VendorLinkListener extends MouseAdapter {
	/**
	 * The dialog is not kept, and the target address is fixed.
	 */
	VendorLinkListener(AboutDialog about) { }

	public final void mouseClicked(final MouseEvent e) {
		LayoutHelper.browseUrl("http://www.vendor.example/");
	}
}
