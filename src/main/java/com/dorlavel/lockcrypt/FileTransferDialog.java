/*
 * Builds and shows a dialog for importing a database file or exporting data to one, then carries
 * out the transfer. The constructor puts every non-group account into selectedAccounts and binds
 * the Escape key. It then lays out the file location, the include options and the OK and Cancel
 * buttons, and preselects a file name and chooser filter from the requested format and the stored
 * export folder. save() later reads the path field, checkboxes and radio buttons. It picks a
 * format from whichever extension the chooser's current filter accepts, and hands the work to
 * External or to the frame's saveDatabase and loadDatabase. The dialog also acts as a DialogOwner
 * by passing bundle and debug queries through to the frame.
 */
package com.dorlavel.lockcrypt;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * GUI class for the import and export dialog.
 */
public final class FileTransferDialog extends com.dorlavel.lockcrypt.ui.BaseDialog implements DialogOwner
{
	/** The parent application. */
	MainFrame app;

	/** The file format. */
	private ExportFormat operation;
	
	/** Import mode or export mode */
	TransferDirection mode;
	
	/** Field for entering the file name. */
	JTextField fileField;
	
	/** The dialog's file chooser. */
	JFileChooser fileChooser;
	
	/** Whether or not to include accounts in the output file. */
	JCheckBox accountsCheckBox;
	
	/** Whether or not to include account types in the output file. */
	private JCheckBox accountTypesCheckBox;
	
	/** Whether or not to include all accounts in the output file. */
	JRadioButton allAccountsButton;
	
	/** Whether or not to include only specific accounts in the output file. */
	JRadioButton selectedAccountsButton;
	
	/** Linked hash map of all {@link Account} items which can be exported. */
	LinkedHashMap selectedAccounts;

	/** The account types, handed to the file manager together with the selected accounts */
	private ArrayList types;

	/**
	 * Default constructor.
	 * @param app The parent application ({@link MainFrame}).
	 * @param operation The intended operation - CSV, HTML, etc
	 * @param mode The intended import or export operation
	 * @param accounts All user's accounts.
	 * @param types The account types, handed to the file manager
	 */
	public FileTransferDialog( final MainFrame app, ExportFormat operation, TransferDirection mode, final ArrayList accounts, final ArrayList types )
	{
		// call the parent constructor
		super(app, mode == TransferDirection.Import ? app.getBundle().getString("IMPORT") : app.getBundle().getString("EXPORT"), true);
		
		// A LinkedHashMap keeps the accounts in the order they were added, and each key appears
		// only once.
		this.selectedAccounts = new LinkedHashMap();
		
		this.app = app;
		this.operation = operation;
		this.mode = mode;
		// Kept only to be passed to External in save().
		this.types = types;
		
		// sorted copy of the accounts list
		ArrayList rawList = new ArrayList(accounts);
		Collections.sort(rawList, new TransferAccountComparator(this));
		
		// Map order follows the caller's accounts list.
		Iterator it = accounts.iterator();
		while (it.hasNext())
		{
			Account a = (Account) it.next();
			// Group entries are left out, and every remaining account starts mapped to true,
			// meaning selected; with an empty list the map stays empty.
			if (!a.isGroup())
			{
				selectedAccounts.put(a, true);
			}
		}
		
		// escape closes the dialog
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		// Escape is bound for the whole focused window, so it closes the dialog whichever field
		// has focus.
		Action closeDialogAction = new CloseTransferAction(this);
		// The input map ties the key stroke to the name ESCAPE, and the action map ties that name
		// to the close action; both entries must use the same name.
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE", closeDialogAction);
		
		// create container for all other components
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
		this.setContentPane(panel);
		
		// layout constraints, reused for every component
		GridBagConstraints gbc = new GridBagConstraints();
		// One constraints object serves every add call; GridBagLayout copies it when a component
		// is added, so later changes affect only later components.
		gbc.insets = Constants.GLOBALINSETS;
		gbc.weightx = 1.0d;
		
		JPanel fileLocation = new JPanel(new GridBagLayout());
		fileLocation.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), app.getBundle().getString("LOCATION")));
		{
			JLabel fileLabel = new JLabel(app.getBundle().getString("DBFILE"));
			fileLabel.setDisplayedMnemonic('F');
			LayoutHelper.setConstraints(gbc, 0, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1.0d);
			fileLocation.add(fileLabel, gbc);
			
			this.fileField = new JTextField(20);
			LayoutHelper.setConstraints(gbc, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 0.8d);
			fileLocation.add(this.fileField, gbc);
			
			JButton fileBrowser = new JButton(app.getBundle().getString("BROWSE"));
			fileBrowser.addActionListener(new ImportExportFileListener(this));
			LayoutHelper.setConstraints(gbc, 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, 0.2d);
			fileLocation.add(fileBrowser, gbc);
			
			// create the file chooser
			this.fileChooser = new JFileChooser();
	
			// The last export folder comes from the stored preferences, falling back to the
			// USERPROFILE environment variable when no folder was saved; it prefixes each default
			// file name below.
			String lastOpenPath = app.getPreferences().get("setlastexportlocation", System.getenv("USERPROFILE"));
			
			// Each filter matches one extension, and save() decides the format by testing the
			// selected filter against sample names, so these extensions must agree with the ones
			// tested there.
			FileNameExtensionFilter csvFilter = new FileNameExtensionFilter(this.app.getBundle().getString("CSVFILES"), "csv");
			FileNameExtensionFilter encryptedXmlFilter = new FileNameExtensionFilter(this.app.getBundle().getString("ENCRYPTEDXMLFILTER"), "lxe");
			FileNameExtensionFilter htmlFilter = new FileNameExtensionFilter(this.app.getBundle().getString("HTMLFILES"), "html");
			FileNameExtensionFilter lockCryptFilter = new FileNameExtensionFilter(this.app.getBundle().getString("LOCKCRYPTDATABASES"), "lce");
			FileNameExtensionFilter textFilter = new FileNameExtensionFilter(this.app.getBundle().getString("TEXTFILES"), "txt");
			FileNameExtensionFilter xmlFilter = new FileNameExtensionFilter(this.app.getBundle().getString("XMLFILES"), "xml");
			
			// Export offers all six filters; import offers only the encrypted XML, LockCrypt and
			// XML ones.
			if (mode == TransferDirection.Export)
			{
				this.fileChooser.addChoosableFileFilter(csvFilter);
				this.fileChooser.addChoosableFileFilter(encryptedXmlFilter);
				this.fileChooser.addChoosableFileFilter(htmlFilter);
				this.fileChooser.addChoosableFileFilter(lockCryptFilter);
				this.fileChooser.addChoosableFileFilter(textFilter);
				this.fileChooser.addChoosableFileFilter(xmlFilter);
				this.fileChooser.setDialogTitle(app.getBundle().getString("EXPORT") + "...");
			
				// The requested format picks the default file name, filter and path text; for HTML
				// with a stored folder of C:\Data on Windows, for example, the field shows
				// C:\Data\LockCrypt.html.
				switch (this.operation)
				{
					case CSV:
						this.fileChooser.setSelectedFile(new File("LockCrypt.csv"));
						this.fileChooser.setFileFilter(csvFilter);
						this.fileField.setText(lastOpenPath + File.separatorChar + "LockCrypt.csv");
						break;
						
					case EncryptedXML:
						this.fileChooser.setSelectedFile(new File("LockCrypt.lxe"));
						this.fileChooser.setFileFilter(encryptedXmlFilter);
						this.fileField.setText(lastOpenPath + File.separatorChar + "LockCrypt.lxe");
						break;
						
					case HTML:
						this.fileChooser.setSelectedFile(new File("LockCrypt.html"));
						this.fileChooser.setFileFilter(htmlFilter);
						this.fileField.setText(lastOpenPath + File.separatorChar + "LockCrypt.html");
						break;
						
					// Both LockCrypt variants use the .lce file; save() tells them apart by the
					// operation field, not by the filter.
					case LockCrypt:
					case LockCryptCompatibility:
						this.fileChooser.setSelectedFile(new File("LockCrypt.lce"));
						this.fileChooser.setFileFilter(lockCryptFilter);
						this.fileField.setText(lastOpenPath + File.separatorChar + "LockCrypt.lce");
						break;
						
					case TXT:
						this.fileChooser.setSelectedFile(new File("LockCrypt.txt"));
						this.fileChooser.setFileFilter(textFilter);
						this.fileField.setText(lastOpenPath + File.separatorChar + "LockCrypt.txt");
						break;
						
					case XML:
						this.fileChooser.setSelectedFile(new File("LockCrypt.xml"));
						this.fileChooser.setFileFilter(xmlFilter);
						this.fileField.setText(lastOpenPath + File.separatorChar + "LockCrypt.xml");
						break;
				}
			}
			else
			{
				// import mode
				this.fileChooser.addChoosableFileFilter(encryptedXmlFilter);
				this.fileChooser.addChoosableFileFilter(lockCryptFilter);
				this.fileChooser.addChoosableFileFilter(xmlFilter);
				this.fileChooser.setDialogTitle(app.getBundle().getString("IMPORT") + "...");
				
				// CSV, HTML and TXT have no case here, so for them no default path or filter is
				// set in import mode.
				switch (operation)
				{
					case EncryptedXML:
						this.fileChooser.setSelectedFile(new File("LockCrypt.lxe"));
						this.fileChooser.setFileFilter(encryptedXmlFilter);
						this.fileField.setText(lastOpenPath + File.separatorChar + "LockCrypt.lxe");
						break;
						
					case LockCrypt:
					case LockCryptCompatibility:
						this.fileChooser.setSelectedFile(new File("LockCrypt.lce"));
						this.fileChooser.setFileFilter(lockCryptFilter);
						this.fileField.setText(lastOpenPath + File.separatorChar + "LockCrypt.lce");
						break;
						
					case XML:
						this.fileChooser.setSelectedFile(new File("LockCrypt.xml"));
						this.fileChooser.setFileFilter(xmlFilter);
						this.fileField.setText(lastOpenPath + File.separatorChar + "LockCrypt.xml");
						break;
				}
			}
		}
		
		Box includeBox = Box.createVerticalBox();
		includeBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), this.app.getBundle().getString("INCLUDE")));
		{
			/*****************/
			/** Accounts box */
			/*****************/
			
			this.accountsCheckBox = new JCheckBox(this.app.getBundle().getString("ACCOUNTS"));
			// Accounts start included, and this state is passed to External in save().
			this.accountsCheckBox.setSelected(true);
			this.accountsCheckBox.addActionListener(new ToggleEnabledListener(this));
			includeBox.add(this.accountsCheckBox);
			
			Box accountBox = Box.createVerticalBox();
			accountBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			{
				// The group makes all accounts and selected accounts mutually exclusive, with all
				// accounts chosen at start.
				ButtonGroup bg = new ButtonGroup();
				
				this.allAccountsButton = new JRadioButton(this.app.getBundle().getString("ALLACCOUNTS"));
				this.allAccountsButton.setSelected(true);
				accountBox.add(this.allAccountsButton);
				bg.add(this.allAccountsButton);
				
				this.selectedAccountsButton = new JRadioButton(this.app.getBundle().getString("SELECTEDACCOUNTS"));
				accountBox.add(this.selectedAccountsButton);
				bg.add(this.selectedAccountsButton);
				
				JButton accountsSelectButton = new JButton(this.app.getBundle().getString("CHOOSEACCOUNTS") + " " + '\u00bb' );
				accountsSelectButton.addActionListener(new ChooseAccountsListener(this));
				accountBox.add(accountsSelectButton);
			}
			// The account choice controls are shown only when exporting; they still exist on
			// import, where the all-accounts button stays selected when save() reads it.
			if (mode == TransferDirection.Export)
			{
				includeBox.add(accountBox);
			}
	
			/**********************/
			/** Account types box */
			/**********************/
			
			this.accountTypesCheckBox = new JCheckBox(this.app.getBundle().getString("ACCOUNTTYPES"));
			// Account types start unchecked, since a new JCheckBox is unselected.
			includeBox.add(this.accountTypesCheckBox);
		}
		
		/******************/
		/** Buttons panel */
		/******************/
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		{	
			JButton saveButton = new JButton(app.getBundle().getString("OK"));
			saveButton.setActionCommand("saveoptions");
			saveButton.addActionListener(new DisposeIfConfirmedListener(this));
			buttonPanel.add(saveButton);			
			
			JButton closeButton = new JButton(app.getBundle().getString("CANCEL"));
			closeButton.setActionCommand("cancel");
			closeButton.addActionListener(new DisposeListener(this));
			buttonPanel.add(closeButton);
			
			// Both buttons get the same minimum, preferred and maximum size, so they are laid out
			// at equal width.
			saveButton.setMinimumSize(Constants.MINSIZE);
			saveButton.setPreferredSize(Constants.PREFSIZE);
			saveButton.setMaximumSize(Constants.MAXSIZE);
			closeButton.setMinimumSize(Constants.MINSIZE);
			closeButton.setPreferredSize(Constants.PREFSIZE);
			closeButton.setMaximumSize(Constants.MAXSIZE);
		}
		
		/******************/
		/** Add components*/
		/******************/
		
		LayoutHelper.setConstraints(gbc, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1.0d);
		panel.add(fileLocation, gbc);
		
		LayoutHelper.setConstraints(gbc, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1.0d);
		panel.add(includeBox, gbc);
		
		LayoutHelper.setConstraints(gbc, 2, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1.0d);
		panel.add(buttonPanel, gbc);
		
		// Raised only after the three panels are added, so the higher vertical weight reaches the
		// glue and not the panels added before it.
		gbc.weighty = 1.0d;
		LayoutHelper.setConstraints(gbc, 3, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1.0d);
		panel.add(Box.createVerticalGlue(), gbc);
		
		// pack sizes the dialog to its contents before it is centred on the frame and shown, so
		// every component must already be added.
		this.pack();
		this.setLocationRelativeTo(app);
		this.setVisible(true);
	}
	
	/**
	 * Save form content
	 * @return true unless reading or writing the file failed
	 */
	final boolean save()
	{
		// Set by every error path; the method returns its negation.
		boolean abort = false;
		
		// path to the chosen file
		File outfile = new File(this.fileField.getText());
		
		// collects the chosen accounts and options for the export or import
		External exporter = new External(
			app.getBundle(),
			selectedAccounts,
			this.allAccountsButton.isSelected(),
			accountsCheckBox.isSelected(),
			types,
			accountTypesCheckBox.isSelected()
		);
		
		if (this.mode == TransferDirection.Export)
		{
			try
			{
				// The format is found by probing the current filter with one sample file name per
				// extension, in a fixed order where the first match wins; the csv filter accepts
				// 1.csv and lands here, and a filter that accepts any file would also stop at this
				// first test.
				if (this.fileChooser.getFileFilter().accept(new File("1.csv")))
				{
					// This combination shows an error and returns false, so the dialog stays
					// open.
					if (this.accountsCheckBox.isSelected() && this.accountTypesCheckBox.isSelected())
					{
						// CSV export accepts only one of accounts or account types
						JOptionPane.showMessageDialog(this.dialog, this.app.getBundle().getString("ERR_CSVONEOPTION"), this.app.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
						// Setting abort makes save() return false, and no file is written in this
						// case.
						abort = true;
					}
					else
					{
						exporter.exportToCSV(outfile);
					}
				}
				else if (this.fileChooser.getFileFilter().accept(new File("1.lce")))
				{
					// The compatibility variant passes false as the last saveDatabase argument and
					// the normal LockCrypt format passes true; both write to the canonical form of
					// the typed path.
					if (this.operation == ExportFormat.LockCryptCompatibility)
					{
						// getCanonicalPath may throw IOException, which the catch below reports
						// like a failed write.
						this.app.saveDatabase(outfile.getCanonicalPath(), false, false);
					}
					else
					{
						this.app.saveDatabase(outfile.getCanonicalPath(), false, true);
					}
	            }
				else if (this.fileChooser.getFileFilter().accept(new File("1.xml")))
				{
					// The flag is false for the .xml filter and true for the .lxe filter below.
					exporter.exportToXML(outfile, false);
				}
				else if (this.fileChooser.getFileFilter().accept(new File("1.lxe")))
				{
					exporter.exportToXML(outfile, true);
				}
				else if (this.fileChooser.getFileFilter().accept(new File("1.html")))
				{
					exporter.exportToHTML(outfile);
				}
				else
				{
					// Any filter that matched none of the tests above, the text filter included,
					// leads to a plain text export.
					exporter.exportToTxt(outfile);
				}
			}
			catch (IOException ioe)
			{
				// Error code 215 marks a failed export, and the exception's message is appended on
				// a new line.
				JOptionPane.showMessageDialog( this.dialog, this.app.getBundle().getString("ERROR") + "#215: " + this.app.getBundle().getString("ERR_CANTSAVEFILE") + ":\n" + ioe.getLocalizedMessage(), this.app.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
				abort = true;
			}
		}
		else
		{
			// import operation
			try
			{
				// Import probes only the .lce, .xml and .lxe names; a filter that accepts none of
				// them reaches no branch, and save() then returns true without reading anything.
				if (this.fileChooser.getFileFilter().accept(new File("1.lce")))
				{
					if (this.operation == ExportFormat.LockCryptCompatibility)
					{
						// loadDatabase gets false for the compatibility variant and true
						// otherwise, mirroring the export branch.
						this.app.loadDatabase(outfile.getCanonicalPath(), false);
					}
					else
					{
						this.app.loadDatabase(outfile.getCanonicalPath(), true);
					}
	            }
				else if (this.fileChooser.getFileFilter().accept(new File("1.xml")))
				{
					// The frame is passed as well; the flag is false for .xml and true for .lxe.
					exporter.importFromXML(outfile, app, false);
				}
				else if (this.fileChooser.getFileFilter().accept(new File("1.lxe")))
				{
					exporter.importFromXML(outfile, app, true);
				}
			}
	        catch (Exception e)
	        {
	            // Any exception during import, not only IOException, shows error 214 and makes
	            // save() return false.
	            JOptionPane.showMessageDialog(this, this.app.getBundle().getString("ERROR") + "#214: " + this.app.getBundle().getString("ERR_CANTOPENFILE") + ":\n" + e.getLocalizedMessage(), this.app.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
	            abort = true;
	        }
		}
		
		// True means the transfer ran or no branch matched; false means an error dialog was shown.
		return !abort;
	}

	/**
	 * DialogOwner queries are answered from the parent frame's resource bundle.
	 */
	@Override public final ResourceBundle getBundle() { return app.getBundle(); }
	
	/**
	 * Returns the dialog field inherited from the base class rather than this object.
	 */
	@Override public final Component getFrame() { return this.dialog; }

	/**
	 * The bridge reports debug mode exactly when the frame's debug mode is on.
	 */
	@Override public final boolean isDebugEnabled() { return app.isDebugEnabled(); }
}
