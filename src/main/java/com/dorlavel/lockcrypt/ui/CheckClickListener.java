/*
 * Flips the pressed row's checked flag and repaints.
 */
package com.dorlavel.lockcrypt.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CheckClickListener extends MouseAdapter {

  private CheckList list;
  
  CheckClickListener(CheckList list){
    super();
    this.list = list;
  }

	public final void mousePressed(MouseEvent e){
		int i = list.locationToIndex(e.getPoint());
		// locationToIndex gives the nearest row or -1 when empty; the bounds test skips presses
		// past the last row.
		if(i != -1 && list.getCellBounds(i, i).contains(e.getPoint())){
		  CheckItem item = list.model.getElementAt(i);
			item.checked = !item.checked;
			list.revalidate();
			list.repaint();
		}
	}
}
