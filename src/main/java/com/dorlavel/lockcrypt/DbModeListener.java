package com.dorlavel.lockcrypt;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listener for the database mode selector
 */
final class DbModeListener implements ItemListener {
    private SetupDialog window;

    /**
     * Instantiates a new database mode listener.
     *
     * @param win the parent SetupDialog
     */
    DbModeListener(SetupDialog win) {
        this.window = win;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public final void itemStateChanged(ItemEvent evt) {
        // Called for both deselect and select events; both read the current selection and show the
        // same card.
        CardLayout dbCardLayout = (CardLayout) window.dbCardPanel.getLayout();

        // The text-file entry is matched by its localized bundle string; any item other than it
        // and "MySQL" leaves the current card showing.
        if (window.dbModeCombo.getSelectedItem().equals(window.bundle.getString("TXTFILE"))) {
            dbCardLayout.show(window.dbCardPanel, "text");
        } else if (window.dbModeCombo.getSelectedItem().equals("MySQL")) {
            dbCardLayout.show(window.dbCardPanel, "mysql");
        }
    }
}
