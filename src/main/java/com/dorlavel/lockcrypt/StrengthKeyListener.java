package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.GradientPanel;

import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Recomputes strength and entropy from the text of the source field after each key release.
 */
final class StrengthKeyListener implements KeyListener {

    /** Displays the strength percentage */
    private JLabel strengthLabel;
    /** Displays a visual representation of strength */
    private GradientPanel strengthBar;
    /** Displays the amount of entropy in bits */
    private JLabel bitsLabel;
    /** Holds the language resources */
    private AccountEditDialog owner;
    
    /**
     * Creates a new listener of this type
     * @param mainWindow holds the language resources
     * @param percentLabel displays the strength percentage
     * @param bar displays a graphical strength representation
     * @param entropyLabel displays the amount of entropy in bits
     */
    StrengthKeyListener( AccountEditDialog mainWindow, final JLabel percentLabel, final GradientPanel bar, 
            final JLabel entropyLabel )
    {
        owner = mainWindow;
        strengthLabel = percentLabel;
        strengthBar = bar;
        bitsLabel = entropyLabel;
    }
    
    /**
     * Fired when a key is typed - ignored
     * @param e KeyEvent
     */
    @Override public final void keyTyped( final java.awt.event.KeyEvent e ) {}
    
    /**
     * Fired when a key is pressed - ignored
     * @param e KeyEvent
     */
    @Override public final void keyPressed( final java.awt.event.KeyEvent e ) {}
    
    /**
     * Fired when a key is released - updates the strength indicator
     * @param e KeyEvent
     */
    @Override public final void keyReleased( final java.awt.event.KeyEvent e ) 
    {
        // The event source has to be a JTextField, otherwise this cast throws a
        // ClassCastException.
        String passString = ( ( JTextField )e.getSource() ).getText();
        int strength = PWStrengthChecker.checkStrength( passString );
        // The label shows the percentage followed by the localised rating text, for example "72% -
        // " and then that rating.
        strengthLabel.setText( strength + "% - " + PWStrengthChecker.getStrengthDescription( strength, owner.bundle ) );
        PWStrengthChecker.setPanelGradient( strengthBar, strength );
        bitsLabel.setText( PWStrengthChecker.calculateBitStrength( passString ) + " bits" );
    }
}
