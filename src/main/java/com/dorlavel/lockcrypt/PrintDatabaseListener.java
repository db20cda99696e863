package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener which runs an action on the main frame.
 */
final class PrintDatabaseListener implements ActionListener
{
	private MainFrame app;
	
    PrintDatabaseListener(MainFrame frame)
    {
        this.app = frame;
    }

    /**
     * Catch action event
     */
    @Override public final void actionPerformed( ActionEvent ae )
    {
        // All printing is done by the main frame; this listener holds no other state.
        app.printDatabase();
    }
}
