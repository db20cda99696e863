package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * action listener for the wait tag insertion button
 */
final class WaitTagInserter implements ActionListener {
    private FrmAutoType editor;

    /**
     * Instantiates a new wait tag inserter.
     *
     * @param dialog the dialog
     */
    WaitTagInserter(FrmAutoType dialog) {
        this.editor = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        // get the user to choose the interval to wait
        FrmPromptDelay delayPrompt = new FrmPromptDelay(editor.owner);
        // Cancelling leaves the text untouched. Example: a delay of 500 inserts "{Wait:500}" at
        // the caret without replacing any selection.
        if (delayPrompt.getResult() == JOptionPane.OK_OPTION) {
            // insert wait tag
            editor.txtConfig.insert("{Wait:" + delayPrompt.getDelay() + "}", editor.txtConfig.getCaretPosition());
        }
    }
}
