package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.crypto.spec.IvParameterSpec;

/**
 * Action listener that runs the master password check again
 * with the given initialization vector.
 *
 */
final class CipherRetryListener implements ActionListener {
    /**
     * Both references are fixed at construction, so every click retries with the same frame and
     * the same IV.
     */
    private MainFrame window;
    private IvParameterSpec spec;

    /**
     * Instantiates a new cipher retry listener.
     *
     * @param win MainFrame instance
     * @param spec IvParameterSpec
     */
    CipherRetryListener(MainFrame win, IvParameterSpec spec) {
        this.window = win;
        this.spec = spec;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent evt) {
        // The stored IV is passed on unchanged on each retry.
        window.checkPassword(false, spec);
    }
}
