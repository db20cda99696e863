package com.dorlavel.lockcrypt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Handles the options chosen from a field's option combo box
 */
final class FieldOptionListener implements ActionListener {

    /** A reference to AccountEditDialog */
    private AccountEditDialog mainWindow;
    
    /**
     * Creates a new listener of this type
     * @param m the owning AccountEditDialog
     */
    FieldOptionListener( AccountEditDialog m )
    {
        mainWindow = m;
    }
    
    public final void actionPerformed( ActionEvent ae )
    {
        JComboBox source = ( ( JComboBox) ae.getSource() );
        String value = ( String ) source.getSelectedItem();
        // Options are matched by their localised text, so every label in the combo has to come
        // from the same bundle. Item 0 holds the field name.
        if ( value.equals( mainWindow.bundle.getString( "RENAMEFIELD" ) ) )
        {
            // Reset the selection and rename the field
            source.setSelectedIndex( 0 );
            AccountEditDialog.editFieldName( mainWindow, (String) source.getItemAt( 0 ), true );
        }
        else if ( value.equals( mainWindow.bundle.getString( "DELFIELD" ) ) )
        {
            // Store the current field values first
            AccountType at = mainWindow.account.getVault();
            // Edits still in the text fields are saved to the editor before the change, otherwise
            // the refresh would discard them. Every field of the account type is expected to be in
            // mainWindow.fieldInputs.
            for ( String name : (java.util.Set<String>) at.fields.keySet() )
            {
                mainWindow.account.putField( name, 
                        ( ( JTextField ) mainWindow.fieldInputs.get( name ) ).getText() );
            }
            mainWindow.account.removeField( (String) source.getItemAt( 0 ) );
            // Refresh display
            mainWindow.refreshFields();
        }
        else if ( value.equals( mainWindow.bundle.getString( "MARKASPASSWORD" ) ) )
        {
            AccountType at = mainWindow.account.getVault();
            for ( String name : (java.util.Set<String>) at.fields.keySet() )
            {
                mainWindow.account.putField( name, ( ( JTextField ) 
                        mainWindow.fieldInputs.get( name ) ).getText() );
            }
            mainWindow.account.hideField( (String) source.getItemAt( 0 ) );
            // Refresh display
            mainWindow.refreshFields();
        }
        else if ( value.equals( mainWindow.bundle.getString( "PHONENUMBER" ) ) )
        {
            AccountType at = mainWindow.account.getVault();
            for ( String name : (java.util.Set<String>) at.fields.keySet() )
            {
                mainWindow.account.putField( name, ( ( JTextField ) 
                        mainWindow.fieldInputs.get( name ) ).getText() );
            }
            mainWindow.account.protectField( (String) source.getItemAt( 0 ) );
            // Refresh display
            mainWindow.refreshFields();
        }
        else if ( value.equals( mainWindow.bundle.getString( "MARKASURL" ) ) )
        {
            AccountType at = mainWindow.account.getVault();
            for ( String name : (java.util.Set<String>) at.fields.keySet() )
            {
                mainWindow.account.putField( name, ( ( JTextField ) 
                        mainWindow.fieldInputs.get( name ) ).getText() );
            }
            mainWindow.account.exposeField( (String) source.getItemAt( 0 ) );
            // Refresh display
            mainWindow.refreshFields();
        }
    }
}
