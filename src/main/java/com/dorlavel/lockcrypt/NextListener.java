/*
 * Advances the setup wizard one card per click after checking the current step. The step number,
 * from 1 to 4, is held in the wizard. Step 1 loads the chosen language, step 2 needs matching
 * passwords and asks before accepting an empty one, step 3 needs a file path in text-file mode,
 * and step 4 accepts the setup. A failed check leaves both the step and the card unchanged.
 */
package com.dorlavel.lockcrypt;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * ActionListener for the wizard's "Next" button: checks the current step and
 * moves on to the next card.
 * 
 */
final class NextListener implements ActionListener {
    private SetupDialog wizard;

    NextListener(SetupDialog setupDialog) {
        wizard = setupDialog;
    }

    public final void actionPerformed(final ActionEvent e) {
        boolean error = false;
        switch (wizard.step) {
            case 1:
                final String languageCode = (String) (wizard.languageTable.getValueAt(wizard.languageTable.getSelectedRow(), wizard.languageTable.getSelectedColumn()));
                wizard.bundle = LayoutHelper.loadBundle(languageCode);
                // The bundle is replaced before the texts are redrawn, so the later cards and
                // messages use the chosen language.
                wizard.updateTexts();
                break;
            case 2:
                final String pass1 = new String(wizard.passwordField.getPassword());
                final String pass2 = new String(wizard.confirmPasswordField.getPassword());
                if (pass1.equals(pass2)) {
                    // Only an explicit No keeps the wizard on this step; Yes or closing the prompt
                    // lets it continue.
                    if (pass1.isEmpty())
                        if (JOptionPane.showConfirmDialog(wizard.dialog, wizard.bundle.getString("ERR_PASSBLANK_DESC"), wizard.bundle.getString("ERR_PASSBLANK"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                            error = true;
                } else {
                    JOptionPane.showMessageDialog(wizard.dialog, wizard.bundle.getString("ERR_PASSNOMATCH_DESC"), wizard.bundle.getString("ERR_PASSNOMATCH"),
                            JOptionPane.ERROR_MESSAGE);
                    error = true;
                }
                break;
            case 3:
                // Compares against the localized label, so it relies on the bundle loaded in step
                // 1.
                if (wizard.dbModeCombo.getSelectedItem().toString().equals(wizard.bundle.getString("TXTFILE"))) {
                    if (wizard.dbFileField.getText().isEmpty()) {
                        JOptionPane.showMessageDialog(wizard.dialog, wizard.bundle.getString("ERR_DBLOCBLANK"), wizard.bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                        error = true;
                    }
                }
                break;
            case 4:
                wizard.result = JOptionPane.OK_OPTION;
                // The dialog is hidden, not disposed, with result set to OK.
                wizard.dialog.setVisible(false);
                break;
        }
        // Step 4 is excluded, so the counter never goes past 4.
        if (!error && wizard.step != 4) {
            wizard.step++;
            ((CardLayout) wizard.cardPanel.getLayout()).next(wizard.cardPanel);
            wizard.updateStep();
        }
    }
}
