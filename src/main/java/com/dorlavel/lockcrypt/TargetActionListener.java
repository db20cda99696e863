package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.dorlavel.lockcrypt.ui.DropDownButton;

/**
 * action listener for the target drop down
 */
final class TargetActionListener implements ActionListener {
    private DropDownButton target;

    /**
     * Instantiates a new target action listener.
     *
     * @param dialog the dialog
     * @param target the target
     */
    TargetActionListener(FrmAutoType dialog, DropDownButton target) {
        this.target = target;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent evt) {
        // Opening and closing the popup is left to the button itself.
        target.togglePopup();
    }
}
