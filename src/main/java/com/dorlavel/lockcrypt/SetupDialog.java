/*
 * Builds the first-run setup wizard: a stage heading above a card panel of four pages (p0 language
 * grid, p1 password fields, p2 storage mode with a nested "text"/"mysql" card panel, p3 dummy-data
 * option) and Previous/Next buttons below. The integer step records which page the wizard is on,
 * and updateStep retitles the heading and sets the buttons for it; the button, browse and mode
 * listeners each receive this dialog and work on its package-visible fields. Every translated
 * label is read from bundle, and updateTexts rereads them all, so replacing bundle and then
 * calling updateTexts or updateStep relabels the dialog. After the dialog closes, getValues reads
 * the user's choices back from the controls.
 */
package com.dorlavel.lockcrypt;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import com.dorlavel.lockcrypt.ui.BaseDialog;
import com.dorlavel.lockcrypt.ui.ListTableModel;

/**
 * The setup dialog is shown the first time LockCrypt runs, it allows the user
 * to set a password and view some useful instructions.
 */
public final class SetupDialog extends BaseDialog {

    /** Main content pane */
    private JPanel contentPane;
    /** Card layout holding the setup pages */
    JPanel cardPanel;
    /** Card layout for database settings */
    JPanel dbCardPanel;
    /** Page with the welcome text and password fields */
    private JPanel welcomePage;
    /** Layout for database settings */
    private JPanel dbModePage;
    /** Layout for generating dummy data option */
    private JPanel dummyDataPage;
    /** Instruction text changes throughout the process */
    private JLabel stageLabel;
    /** Label for first password field */
    private JLabel passwordLabel;
    /** Label for confirmation password field */
    private JLabel confirmPasswordLabel;
    /** Label for database mode selection */
    private JLabel dbModeLabel;
    /** Label for mysql host name */
    private JLabel dbHostLabel;
    /** Label for mysql user name */
    private JLabel dbUserLabel;
    /** Label for mysql password */
    private JLabel dbPassLabel;
    /** Label for mysql database */
    private JLabel dbDatabaseLabel;
    /** Label for database filename */
    private JLabel dbFileLabel;
    /** Previous setup card */
    private JButton previousButton;
    /** Next setup card */
    private JButton nextButton;
    /** Browses for a database file */
    private JButton browseButton;
    /** Stores the path to the database file */
    JTextField dbFileField;
    /** Stores the mysql host name */
    private JTextField dbHostField;
    /** Stores the mysql user name */
    private JTextField dbUserField;
    /** Stores the mysql database name */
    private JTextField dbDatabaseField;
    /** User enters the password here */
    JPasswordField passwordField;
    /** User confirms the password here */
    JPasswordField confirmPasswordField;
    /** Stores the mysql database password */
    private JPasswordField dbPassField;
    /** Set this to auto-generate dummy accounts */
    private JCheckBox dummyDataCheckBox;
    /** Chooses the storage mode */
    JComboBox dbModeCombo;
    /** Language table */
    JTable languageTable;
    /** Welcome text area */
    private JTextPane welcomeText;
    /** Database page description */
    private JTextPane dbModeDescText;
    /** Dummy data page description */
    private JTextPane dummyDataDescText;
    /** Holds translatable String resources */
    ResourceBundle bundle;
    /** Currently selected card */
    int step;
    /** Optimal width of the setup dialog */
    private static int DIALOG_WIDTH = 530;
    /** Optimal height of the setup dialog */
    private static int DIALOG_HEIGHT = 540;

    /**
     * Creates a new SetupDialog Stores it for retrieval with getValues() after
     * the user has confirmed their choices
     * @param parent The MainFrame that controls this dialog
     */
    public SetupDialog( final MainFrame parent )
    {
        // The title string "Setup" is fixed and is not taken from the bundle, so it stays the same
        // when the language changes.
        super( parent, "Setup", true );
        
        // The bundle always starts as en_GB whatever the system locale is, so every text built in
        // this constructor is British English until bundle is replaced and the texts are
        // refreshed.
        bundle = LayoutHelper.loadBundle( "en_GB" );
        // The minimum height is 30 pixels below the preferred one, 540 - 30 = 510, so the window
        // can shrink a little vertically but not in width.
        this.setMinimumSize( new Dimension( DIALOG_WIDTH, DIALOG_HEIGHT - 30 ) );
        this.setPreferredSize( new Dimension( DIALOG_WIDTH, DIALOG_HEIGHT ) );
        contentPane = new JPanel();
        contentPane.setLayout( new BorderLayout() );
        
        // Bind the ESCAPE key
        KeyStroke ks = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, false );
        // The binding uses WHEN_IN_FOCUSED_WINDOW, so Escape reaches the action whichever child
        // component has focus.
        ExitOnEscapeAction ea = new ExitOnEscapeAction( this );
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( ks, "ESCAPE" );
        getRootPane().getActionMap().put( "ESCAPE", ea );

        this.setContentPane( contentPane );
        // The heading starts with the stage-one instruction; updateStep leaves it alone at step 1,
        // so this text is what the language page shows.
        stageLabel = new JLabel( "<html><h1>" + bundle.getString( "INST_STAGE1" ) + "</h1></html>" );
        stageLabel.setBorder( Constants.EMPTYBORDER );
        stageLabel.setMaximumSize( new Dimension( 500, 80 ) );
        stageLabel.setBackground(
                Color.getHSBColor( 0.58f, 0.1f, 0.95f ) );
        
        contentPane.add( stageLabel, BorderLayout.PAGE_START );
        cardPanel = new JPanel( new CardLayout() );
        cardPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        cardPanel.setMaximumSize( new Dimension( cardPanel.getWidth(), cardPanel.getHeight() ) );
        contentPane.add( cardPanel, BorderLayout.CENTER );
        
        JPanel lPage = new JPanel();
        lPage.setLayout( new BoxLayout( lPage, BoxLayout.PAGE_AXIS ) );
        // The language page is the first card added, and CardLayout shows its first card at the
        // start, which matches the initial step of 1.
        cardPanel.add( lPage, "p0" );
        
        // Select a language
        JTextPane selectLabel = new JTextPane();
        selectLabel.setText( "Select your language to continue" );
        selectLabel.setBackground( null );
        selectLabel.setEditable( false );
        selectLabel.setBorder( null );
        // The height cap grows with the list, 12 pixels per language, so with 10 languages the
        // label may be up to 120 pixels high.
        selectLabel.setMaximumSize( new Dimension( 390, 12 * Constants.LANGUAGES.size() ) );
        lPage.add( selectLabel );
        lPage.add( Box.createVerticalStrut( 10 ) );
        
        // The renderer loop further down sets up columns 0 to 3, so it relies on this model having
        // the 4 columns asked for here.
        ListTableModel lModel = new ListTableModel( 4 );
        for ( Object language : Constants.LANGUAGES.keySet() )
        {
            // Each key of Constants.LANGUAGES becomes one cell value, and that value is what
            // getValues later returns as the locale string.
            lModel.addValue( language );
        }
        lModel.rebuildGrid();
        languageTable = new JTable( lModel );
        languageTable.setTableHeader( null );
        languageTable.setShowGrid( false );
        languageTable.setRowHeight( 70 );
        languageTable.setFont( LayoutHelper.createFont( "zh", true ) );
        languageTable.setSelectionMode( 
                ListSelectionModel.SINGLE_SELECTION );
        languageTable.setCellSelectionEnabled( true );
        languageTable.setBackground( null );
        
        // Automatically select the language
        Locale locale = Locale.getDefault();
        // Exact match OR last step back to Britspeak
        int[] select = null;
        // Fallback language
        int[] next = null;
        // For a French Canadian system locale, comp is "fr_CA" and lang is "fr"; comp is tried as
        // an exact key first, then lang as a prefix.
        String comp = locale.getLanguage() + "_"
                 + locale.getCountry();
        String lang = locale.getLanguage();
        if ( Constants.LANGUAGES.containsKey( comp ) )
        {
            // An exact match is looked up by value in the model to get its row and column.
            select = lModel.findCell( comp );
        }
        else
        {
            // Cells are scanned row by row, left to right; empty grid cells (null) are skipped.
            // For locale fr_CA with no "fr_CA" key but an "fr_FR" cell, the first "fr..." cell
            // reached is selected. substring(0, 2) needs every language key to have at least two
            // characters.
            int rows = lModel.getRowCount();
            int cols = lModel.getColumnCount();
            search:
            for ( int r = 0; r < rows; r++ )
            {
                for ( int c = 0; c < cols; c++ )
                {
                    Object value = lModel.getValueAt( r, c );
                    if ( value != null )
                    {
                        String lName = value.toString();
                        if ( lName.substring( 0, 2 ).equals( lang ) )
                        {
                            select = new int[]{r, c};
                            // This break leaves both loops, so the first matching cell is kept.
                            break search;
                        }
                        else if ( lName.equals( "en_GB" ) )
                        {
                            // The en_GB cell is remembered as the fallback while the scan goes on,
                            // in case no cell starts with the locale's language.
                            next = new int[]{r, c};
                        }
                    }
                }
            }
            // When nothing matched, the en_GB position is used; if the list had no en_GB cell
            // either, select would still be null and the select[0] access below would throw
            // NullPointerException.
            if ( select == null )
            {
                select = next;
            }
        }
        
        // Passing false for both toggle and extend replaces any selection with this single cell,
        // so getValues always has a selected row and column from the start.
        languageTable.changeSelection( select[0], select[1], false, false );
        // A single renderer is shared by all four columns, and it is given this dialog.
        LanguageRenderer lRend = new LanguageRenderer( this );
        for ( int c = 0; c < 4; c++ )
        {
            TableColumn tc = languageTable.getColumnModel().getColumn( c );
            tc.setCellRenderer( lRend );
            tc.setPreferredWidth( 52 );
        }
        lPage.add( languageTable );
        lPage.add( Box.createVerticalGlue() );
        
        // Welcome plus password fields
        welcomePage = new JPanel();
        // The password page is card "p1"; step 2 is the step whose updateStep branch puts focus in
        // its password field.
        cardPanel.add( welcomePage, "p1" );
        welcomePage.setLayout( new GridBagLayout() );
        // One constraints object is reused for every component on this page, so each add is
        // preceded by a setConstraints call that resets its placement.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets( 2, 2, 2, 2 );
        
        welcomeText = new JTextPane();
        welcomeText.setText( bundle.getString( "WELCOMETEXT" ) );
        welcomeText.setBackground( null );
        welcomeText.setEditable( false );
        welcomeText.setBorder( null );
        LayoutHelper.setConstraints( c, 0, 0, 2, 1, GridBagConstraints.HORIZONTAL, 
                GridBagConstraints.FIRST_LINE_START, 1.0 );
        welcomePage.add( welcomeText, c );
        LayoutHelper.setConstraints( c, 1, 0, 2, 1, GridBagConstraints.BOTH,
                GridBagConstraints.CENTER, 1.0 );
        welcomePage.add( Box.createVerticalStrut( 6 ), c );
        
        passwordLabel = new JLabel( bundle.getString( "PASSWORD" ) );
        LayoutHelper.setConstraints( c, 2, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.FIRST_LINE_START, 0.2 );
        welcomePage.add( passwordLabel, c );
        
        passwordField = new JPasswordField( 20 );
        passwordLabel.setLabelFor( passwordField );
        passwordLabel.setDisplayedMnemonic( 'a' );
        LayoutHelper.setConstraints( c, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL, 
                GridBagConstraints.PAGE_START, 1.0 );
        welcomePage.add( passwordField, c );
        
        confirmPasswordLabel = new JLabel( bundle.getString( "CONFIRMPASSWORD" ) );
        LayoutHelper.setConstraints( c, 3, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.FIRST_LINE_START, 0.2 );
        welcomePage.add( confirmPasswordLabel, c );
        
        confirmPasswordField = new JPasswordField( 20 );
        confirmPasswordLabel.setLabelFor( confirmPasswordField );
        confirmPasswordLabel.setDisplayedMnemonic( 's' );
        LayoutHelper.setConstraints( c, 3, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.PAGE_START, 1.0 );
        welcomePage.add( confirmPasswordField, c );
        // The glue row below the fields is given the larger vertical weight, so when GridBagLayout
        // has spare height it goes mostly below the fields and they stay at the top.
        c.weighty = 2.0;
        LayoutHelper.setConstraints( c, 4, 0, 2, 1, GridBagConstraints.BOTH, 
                GridBagConstraints.CENTER, 1.0 );
        welcomePage.add( Box.createVerticalGlue(), c );
        
        dbModePage = new JPanel();
        cardPanel.add( dbModePage, "p2" );
        c.weighty = 1.0;
        LayoutHelper.setConstraints( c, 0, 0, 2, 1, GridBagConstraints.BOTH, 
                GridBagConstraints.CENTER, 1.0 );
        welcomePage.add( Box.createVerticalGlue(), c );
        // The storage page has its own constraints object, cc, so settings made on c for the
        // welcome page do not leak into it.
        dbModePage.setLayout( new GridBagLayout() );
        GridBagConstraints cc = new GridBagConstraints();
        cc.insets = new Insets( 2, 2, 2, 2 );
        
        // Choose a storage mode
        dbModeDescText = new JTextPane();
        dbModeDescText.setText( bundle.getString( "DBMODE_DESC" ) );
        dbModeDescText.setBackground( null );
        dbModeDescText.setEditable( false );
        dbModeDescText.setBorder( null );
        LayoutHelper.setConstraints( cc, 0, 0, 2, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.PAGE_START, 1.0 );
        dbModePage.add( dbModeDescText, cc );
        LayoutHelper.setConstraints( cc, 1, 0, 2, 1, GridBagConstraints.BOTH,
                GridBagConstraints.CENTER, 1.0 );
        dbModePage.add( Box.createVerticalStrut( 6 ), cc );
        
        dbModeLabel = new JLabel( bundle.getString( "DBMODE" ) );
        LayoutHelper.setConstraints( cc, 2, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.FIRST_LINE_START, 0.2 );
        dbModePage.add( dbModeLabel, cc );
        
        String[] modes =
                {bundle.getString( "TXTFILE" ),
                 "MySQL"};
        // Index 0 is the translated text-file entry and index 1 the literal "MySQL". getValues
        // returns the selected item's text, so the MySQL value is the same in every language but
        // the file value is whatever string was loaded here. updateTexts does not relabel these
        // items.
        dbModeCombo = new JComboBox<String>( modes );
        dbModeLabel.setLabelFor( dbModeCombo );
        dbModeLabel.setDisplayedMnemonic( 'M' );
        // Changes to the selected mode go to a listener that is given this dialog.
        dbModeCombo.addItemListener( new DbModeListener( this ) );
        LayoutHelper.setConstraints( cc, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.PAGE_START, 1.0 );
        dbModePage.add( dbModeCombo, cc );
        
        // The nested card panel holds "text" and "mysql" cards; "text" is added first and so is
        // shown at the start, matching the combo's default selection at index 0.
        dbCardPanel = new JPanel( new CardLayout() );
        LayoutHelper.setConstraints( cc, 3, 0, 3, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.FIRST_LINE_START, 1.0 );
        // Insets are zeroed after setConstraints so the nested panel fits flush in its row; cc
        // keeps these zero insets for the later glue row as well.
        cc.insets = new Insets( 0, 0, 0, 0 );
        dbModePage.add( dbCardPanel, cc );
        
        // Full path to local database file
        JPanel fPath = new JPanel();
        dbCardPanel.add( fPath, "text" );
        fPath.setLayout( new GridBagLayout() );
        GridBagConstraints c1 = new GridBagConstraints();
        c1.insets = new Insets( 1, 1, 1, 1 );
        c1.weighty = 1.0;
        dbCardPanel.setAlignmentY( 0 );
        
        dbFileLabel = new JLabel( bundle.getString( "DBFILE" ) );
        LayoutHelper.setConstraints( c1, 0, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.FIRST_LINE_START, 0.4 );
        fPath.add( dbFileLabel, c1 );
        
        dbFileField = new JTextField( 12 );
        dbFileLabel.setLabelFor( dbFileField );
        dbFileLabel.setDisplayedMnemonic( 'F' );
        // If APPDATA is unset, the default path lies under the user's home folder instead.
        String loc = System.getenv( "APPDATA" );
        if ( loc == null ) loc = System.getProperty( "user.home" );
        // With APPDATA unset and user.home "/home/u" on a system whose separator is "/", the
        // default becomes "/home/u/LockCrypt/LockCrypt.lce".
        loc += File.separator + "LockCrypt" + File.separator + "LockCrypt.lce";
        dbFileField.setText( loc );
        LayoutHelper.setConstraints( c1, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.PAGE_START, 1.0 );
        fPath.add( dbFileField, c1 );
        
        browseButton = new JButton( bundle.getString( "BROWSE" ) );
        browseButton.setMnemonic( 'B' );
        LayoutHelper.setConstraints( c1, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.FIRST_LINE_END, 0.2 );
        fPath.add( browseButton, c1 );
        // The browse listener is given this dialog; dbFileField is package-visible, so code
        // outside this class in the package can write a chosen path into it.
        browseButton.addActionListener( new BrowseListener( this ) );
        
        // MySQL database authentication details
        JPanel sqlData = new JPanel();
        dbCardPanel.add( sqlData, "mysql" );
        sqlData.setLayout( new GridBagLayout() );
        GridBagConstraints c3 = new GridBagConstraints();
        c3.insets = new Insets( 1, 1, 1, 1 );
        c3.weighty = 1.0;
        
        dbHostLabel = new JLabel( bundle.getString( "DBHOST" ) );
        LayoutHelper.setConstraints( c3, 0, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.FIRST_LINE_START, 0.2 );
        sqlData.add( dbHostLabel, c3 );
        
        dbHostField = new JTextField( 12 );
        dbHostLabel.setLabelFor( dbHostField );
        dbHostLabel.setDisplayedMnemonic( 'H' );
        LayoutHelper.setConstraints( c3, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.PAGE_START, 1.0 );
        sqlData.add( dbHostField, c3 );
        
        dbUserLabel = new JLabel( bundle.getString( "DBUSER" ) );
        LayoutHelper.setConstraints( c3, 1, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.FIRST_LINE_START, 0.2 );
        sqlData.add( dbUserLabel, c3 );
        
        dbUserField = new JTextField( 12 );
        dbUserLabel.setLabelFor( dbUserField );
        dbUserLabel.setDisplayedMnemonic( 'U' );
        LayoutHelper.setConstraints( c3, 1, 1, 
                1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.PAGE_START, 1.0 );
        sqlData.add( dbUserField, c3 );
        
        dbPassLabel = new JLabel( bundle.getString( "DBPASS" ) );
        LayoutHelper.setConstraints( c3, 2, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.FIRST_LINE_START, 0.2 );
        sqlData.add( dbPassLabel, c3 );
        
        dbPassField = new JPasswordField( 12 );
        dbPassLabel.setLabelFor( dbPassField );
        dbPassLabel.setDisplayedMnemonic( 'a' );
        LayoutHelper.setConstraints( c3, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.PAGE_START, 1.0 );
        sqlData.add( dbPassField, c3 );
        
        dbDatabaseLabel = new JLabel( bundle.getString( "DBDATABASE" ) );
        LayoutHelper.setConstraints( c3, 3, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.FIRST_LINE_START, 0.2 );
        sqlData.add( dbDatabaseLabel, c3 );
        
        dbDatabaseField = new JTextField( 12 );
        dbDatabaseLabel.setLabelFor( dbDatabaseField );
        dbDatabaseLabel.setDisplayedMnemonic( 'D' );
        LayoutHelper.setConstraints( c3, 3, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.PAGE_START, 1.0 );
        sqlData.add( dbDatabaseField, c3 );
        
        c.weighty = 2.0;
        LayoutHelper.setConstraints( cc, 4, 0, 2, 1, GridBagConstraints.BOTH, 
                GridBagConstraints.CENTER, 1.0 );
        dbModePage.add( Box.createVerticalGlue(), cc );
        
        // Generate 'dummy' data checkbox
        dummyDataPage = new JPanel();
        cardPanel.add( dummyDataPage, "p3" );
        dummyDataPage.setLayout( new BoxLayout( dummyDataPage, BoxLayout.PAGE_AXIS ) );
        
        dummyDataDescText = new JTextPane();
        dummyDataDescText.setText( bundle.getString( "DUMMYDATA_DESC" ) );
        dummyDataDescText.setBackground( null );
        dummyDataDescText.setEditable( false );
        dummyDataDescText.setBorder( null );
        dummyDataPage.add( dummyDataDescText );
        
        dummyDataCheckBox = new JCheckBox( "<HTML>" + bundle.getString( "DUMMYDATA" ) + "</HTML>" );
        dummyDataCheckBox.setMnemonic( 'o' );
        // The box starts ticked, so getValues reports "1" at index 7 unless the user clears it.
        dummyDataCheckBox.setSelected( true );
        dummyDataPage.add( dummyDataCheckBox );
        dummyDataPage.add( Box.createVerticalStrut( 90 ) );
        
        JPanel buttons = new JPanel();
        buttons.setBorder( Constants.EMPTYBORDER );
        buttons.setLayout( new BoxLayout( buttons, BoxLayout.LINE_AXIS ) );
        buttons.add( Box.createHorizontalGlue() );
        
        // Previous setup card
        previousButton = new JButton( bundle.getString( "PREVIOUS" ) );
        previousButton.setMnemonic( 'P' );
        previousButton.addActionListener( new PreviousListener( this ) );
        buttons.add( previousButton );
        buttons.add( Box.createHorizontalStrut( 10 ) );
        
        // Next setup card
        nextButton = new JButton( bundle.getString( "NEXT" ) );
        nextButton.setMnemonic( 'N' );
        // The Next listener receives this dialog, so it can change step and call updateStep; the
        // Previous listener above is set up the same way.
        nextButton.addActionListener( new NextListener( this ) );
        buttons.add( nextButton );
        // Both buttons get the same minimum, preferred and maximum sizes, so they keep equal
        // widths when the Previous/Next text changes to Finish or to another language.
        previousButton.setMinimumSize( Constants.MINSIZE );
        previousButton.setPreferredSize( Constants.PREFSIZE );
        previousButton.setMaximumSize( Constants.MAXSIZE );
        nextButton.setMinimumSize( Constants.MINSIZE );
        nextButton.setPreferredSize( Constants.PREFSIZE );
        nextButton.setMaximumSize( Constants.MAXSIZE );
        contentPane.add( buttons, BorderLayout.SOUTH );
        
        // Default step
        step = 1;
        updateStep();
        // With Next as the default button, pressing Enter anywhere in the dialog moves forward in
        // the same way as clicking Next.
        this.getRootPane().setDefaultButton( nextButton );
        
        // Show the dialog
        this.setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
        // pack runs after every card is added; CardLayout takes its preferred size from the
        // largest card, so the window fits every page.
        this.pack();
        this.setLocationRelativeTo( parent );
        this.setVisible( true );
        passwordField.requestFocusInWindow();
    }
    
    /**
     * Rereads every translated string on the pages and buttons from the current bundle, then packs
     * and repaints because translated texts differ in length. The stage heading, the language
     * prompt and the mode combo items are not touched here. Next is reset to the NEXT text, so any
     * other button text has to be set after this call.
     */
    final void updateTexts()
    {
        passwordLabel.setText( bundle.getString( "PASSWORD" ) );
        confirmPasswordLabel.setText( bundle.getString( "CONFIRMPASSWORD" ) );
        welcomeText.setText( bundle.getString( "WELCOMETEXT" ) );
        
        dbModeDescText.setText( bundle.getString( "DBMODE_DESC" ) );
        dbModeLabel.setText( bundle.getString( "DBMODE" ) );
        dbFileLabel.setText( bundle.getString( "DBFILE" ) );
        browseButton.setText( bundle.getString( "BROWSE" ) );
        dbHostLabel.setText( bundle.getString( "DBHOST" ) );
        dbUserLabel.setText( bundle.getString( "DBUSER" ) );
        dbPassLabel.setText( bundle.getString( "DBPASS" ) );
        dbDatabaseLabel.setText( bundle.getString( "DBDATABASE" ) );
        
        dummyDataCheckBox.setText( "<HTML>" + bundle.getString( "DUMMYDATA" ) + "</HTML>" );
        dummyDataDescText.setText( bundle.getString( "DUMMYDATA_DESC" ) );
        
        nextButton.setText( bundle.getString( "NEXT" ) );
        previousButton.setText( bundle.getString( "PREVIOUS" ) );
        
        this.pack();
        this.repaint();
    }
    
    /**
     * Refreshes the texts and updates the instruction text and controls for
     * the current step.
     */
    final void updateStep() {
        // Texts are refreshed first because updateTexts resets Next to NEXT; running it afterwards
        // would overwrite the FINISH text that step 4 sets.
        this.updateTexts();
        switch ( step )
        {
            // Step 1 only disables Previous and keeps the stage-one heading set in the
            // constructor.
            case 1:
                previousButton.setEnabled( false );
                break;
            case 2:
                previousButton.setEnabled( true );
                stageLabel.setText( "<html><h1>" + bundle.getString( "INST_STAGE1" ) + "</h1></html>" );
                passwordField.requestFocusInWindow();
                break;
            // Steps 3 and 4 do not change the Previous button's enabled state, so it keeps the
            // enabled state it had at step 2.
            case 3:
                stageLabel.setText( "<html><h1>" + bundle.getString( "INST_STAGE2" ) + "</h1></html>" );
                nextButton.setText( bundle.getString( "NEXT" ) );
                dbModeCombo.requestFocusInWindow();
                break;
            case 4:
                stageLabel.setText( "<html><h1>" + bundle.getString( "INST_STAGE3" ) + "</h1></html>" );
                nextButton.setText( bundle.getString( "FINISH" ) );
        }
    }
    
    /**
     * Retrieves selected values after the dialog has been closed
     * @return An array of String objects representing:
     *  0 : user password
     *  1 : selected database mode
     *  2 : path to the database file
     *  3 : mysql host
     *  4 : mysql user name
     *  5 : mysql password
     *  6 : mysql database
     *  7 : "1" to generate 'dummy' accounts, otherwise "0"
     *  8 : locale string
     */
    public final String[] getValues()
    {
        // The order of this array is fixed by the indices listed above. The password arrays are
        // turned into Strings, and the language comes from the single selected grid cell. For
        // example, with the file mode kept and the box ticked, index 1 holds the translated
        // file-mode text and index 7 is "1".
        return new String[]{
                new String( passwordField.getPassword() ),
                dbModeCombo.getSelectedItem().toString(),
                dbFileField.getText(),
                dbHostField.getText(),
                dbUserField.getText(),
                new String( dbPassField.getPassword() ),
                dbDatabaseField.getText(),
                dummyDataCheckBox.isSelected() ? "1" : "0",
                (String) languageTable.getValueAt( languageTable.getSelectedRow(),
                languageTable.getSelectedColumn() )};
    }
}
