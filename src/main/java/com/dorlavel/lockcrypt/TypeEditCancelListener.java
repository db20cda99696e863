/*
 * Cancel listener for the type editor: it disposes the dialog held by TypeEditDialog and, unlike
 * TypeEditOkListener, sets no result.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TypeEditCancelListener implements ActionListener {
	
	private TypeEditDialog dialog;

    TypeEditCancelListener(TypeEditDialog dialog) {
    	
    	this.dialog = dialog;
    	
	}
        
    public final void actionPerformed(ActionEvent event) {
    	
    	dialog.dialog.dispose();
    	
    }
    
}
