package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener which passes the action command on to the layout helper.
 */
final class OpenUrlListener implements ActionListener
{
    /**
     * The frame argument is ignored; only the static layout helper is used.
     */
    OpenUrlListener(MainFrame frame)
    {
        // do nothing
    }

    /**
     * Catch action event
     */
    @Override public final void actionPerformed( ActionEvent ae )
    {
        // The action command string alone selects what the layout helper does, so the button
        // commands must match it.
        LayoutHelper.browseUrl(ae.getActionCommand());
    }
}
