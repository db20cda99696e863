package com.dorlavel.lockcrypt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the product site in the browser when its label in the About box is clicked.
 */
final class SiteLinkListener extends MouseAdapter {
	/**
	 * The About dialog argument is ignored; this listener keeps no state.
	 */
	SiteLinkListener(AboutDialog about) { }

	public final void mouseClicked(final MouseEvent e) {
		LayoutHelper.browseUrl("http://www.product-site.example/");
	}
}
