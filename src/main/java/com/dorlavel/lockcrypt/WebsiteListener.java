/*
 * Opens a fixed web address through LayoutHelper.browseUrl; the main frame passed to the
 * constructor is not kept.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WebsiteListener implements ActionListener {
	WebsiteListener(final MainFrame mainFrame) { }
	
	public final void actionPerformed(final ActionEvent actionEvent) {
		LayoutHelper.browseUrl("http://www.vendor.example/");
	}
}
