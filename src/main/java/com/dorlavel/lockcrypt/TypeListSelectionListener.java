/*
 * Keeps the options dialog's edit and remove type buttons, and its selected type, in step with the
 * type list's selection.
 */
package com.dorlavel.lockcrypt;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class TypeListSelectionListener implements ListSelectionListener {
	private FrmOptions dialog;

	TypeListSelectionListener(FrmOptions context) {
		dialog = context;
	}

	public final void valueChanged(ListSelectionEvent e) {
		// Acts only on the final event of a selection change, so dragging across several rows is
		// handled once.
		if (!e.getValueIsAdjusting()) {
			// The buttons follow whether the list has any entries, not whether one is selected.
			if (dialog.typeListModel.size() > 0) {
				dialog.btnEditType.setEnabled(true);
				dialog.btnRemoveType.setEnabled(true);
				int j = e.getFirstIndex();
				int k = e.getLastIndex();
				// Scans the changed range. For any selected index it looks up the list's selected
				// value by name in newTypes, so the result is the same whichever index matches.
				for (int i = j; i <= k; i++) {
					if (((ListSelectionModel) e.getSource()).isSelectedIndex(i)) {
						dialog.selectedType = dialog.newTypes.get(LayoutHelper.indexOfNamedItem((String) dialog.typeList.getSelectedValue(), dialog.newTypes, "types"));
					}
				}
			} else {
				dialog.btnEditType.setEnabled(false);
				dialog.btnRemoveType.setEnabled(false);
			}
		}
	}
}
