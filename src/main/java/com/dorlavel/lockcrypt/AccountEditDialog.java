/*
 * Builds the form for adding or editing an account. The constructor lays out a fixed top block of
 * name, group and type inputs plus a button bar. refreshFields then rebuilds every row below that
 * block from the fields of the working account's type. The dialog works on a clone of the passed
 * account, and buildAccount assembles a new Account from the inputs. The listeners created here
 * are handed this dialog, and the static helpers below take it as a parameter and read and write
 * its package-private fields; editFieldName stores typed values into the clone before
 * refreshFields redraws.
 */
package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.BaseDialog;
import com.dorlavel.lockcrypt.ui.GradientPanel;
import com.dorlavel.lockcrypt.ui.ListTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Handles new account input and editing existing accounts.
 */
@SuppressWarnings("serial")
public final class AccountEditDialog extends BaseDialog implements DialogOwner {
	
	ResourceBundle bundle;
	private DialogOwner owner;
	Account account;
	private JPanel fieldPanel;
	private JPanel buttonPanel;
	private GridBagConstraints constraints;
	private JScrollPane scrollPane;
	JTextField nameField;	
	private JComboBox groupCombo;
	JComboBox typeCombo;
	private JTextArea notesArea;
	/**
	 * Maps each icon name to its {row, column} cell in the icon table; filled by createIconTable
	 * and read by refreshFields to select the current icon.
	 */
	private HashMap iconIndexes;
	private JTable iconTable;
	/**
	 * Maps each visible field's original key, marker prefix included, to its input; every value
	 * must be a JTextField because buildAccount casts to it.
	 */
	LinkedHashMap fieldInputs;
	/**
	 * Holds the values of hidden fields that get no input row, so buildAccount can write them back
	 * unchanged.
	 */
	LinkedHashMap fieldValues;
	/**
	 * Set only when the account's type name matches no visible type entry; buildAccount then takes
	 * the type id from it.
	 */
	AccountType fallbackType;
	boolean editing;
	/**
	 * The name the account had on entry, used by validateName so an edited account may keep its
	 * own name.
	 */
	private String origName;
	AccountTree accountTree;
	public ArrayList accountTypes;
	
    public AccountEditDialog(final DialogOwner owner, final Account curAcct, 
    		boolean editing, final ResourceBundle bundle, 
    		final AccountTree accountTree, 
    		final ArrayList accountTypes, 
    		final ArrayList groups) {
    	// The owner's frame becomes the parent only if it is a JFrame; otherwise the dialog gets
    	// no parent.
    	super(owner.getFrame() instanceof JFrame ? (JFrame) owner.getFrame() : null, true);
        this.owner = owner;
        // All later edits go to the object returned by curAcct.clone(), and buildAccount later
        // replaces it with a new Account.
        this.account = (Account)curAcct.clone();
        this.editing = editing;
        this.origName = curAcct.getName();
        this.bundle = bundle;
        this.accountTree = accountTree;
        this.accountTypes = accountTypes; 
        
        // hook the escape key
        final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        // Binding on the root pane with WHEN_IN_FOCUSED_WINDOW lets Escape reach EscapeKeyAction
        // whichever child has focus.
        final Action escapeAction = new EscapeKeyAction(this);
        getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);

        //STEP: create new root panel
        fieldPanel = new JPanel(new GridBagLayout());
        fieldPanel.setBorder(Constants.EMPTYBORDER);
        // Long forms scroll vertically; horizontal scrolling is turned off.
        scrollPane = new JScrollPane(fieldPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        setContentPane(scrollPane);
        constraints = new GridBagConstraints();
        constraints.insets = Constants.GLOBALINSETS;
        
        //STEP: add top half of form
        LayoutHelper.setConstraints(constraints, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
        final JLabel nameLabel = new JLabel(bundle.getString("NAME") + ":");
        fieldPanel.add(nameLabel, constraints);
        nameField = new JTextField(12);
        nameLabel.setLabelFor(nameField);
        nameField.setText(account.getName());
        LayoutHelper.setConstraints(constraints, 0, 1, GridBagConstraints.REMAINDER, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0);
        fieldPanel.add(nameField, constraints);
        
        LayoutHelper.setConstraints(constraints, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
        final JLabel groupLabel = new JLabel(bundle.getString("GROUP") + ":");
        fieldPanel.add(groupLabel, constraints);
        groupCombo = new JComboBox();
        groupLabel.setLabelFor(groupCombo);
        // A fixed "LockCrypt" entry comes first and deleted groups are left out. If the account's
        // group is not among the entries, setSelectedItem on this non-editable combo leaves the
        // current selection, the first entry, in place.
        groupCombo.addItem("LockCrypt");
        for(final Iterator iterator = groups.iterator(); iterator.hasNext();) {
            final AccountGroup group = (AccountGroup)iterator.next();
            if(!group.isDeleted()) {
            	groupCombo.addItem(group.getName());
            }
        }
        groupCombo.setSelectedItem(account.getGroup());
        
        LayoutHelper.setConstraints(constraints, 1, 1, GridBagConstraints.REMAINDER, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0);
        fieldPanel.add(groupCombo, constraints);
        
        LayoutHelper.setConstraints(constraints, 2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
        final JLabel typeLabel = new JLabel(bundle.getString("TYPE") + ":");
        fieldPanel.add(typeLabel, constraints);
        typeCombo = new JComboBox();
        typeLabel.setLabelFor(typeCombo);
        // Only types not flagged deleted are offered, so combo positions need not match positions
        // in accountTypes; that is why later lookups go by name.
        for(final Iterator iterator = accountTypes.iterator(); iterator.hasNext();) {
            final AccountType accountType = (AccountType)iterator.next();
            if(!accountType.isDeleted) {
            	typeCombo.addItem(accountType.getName());
            }
        }
        
        // When adding with no visible types, the error is shown and the constructor returns early,
        // so the setVisible(true) at its end is never reached.
        if(!editing) {
            if(typeCombo.getItemCount() == 0) {
                JOptionPane.showMessageDialog(this, bundle.getString("ERR_NOTYPESFOUND_DESC"), 
                							  bundle.getString("ERR_NOTYPESFOUND"), 
                							  JOptionPane.ERROR_MESSAGE);
                return;
            }
            setTitle(bundle.getString("ADDACCOUNT"));
            try
            {
            	// A new account starts with the type named "Blank"; if finding or fetching it
            	// throws, the first element of accountTypes is used instead.
            	account.setVault((AccountType)accountTypes.get(LayoutHelper.indexOfNamedItem("Blank", accountTypes, "list")));
            }
            catch(final Exception ex)
            {
               account.setVault((AccountType)accountTypes.get(0));
            }
        } else
        {
        	setTitle(bundle.getString("EDITACCOUNT"));
        }
        // Selects the combo entry whose text equals the account's type name. Example: an account
        // whose type "Email" is no longer listed finds no entry, so the block below appends its
        // vault's name, selects it and remembers it in fallbackType.
        boolean curSet = false;
        for(int i = 0; i < typeCombo.getItemCount(); i++)
        {
            if(typeCombo.getItemAt(i).toString().equals(account.getType()))
            {
                curSet = true;
                typeCombo.setSelectedIndex(i);
                break;
            }
        }
        
        if(!curSet)
        {
            fallbackType = account.getVault();
            typeCombo.addItem(fallbackType.getName());
            typeCombo.setSelectedIndex(typeCombo.getItemCount() - 1);
        }
        LayoutHelper.setConstraints(constraints, 2, 1, GridBagConstraints.REMAINDER, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0);
        fieldPanel.add(typeCombo, constraints);
        // The listener is attached only after the initial selection is made, so setting up the
        // combo delivers no item events to it.
        typeCombo.addItemListener(new EntryTypeItemListener(this));
        
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        final JButton addButton = new JButton();
        final JButton cancelButton = new JButton(bundle.getString("CANCEL"));
        // The action command is "edit" or "add" to match the mode, and SaveAccountListener
        // receives it with each click.
        addButton.addActionListener(new SaveAccountListener(this));
        if(editing) {
        	addButton.setActionCommand("edit");
        	addButton.setText(bundle.getString("SAVE"));
        } else {
        	addButton.setActionCommand("add");
        	addButton.setText(bundle.getString("ADD"));
        }
        cancelButton.addActionListener(new DialogCloser(this));
        final JButton configButton = new JButton(bundle.getString("CONFIGAUTOTYPE"));
        configButton.addActionListener(new ConfigAutoTypeListener(this));
        try 
        {
        	// Any exception while loading the icon is ignored and the button keeps just its text.
        	ImageIcon iconLoader = new ImageIcon();
        	java.net.URL imgURL = getClass().getResource("images/autotype_16.png");
        	iconLoader.setImage(Toolkit.getDefaultToolkit().getImage(imgURL));
        	configButton.setIcon(iconLoader);         
        } catch(final Exception ignore){ }
        buttonPanel.add(configButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(addButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(cancelButton);
        addButton.setMinimumSize(Constants.MINSIZE);
        addButton.setPreferredSize(Constants.PREFSIZE);
        addButton.setMaximumSize(Constants.MAXSIZE);
        // The AutoType button gets twice the standard width at each size (width << 1), height
        // unchanged; for example, a 100-pixel standard width becomes 200.
        configButton.setMinimumSize(new Dimension(Constants.MINSIZE.width << 1, Constants.MINSIZE.height));
        configButton.setPreferredSize(new Dimension(Constants.PREFSIZE.width << 1, Constants.PREFSIZE.height));
        configButton.setMaximumSize(new Dimension(Constants.MAXSIZE.width << 1, Constants.MAXSIZE.height));
        cancelButton.setMinimumSize(Constants.MINSIZE);
        cancelButton.setPreferredSize(Constants.PREFSIZE);
        cancelButton.setMaximumSize(Constants.MAXSIZE);
        // Pressing Enter in the dialog triggers the add or save button.
        getRootPane().setDefaultButton(addButton);
        
        // The icon table and iconIndexes must exist before refreshFields, which places the table
        // and selects the account's icon through iconIndexes.
        iconTable = createIconTable();
        fieldInputs = new LinkedHashMap();
        fieldValues = new LinkedHashMap();
        setMinimumSize(new Dimension(490, 400));
        setPreferredSize(new Dimension(520, 450));
        setLocationRelativeTo(owner.getFrame());
        refreshFields();
        setVisible(true);
    }

    /**
     * Create and draw the inputs on the screen
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	final void refreshFields() {
        // Starts on the row after the one set last. On the first call that is the type row from
        // the constructor, so fields begin at row 3. On later calls constraints still holds the
        // previous button-panel row, so rows start lower; GridBagLayout gives rows without
        // components no height.
        int currentLine = constraints.gridy + 1;
        // Removes from the end down to index 6 so indices not yet visited stay valid, keeping the
        // constructor's six top components.
        for(int i = fieldPanel.getComponentCount() - 1; i >= 6; i--) {
        	fieldPanel.remove(fieldPanel.getComponent(i));
        }
        
        constraints.weighty = 0.0D;
        // Both maps are rebuilt from the type's fields on every call, so text typed into the old
        // inputs is lost unless a caller first stores it in the account, as editFieldName does.
        fieldInputs.clear();
        fieldValues.clear();
        final HashMap comboMap = new HashMap();
        final AccountType accountType = account.getVault();
        for(final Iterator iterator = accountType.fields.keySet().iterator(); iterator.hasNext();) {
            final Object curKey = iterator.next();
            LayoutHelper.setConstraints(constraints, currentLine, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.5);
            final String curKeyName = curKey instanceof String ? (String)curKey : "";
            boolean isPassword = false;
            boolean isPhone = false;
            boolean isUrl = false;
            String displayKey;
            // A key beginning with "~}" carries a marker character at index 2, and the visible
            // name starts at index 3. Example: "~}!AutoType" has marker '!' (33), the hidden case,
            // so it shows as "AutoType" and only in debug mode.
            if(curKeyName.startsWith("~}")) {
            	switch(curKeyName.charAt(2)) {
	            	case 42: // MARKASPASSWORD
	            		isPassword = true;
		            	displayKey = curKeyName.substring(3);
		            	break;
	            	case 35: // PHONENUMBER
	            		isPhone = true;
	            		displayKey = curKeyName.substring(3);
	            		break;
            		case 117: // MARKASURL
            			isUrl = true;
		            	displayKey = curKeyName.substring(3);
		            	break;
	            	case 33: // HIDDENPROPERTY
		            	// In debug mode a hidden field is shown as a plain text field because no
		            	// flag is set. Otherwise it gets no row, and its stored value goes to
		            	// fieldValues so buildAccount still saves it.
		            	if(owner.isDebugEnabled()) {
		            		displayKey = curKeyName.substring(3);
		            		break;
		            	}
		            	fieldValues.put(curKeyName, account.getFieldValue(curKeyName));
		            	continue;
            		// An unknown marker keeps the whole key, prefix included, as the label.
            		default:
            			displayKey = curKeyName;
            			break;
            	}
            } else {
            	displayKey = curKeyName;
            }
            
            // Entry 0 shows the field name and stays selected; the other entries name field
            // actions, and FieldOptionListener receives the combo's action events.
            final JComboBox curCombo = new JComboBox(new String[] 
            	{ displayKey, bundle.getString("RENAMEFIELD"), bundle.getString("DELFIELD"),
            		bundle.getString("MARKASPASSWORD"), 
            		bundle.getString("PHONENUMBER"), 
            		bundle.getString("MARKASURL") });
            curCombo.setSelectedIndex(0);
            comboMap.put(curKey, curCombo);
            curCombo.addActionListener(new FieldOptionListener(this));
            fieldPanel.add(curCombo, constraints);
            JTextField textField = null;
            if(isPassword) {
            	final Box passwordBox = Box.createHorizontalBox();
            	LayoutHelper.setConstraints(constraints, currentLine, 1, GridBagConstraints.REMAINDER, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 1.0);
            	fieldPanel.add(passwordBox, constraints);
            	currentLine++;
            	
            	final JTextField inputField = new JTextField(22);
            	inputField.setBackground(Color.getHSBColor(0f, 0.32f, 1f));
            	inputField.setText(account.getFieldValue(curKeyName));
            	// fieldInputs is keyed by the original key with its prefix, so buildAccount saves
            	// the field under its marked name and the marker survives a save.
            	fieldInputs.put(curKey, inputField);
            	passwordBox.add((Component)fieldInputs.get(curKey));
            	passwordBox.add(Box.createHorizontalStrut(5));
            	
            	final JButton pwgenButton = new JButton("");
            	pwgenButton.setHorizontalAlignment(SwingConstants.LEFT);
            	pwgenButton.setToolTipText(bundle.getString("PWGEN_GENERATE"));
            	try 
                {
                	ImageIcon iconLoader = new ImageIcon();
                	java.net.URL imgURL = getClass().getResource("images/password_16.png");
                	iconLoader.setImage(Toolkit.getDefaultToolkit().getImage(imgURL));
                	pwgenButton.setIcon(iconLoader);         
                } catch(final Exception ignore) { }
            	passwordBox.add(pwgenButton);
            	
            	// A second row under the password holds the strength bar. It shows a percentage
            	// score with its description on the left and a bit estimate on the right, computed
            	// here from the stored value; the key and generator listeners are handed the same
            	// labels and panel.
            	GradientPanel strengthPanel = new GradientPanel(new BorderLayout());
            	LayoutHelper.setConstraints(constraints, currentLine, 1, GridBagConstraints.REMAINDER, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 1.0);
            	fieldPanel.add(strengthPanel, constraints);
            	currentLine++;
            	strengthPanel.setBorder(javax.swing.BorderFactory.createLineBorder(Color.black));
            	int strengthScore = PWStrengthChecker.checkStrength(inputField.getText());
            	JLabel strengthLabel = new JLabel(strengthScore + "% - " +
            								PWStrengthChecker.getStrengthDescription(strengthScore, bundle));
            	JLabel strengthBitsLabel = new JLabel(PWStrengthChecker.calculateBitStrength(inputField.getText()) +
            									  " " + "bits");
            	PWStrengthChecker.setPanelGradient(strengthPanel, strengthScore);
            	strengthPanel.add(strengthLabel, BorderLayout.BEFORE_LINE_BEGINS);
            	strengthPanel.add(strengthBitsLabel, BorderLayout.AFTER_LINE_ENDS);
            	inputField.addKeyListener(new StrengthKeyListener(this, strengthLabel, 
            									  strengthPanel, strengthBitsLabel));
            	pwgenButton.addActionListener(new PasswordGenListener(this, curKeyName, 
            								   strengthLabel, strengthPanel, 
            								   strengthBitsLabel));
            } 
            else 
            {
            	// Phone and URL fields use their own JTextField subclasses, which keeps every
            	// input castable to JTextField in buildAccount.
            	if(isPhone) {
            		textField = new PhoneTextField(this, 22);
            	} else if(isUrl) {
            		textField = new UrlTextField(this, 22);
            	} else {
            		textField = new JTextField(22);
            	}
            	
            	fieldInputs.put(curKey, textField);
            	textField.setText(account.getFieldValue(curKeyName));
            	LayoutHelper.setConstraints(constraints, currentLine, 1, GridBagConstraints.REMAINDER, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 1.0);
            	fieldPanel.add((Component)fieldInputs.get(curKey), constraints);
            	currentLine++;	
            }
        }

        LayoutHelper.setConstraints(constraints, currentLine, 0, 1, 1, GridBagConstraints.HORIZONTAL, 
        						GridBagConstraints.NORTHWEST, 0.5);
        final JButton addFieldButton = new JButton(bundle.getString("ADDFIELD"));
        addFieldButton.addActionListener(new AddFieldListener(this));
        addFieldButton.setHorizontalAlignment(SwingConstants.LEFT);
        try 
        {
        	ImageIcon iconLoader = new ImageIcon();
        	java.net.URL imgURL = getClass().getResource("images/add_16.png");
        	iconLoader.setImage(Toolkit.getDefaultToolkit().getImage(imgURL));
        	addFieldButton.setIcon(iconLoader);         
        } catch(final Exception ignore) { }
        fieldPanel.add(addFieldButton, constraints);
        currentLine++;
        
        LayoutHelper.setConstraints(constraints, currentLine, 0, 1, 1, GridBagConstraints.HORIZONTAL, 
        						GridBagConstraints.NORTHWEST, 0.5);
        final Box iconCaptionBox = Box.createHorizontalBox();
        fieldPanel.add(iconCaptionBox, constraints);
        final JLabel iconLabel = new JLabel(bundle.getString("ICON") + ":");
        iconLabel.setLabelFor(iconTable);
        iconLabel.setBorder(null);
        iconCaptionBox.add(iconLabel);
        iconCaptionBox.add(Box.createHorizontalGlue());
        
        final JButton iconSelectButton = new JButton("");
        iconSelectButton.addActionListener(new IconsNeededListener(this));
        iconSelectButton.setHorizontalAlignment(SwingConstants.LEFT);
        try 
        {
        	ImageIcon iconLoader = new ImageIcon();
        	java.net.URL imgURL = getClass().getResource("images/bulb_16.png");
        	iconLoader.setImage(Toolkit.getDefaultToolkit().getImage(imgURL));
        	iconSelectButton.setIcon(iconLoader);         
        } catch(final Exception ignore) { }
        iconCaptionBox.add(iconSelectButton);

        LayoutHelper.setConstraints(constraints, currentLine, 1, GridBagConstraints.REMAINDER, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0);
        fieldPanel.add(iconTable, constraints);
        iconTable.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        // An account with a name selects its stored icon's cell. If that icon is not in
        // iconIndexes, the lookup returns null and indexing throws NullPointerException, so the
        // "default" icon is tried instead; if that is missing too, no cell is selected.
        if(!account.getName().equals("")) {
	        try {
	        	final int iconIndex[] = (int[])iconIndexes.get(account.getIcon());
	            iconTable.changeSelection(iconIndex[0], iconIndex[1], false, false);
	        } catch(final NullPointerException ignore) {
	        	try {
	            	final int defaultIconIndex[] = (int[])iconIndexes.get("default");
	            	iconTable.changeSelection(defaultIconIndex[0], defaultIconIndex[1], false, false);
	            } catch(NullPointerException ignore2) {}
	        }
	    } else {
	        // A new account with an empty name goes straight to the "default" icon, so
	        // Constants.iconNames must contain "default".
	        int defaultIconIndex[] = (int[])iconIndexes.get("default");
	        iconTable.changeSelection(defaultIconIndex[0], defaultIconIndex[1], false, false);
	    }
        
        currentLine++;
        if(account.isShowNotes()) {
        	LayoutHelper.setConstraints(constraints, currentLine, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.5);
        	final JLabel notesLabel = new JLabel(bundle.getString("NOTES") + ":");
        	fieldPanel.add(notesLabel, constraints);
        	LayoutHelper.setConstraints(constraints, currentLine, 1, GridBagConstraints.REMAINDER, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0);
        	// On a rebuild the previous notes area still exists, so its unsaved text carries over;
        	// only the first build reads the account's notes.
        	notesArea = new JTextArea(notesArea != null ? notesArea.getText() : account.getNotes(), 4, 15);
        	notesArea.setLineWrap(true);
        	notesArea.setWrapStyleWord(true);
        	final JScrollPane notesScrollPane = new JScrollPane(notesArea);
        	notesScrollPane.setMaximumSize(new Dimension(1000, 1000));
        	fieldPanel.add(notesScrollPane, constraints);
        	currentLine++;
        }

        // The glue row takes all extra height (weighty 1.0), keeping the rows above at the top.
        // weighty is reset afterwards so the button row gets no extra height.
        constraints.weighty = 1.0;
        LayoutHelper.setConstraints(constraints, currentLine, 1, GridBagConstraints.REMAINDER, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 1.5);
        fieldPanel.add(Box.createVerticalGlue(), constraints);
        currentLine++;
        
        constraints.weighty = 0.0D;
        LayoutHelper.setConstraints(constraints, currentLine, 0, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.5);
        fieldPanel.add(buttonPanel, constraints);
        
        fieldPanel.revalidate();
        validate();
        pack();

        // If the packed dialog is taller than the screen minus 20 pixels, its maximum size is set
        // to 750 wide and 85% of that height, then it is packed again. Example: a 1080-pixel
        // screen gives round((1080 - 20) * 0.85) = 901.
        if(this.getHeight() > (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 20.00)) {
        	this.setMaximumSize(new Dimension(750, (int)Math.round((Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 20.00) * 0.85)));
        	pack();
        }
        
        // After each rebuild, focus returns to the name field and the view scrolls back to the
        // top.
        nameField.requestFocusInWindow();
        scrollPane.getViewport().setViewPosition(new Point(0, 0));
        
    }

    private JTable createIconTable() {
        try {
        	final int iconCount = Constants.iconNames.length;
            iconIndexes = new HashMap();
            // Icons fill the grid row by row in 8 columns, and iconIndexes records each name's
            // {row, column}. Example: the tenth sorted name (i = 9) lands at row 1, column 1,
            // after row 0 filled columns 0 to 7.
            final int columnWidth = 8;
            ListTableModel listModel = new ListTableModel(columnWidth);
            // This sorts the shared Constants.iconNames array itself.
            Arrays.sort(Constants.iconNames);
            int rows = 0;
            int columns = 0;
            for(int i = 0; i < iconCount; i++) {
                listModel.addValue(Constants.iconNames[i]);
                iconIndexes.put(Constants.iconNames[i], new int[] {
                    rows, columns
                });
                if(columns == columnWidth - 1) {
                    rows++;
                    columns = 0;
                } else {
                    columns++;
                }
            }

            listModel.rebuildGrid();
            iconTable = new JTable(listModel);
            iconTable.setTableHeader(null);
            iconTable.setShowGrid(false);
            // Each cell is a 38 by 38 pixel square, and only one cell can be selected;
            // buildAccount reads that cell as the chosen icon.
            iconTable.setRowHeight(38);
            iconTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            iconTable.setCellSelectionEnabled(true);
            final TypeIconRenderer iconRenderer = new TypeIconRenderer();
            for(int i = 0; i < columnWidth; i++) {
                TableColumn curColumn = iconTable.getColumnModel().getColumn(i);
                curColumn.setCellRenderer(iconRenderer);
                curColumn.setPreferredWidth(38);                        
            }

        } catch(final Exception ex) {
            ex.printStackTrace();
        }
        return iconTable;
    }

	/**
	 * The bundle and the debug flag come from this dialog's owner, so dialogs opened with this one
	 * as owner see the same settings.
	 */
	public final ResourceBundle getBundle() {
		return owner.getBundle();
	}

	/**
	 * Returns the inherited dialog reference; configureAutoType also casts it to DialogOwner when
	 * opening FrmAutoType.
	 */
	public final Component getFrame() {
		return dialog;
	}

	public final boolean isDebugEnabled() {
		return owner.isDebugEnabled();
	}
	
	public final Account buildAccount() {
        if(account == null) {
        	return null;
        }
        
        // The new account takes its type name from the type combo, its icon from the selected icon
        // cell and its group from the group combo, while the creation time is copied from the
        // working account.
        final String typeName = (String) typeCombo.getSelectedItem();
        final String iconName = iconTable.getValueAt(iconTable.getSelectedRow(), 
        				   iconTable.getSelectedColumn()).toString();
        final String groupName = groupCombo.getSelectedItem().toString();
        final long created = account.getCreated();
        final LinkedHashMap accountFieldMap = new LinkedHashMap();
        // Visible inputs are copied first, in field order; the loop ends when hasNext() first
        // returns false.
        final Iterator i = fieldInputs.keySet().iterator();
        do {
            if(!i.hasNext()) {
                break;
            }
            final Object curKey = i.next();
            final String curKeyStr = curKey.toString();
            final JTextField field = (JTextField)fieldInputs.get(curKeyStr);
            accountFieldMap.put(curKeyStr, field.getText());
        } while(true);
        // Hidden values are put after the visible ones; the put sits in the for loop's update
        // clause, so it runs after each next(). Example: visible "URL" and hidden "~}!AutoType"
        // give a map ordered URL, then ~}!AutoType, whatever order the type had.
        Object curKey;
        for(final Iterator keysIterator = fieldValues.keySet().iterator(); keysIterator.hasNext(); 
        	accountFieldMap.put(curKey.toString(), fieldValues.get(curKey.toString()))) {
            curKey = keysIterator.next();
        }
        
        // Notes are read from the text area only when notes are shown, because only then does
        // refreshFields build the area; otherwise the saved notes are empty.
        final boolean showNotes = account.isShowNotes();
        String notes = "";
        if(showNotes) {
            notes = notesArea.getText();
        }
        // The type id comes from the visible type whose name matches the selection, else from
        // fallbackType when the account's own type was appended, and otherwise stays empty.
        String vaultKey = "";
        final int selectedIndex = LayoutHelper.indexOfNamedItem(typeName, accountTypes, "visible");
        if(selectedIndex >= 0) {
            vaultKey = ((AccountType) accountTypes.get(selectedIndex)).getId();
        } else if (fallbackType != null) {
        	vaultKey = fallbackType.getId();
        }
        AccountType accountType = new AccountType(vaultKey, typeName, accountFieldMap, showNotes, notes);
        // The working account is replaced by the newly built one, stamped with the current time
        // next to the kept creation time.
        account = new Account(nameField.getText(), typeName, iconName, accountType, true, 
        					  groupName, created, (new Date()).getTime());
		return account;
	}

	/**
	 * Checks that the account name is not blank and, unless it is the edited account's own, not already in use.
	 */
	static boolean validateName(final AccountEditDialog window) {
		// Checks use the trimmed text, so a name of only spaces counts as blank, while
		// buildAccount stores the field's text untrimmed.
		final String name = window.nameField.getText().trim();
		if(name.length() == 0) {
			window.nameField.requestFocusInWindow();
			JOptionPane.showMessageDialog(window, window.bundle.getString("ERR_ACCOUNTBLANK"), 
										  window.bundle.getString("ERR_ACCOUNTNAMEINVALID"), 
										  JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A duplicate name is rejected when adding or renaming; while editing, the account's own name
		// is allowed.
		if(LayoutHelper.indexOfTreeRow(name, window.accountTree) >= 0 && (!window.editing || !name.equals(window.origName))) {
			// A duplicate name has its text selected so it can be retyped at once, while a blank
			// name only gets focus.
			window.nameField.selectAll();
			JOptionPane.showMessageDialog(window, window.bundle.getString("ERR_ACCOUNTEXISTS"), 
										  window.bundle.getString("ERR_ACCOUNTNAMEINVALID"), 
										  JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	static int resetReturnCode(final AccountEditDialog window, final int value) {
		// Sets the inherited result to OK_OPTION and returns 0.
		window.result = JOptionPane.OK_OPTION;
		return 0;
	}

	/**
	 * Opens the AutoType configuration, which is only supported on Windows.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void configureAutoType(final AccountEditDialog window) {
		// os.name is compared in lower case, so any value starting with "windows" qualifies; other
		// platforms get the error message below.
		if(System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			// Existing settings live in the hidden field "~}!AutoType", which is in fieldValues
			// unless debug mode showed it as an input. The names offered to FrmAutoType are the
			// visible input keys, marker prefixes included.
			final boolean hasAutoType = window.fieldValues.containsKey("~}!AutoType");
			final ArrayList fieldNames = new ArrayList();
			for(final Iterator iterator = window.fieldInputs.keySet().iterator(); iterator.hasNext();) {
				fieldNames.add(iterator.next());
			}
			FrmAutoType autoTypeDialog;
			if(hasAutoType) {
				autoTypeDialog = new FrmAutoType((DialogOwner) window.dialog, 
													(String) window.fieldValues.get("~}!AutoType"), fieldNames);
			} else {
				autoTypeDialog = new FrmAutoType((DialogOwner) window.dialog, fieldNames);
			}
			// Only an OK result stores the new configuration.
			if(autoTypeDialog.getResult() == JOptionPane.OK_OPTION) {
				window.fieldValues.put("~}!AutoType", autoTypeDialog.getConfig());
				window.account.putField("~}!AutoType", autoTypeDialog.getConfig()); // kept when the fields are rebuilt
			}
			return;
		}
		JOptionPane.showMessageDialog(window, 
				"AutoType is only available for Windows.\nIf you'd like to add AutoType to another platform please email support@vendor.example for more information.", 
				window.bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Stores the current input values, then asks for a field name and either renames
	 * the given field or adds a new one.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void editFieldName(final AccountEditDialog window, final String fieldName, final boolean rename) {
		// The typed name and every visible input are copied into the working account first,
		// because refreshFields rebuilds all inputs from the account's values; hidden fields have
		// no input and keep their stored value.
		window.account.setName(window.nameField.getText());
		for(final Iterator iterator = window.account.getVault().fields.keySet().iterator(); iterator.hasNext();) {
			final String key = (String) iterator.next();
			final JTextField input = (JTextField) window.fieldInputs.get(key);
			if(input != null) {
				window.account.putField(key, input.getText());
			}
		}
		// On OK, a renamed field goes through renameField, a new field is added with an empty
		// value, and the form is rebuilt; any other result changes no field.
		final FrmAddField nameDialog = new FrmAddField(window, window.account, fieldName, rename, window.bundle);
		if(nameDialog.getResult() == JOptionPane.OK_OPTION) {
			final String newName = nameDialog.getFieldName();
			if(rename) {
				window.account.getVault().renameField(fieldName, newName);
			} else {
				window.account.getVault().fields.put(newName, "");
			}
			window.refreshFields();
		}
	}
}
