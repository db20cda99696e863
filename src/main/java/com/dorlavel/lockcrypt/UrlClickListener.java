/*
 * Mouse listener that opens the text given at construction in the browser on every click; the
 * owner frame is not kept.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class UrlClickListener extends MouseAdapter {
	private String text;
	UrlClickListener(MainFrame owner, String str) {
		text = str;
	}

	public final void mouseClicked(final MouseEvent e) {
		LayoutHelper.browseUrl(text);
	}
}
