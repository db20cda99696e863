package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.GradientPanel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Fills the named field of the main window with a generated password and brings its strength
 * indicators up to date.
 */
final class PasswordGenListener implements ActionListener {

    /** Name of the field to update */
    private String fieldName;
    /** Holds the window, the language resources and the fields */
    private AccountEditDialog owner;
    /** Displays the strength percentage */
    private JLabel strengthLabel;
    /** Displays a visual representation of strength */
    private GradientPanel strengthBar;
    /** Displays the amount of entropy in bits */
    private JLabel bitsLabel;
    
    /**
     * Instantiate this listener with the menu item's owner
     * @param mainWindow holds the window, the language resources and the fields
     * @param field holds the name of the current field
     * @param percentLabel displays the strength percentage
     * @param bar displays a graphical strength representation
     * @param entropyLabel displays the amount of entropy in bits
     */
    PasswordGenListener( AccountEditDialog mainWindow, final String field, final JLabel percentLabel,
            final GradientPanel bar, final JLabel entropyLabel )
    {
        owner = mainWindow;
        fieldName = field;
        strengthLabel = percentLabel;
        strengthBar = bar;
        bitsLabel = entropyLabel;
    }
    
    /**
     * Opens the password generator dialog and updates the corresponding field
     * @param e Event object
     */
    public final void actionPerformed( final ActionEvent e )
    {
        // The generator dialog is expected to be modal, so getPassword() is read only after the
        // user has closed it.
        PasswordGeneratorDialog generator = new PasswordGeneratorDialog( owner.dialog, owner.bundle );
        Point p = owner.dialog.getLocation();
        // This centres the dialog over the window. For example, a window at x=100 that is 800
        // wide, with a 400-wide dialog, puts the dialog at x=300.
        generator.setLocation( p.x + ( owner.dialog.getWidth() - generator.getWidth() ) / 2, 
                p.y + ( owner.dialog.getHeight() - generator.getHeight() ) / 2 );
        generator.setVisible( true );
        final String nPass = generator.getPassword();
        // An empty result means nothing was generated, so the field and the indicators stay as
        // they are.
        if ( nPass.length() > 0 )
        {
            // Update the field
            JTextField passwordField = ( JTextField) owner.fieldInputs.get( fieldName );
            passwordField.setText( nPass );
            
            // Also update the strength indicators!
            int strength = PWStrengthChecker.checkStrength( nPass );
            strengthLabel.setText( strength + "% - " +
                    PWStrengthChecker.getStrengthDescription( strength, owner.bundle ) );
            PWStrengthChecker.setPanelGradient( strengthBar, strength );
            bitsLabel.setText( PWStrengthChecker.calculateBitStrength( nPass ) + " bits" );
        }
    }
}
