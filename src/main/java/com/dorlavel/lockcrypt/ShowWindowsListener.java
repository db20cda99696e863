package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;

final class ShowWindowsListener implements ActionListener {

    private MainFrame mainWindow;

    ShowWindowsListener(MainFrame mainWindow) {
    	
        this.mainWindow = mainWindow;
        
    }
    
    /**
     * Does nothing without an auto-typer. Otherwise it lists the helper's open windows in a modal
     * combo box. setVisible blocks until that dialog is closed, and closing disposes it.
     */
    public final void actionPerformed(ActionEvent event) {
    	
    	if(mainWindow.autoTyper!=null){
    		
    		final String[] windows = mainWindow.autoTyper.findWindows();
    		
    		final JDialog window = new JDialog(mainWindow.rootFrame, "Windows", true);

	        window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	        window.add(new JComboBox(windows));
	        
	        window.pack();
	        
	        
	        window.setLocationRelativeTo(mainWindow.rootFrame);
	        
	
	        
	        window.setVisible(true);
    	
		}
		
    	
    }
    
}
