package com.dorlavel.lockcrypt;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener for the wizard's "Previous" button: moves back to the
 * previous card.
 */
final class PreviousListener implements ActionListener {
    private SetupDialog wizard;

    PreviousListener(SetupDialog setupDialog) {
        wizard = setupDialog;
    }

    public final void actionPerformed(final ActionEvent e) {
        // Step 1 is the first card. The guard keeps step and the shown card together, since
        // CardLayout.previous would wrap round to the last card.
        if (wizard.step > 1) {
            wizard.step--;
            ((CardLayout) wizard.cardPanel.getLayout()).previous(wizard.cardPanel);
            wizard.updateStep();
        }
    }
}
