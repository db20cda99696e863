/*
 * Disposes the given dialog whenever an action fires, so one instance can serve as the close
 * listener for any button on it.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.dorlavel.lockcrypt.ui.BaseDialog;

/**
 * An ActionListener that disposes a BaseDialog.
 * 
 */
final class DialogCloser implements ActionListener {
    private BaseDialog dialog;

    DialogCloser(BaseDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent evt) {
        dialog.dispose();
    }
}
