/*
 * Asks the password generator dialog to update its entropy each time an item this listener is
 * registered on changes state.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CharsetItemListener implements ItemListener {
	
	private PasswordGeneratorDialog owner;

    CharsetItemListener(PasswordGeneratorDialog owner) {
    	
    	this.owner = owner;
    	
    }
    
	public final void itemStateChanged(ItemEvent event) {
		
		owner.updateEntropy();
		
	}
	
}
