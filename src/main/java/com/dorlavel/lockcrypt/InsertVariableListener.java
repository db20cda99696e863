/*
 * Inserts the event's action command wrapped in dollar signs at the caret of the auto-type config
 * text; a command of USER becomes $USER$.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InsertVariableListener implements ActionListener {

    private FrmAutoType dialog;

    InsertVariableListener(FrmAutoType dialog) {
    	
        this.dialog = dialog;
        
    }
    
    public final void actionPerformed(ActionEvent event) {

        String buttonText = event.getActionCommand();

        dialog.txtConfig.insert("$" + buttonText + "$", dialog.txtConfig
                .getCaretPosition());
        
    }
    
}
