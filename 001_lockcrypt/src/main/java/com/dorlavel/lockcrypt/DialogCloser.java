package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An ActionListener that disposes a ClosableDialog.
 * 
 */
final class DialogCloser implements ActionListener {
    private ClosableDialog dialog;

    DialogCloser(ClosableDialog g) {
        dialog = g;
    }

    public final void actionPerformed(ActionEvent evt) {
        dialog.dispose();
    }
}
