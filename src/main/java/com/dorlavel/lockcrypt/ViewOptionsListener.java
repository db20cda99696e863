/*
 * Maps the sort menu selections onto single-letter codes in MainFrame and rebuilds the tree. The
 * first selected of name, type, created, modified and icon gives N, T, C, M or I. Ascending gives
 * A, otherwise D.
 */
package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewOptionsListener implements ActionListener {

    private MainFrame mainWindow;

    ViewOptionsListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }
    
    public final void actionPerformed(ActionEvent event) {

        if (mainWindow.sortNameItem.isSelected()) {
        	mainWindow.sortMode = 'N';
        } else {
            if (mainWindow.sortTypeItem.isSelected()) {
            	mainWindow.sortMode = 'T';
            } else {
                if (mainWindow.sortCreatedItem.isSelected()) {
                	mainWindow.sortMode = 'C';
                } else {
                    if (mainWindow.sortModifiedItem.isSelected()) {
                    	mainWindow.sortMode = 'M';
                    } else {
                        // If none of the five items is selected, sortMode keeps its previous
                        // value.
                        if (mainWindow.sortIconItem.isSelected()) {
                        	mainWindow.sortMode = 'I';
                        }
                    }
                }
            }
        }

        if (mainWindow.ascendingItem.isSelected()) {
        	mainWindow.sortOrder = 'A';
        } else {
        	mainWindow.sortOrder = 'D';
        }
        
        // Runs after both codes are set, so the rebuild sees them together.
        mainWindow.refreshTree();

    }
    
}
