/*
 * Dialog that gathers a file path and include options, then imports or exports account data,
 * either through External or through MainFrame's saveDatabase and loadDatabase. The constructor
 * builds the layout and prefills the path from the remembered folder plus a default name for the
 * format, then shows itself. BrowseListener and doImportExport share the chooser fc: the file
 * filter left selected in it decides the real format when OK is pressed. The remembered folder is
 * kept in the parent's preferences under "setlastexportlocation"; Browse writes it and the
 * constructor reads it.
 */
package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.BaseDialog;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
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

public class FrmImportExport extends BaseDialog implements DialogOwner {
	/**
	 * Format requested by the caller; it picks the default file name and filter, and separates
	 * LockCrypt from LockCryptCompatibility when saving or loading .lce files.
	 */
	private ExportFormat type;
	private TransferDirection direction;
	private MainFrame parent;

	private JTextField txtFilename;
	private JFileChooser fc;
	private JCheckBox chkAccounts;
	private JCheckBox chkTypes;
	private JRadioButton radAllAccounts;
	private JRadioButton radSelectedAccounts;
	/**
	 * Maps each non-deleted account to a flag that starts true; being a LinkedHashMap it keeps the
	 * alphabetical insertion order, and it is replaced wholesale by the choose-accounts dialog's
	 * result.
	 */
	private LinkedHashMap<Account, Boolean> accounts = new LinkedHashMap<Account, Boolean>();
	/**
	 * Passed unchanged to External on every OK press.
	 */
	private ArrayList<AccountType> types;

	/**
	 * Constructor
	 * @param parent The main window
	 * @param type The type of data to import or export
	 * @param direction import or export
	 * @param accounts An ArrayList of Account objects
	 * @param types An ArrayList of AccountType objects
	 */
	public FrmImportExport(MainFrame parent, ExportFormat type, TransferDirection direction, ArrayList<Account> accounts, ArrayList<AccountType> types) {
		// The title is picked before any field is set, and parent is dereferenced here, so a null
		// parent fails at once.
		super(parent, ((direction == TransferDirection.Import) ? parent.getBundle().getString("IMPORT") : parent.getBundle().getString("EXPORT")), true);

		this.parent = parent;
		this.type = type;
		this.direction = direction;
		this.types = types;

		//sort accounts
		ArrayList<Account> sorted = new ArrayList<Account>(accounts);
		// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"; an account with a
		// null name would throw here.
		Collections.sort(sorted, new Comparator<Account>() {
			public int compare(Account acc1, Account acc2) {
				return acc1.getName().compareTo(acc2.getName());
			}
		});
		//"accounts" will always be in alphabetical order
		for (Account acc : sorted) {
			// Deleted accounts never enter the map, so neither External nor the account chooser
			// sees them.
			if (!acc.isDeleted()) {
				this.accounts.put(acc, true);
			}
		}

		// Escape closes the dialog without touching result, the same as Cancel.
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		};

		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
		// focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", escapeAction);

		JPanel content = new JPanel(new GridBagLayout());
		content.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
		setContentPane(content);

		GridBagConstraints c = new GridBagConstraints();
		c.insets = Constants.GLOBALINSETS;
		c.weightx = 1;

		// Starting at -1 lets each ++curY yield rows 0, 1, 2 and so on.
		int curY = -1;
		JPanel pnlLocation = new JPanel(new GridBagLayout());
		pnlLocation.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), parent.getBundle().getString("LOCATION")));

		JLabel lblLocation = new JLabel(parent.getBundle().getString("DBFILE"));
		lblLocation.setDisplayedMnemonic('F');
		// The label spans both columns, so it sits above the text field and the Browse button.
		LayoutHelper.setConstraints(c, ++curY, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
		pnlLocation.add(lblLocation, c);

		txtFilename = new JTextField(20);
		LayoutHelper.setConstraints(c, ++curY, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, .8);
		pnlLocation.add(txtFilename, c);

		JButton btnBrowse = new JButton(parent.getBundle().getString("BROWSE"));
		btnBrowse.addActionListener(new BrowseListener());
		// curY is not incremented, so the button shares the text field's row; the weights .8 and
		// .2 split the extra width between them.
		LayoutHelper.setConstraints(c, curY, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .2);
		pnlLocation.add(btnBrowse, c);

		fc = new JFileChooser();
		// The last folder chosen in Browse is reused. When none is stored, the USERPROFILE
		// environment variable is the default, or the user's home folder where it is not set.
		String lastLocation = parent.getPreferences().get("setlastexportlocation", System.getenv("USERPROFILE") != null ? System.getenv("USERPROFILE") : System.getProperty("user.home"));

		FileNameExtensionFilter extCSV = new FileNameExtensionFilter(parent.getBundle().getString("CSVFILES"), "csv");
		FileNameExtensionFilter extEncXML = new FileNameExtensionFilter(parent.getBundle().getString("ENCRYPTEDXMLFILTER"), "lxe");
		FileNameExtensionFilter extHTML = new FileNameExtensionFilter(parent.getBundle().getString("HTMLFILES"), "html");
		FileNameExtensionFilter extLCDBs = new FileNameExtensionFilter(parent.getBundle().getString("LOCKCRYPTDATABASES"), "lce");
		FileNameExtensionFilter extTxt = new FileNameExtensionFilter(parent.getBundle().getString("TEXTFILES"), "txt");
		FileNameExtensionFilter extXML = new FileNameExtensionFilter(parent.getBundle().getString("XMLFILES"), "xml");

		// default selected file
		if (direction == TransferDirection.Export) {
			fc.addChoosableFileFilter(extCSV);
			fc.addChoosableFileFilter(extEncXML);
			fc.addChoosableFileFilter(extHTML);
			fc.addChoosableFileFilter(extLCDBs);
			fc.addChoosableFileFilter(extTxt);
			fc.addChoosableFileFilter(extXML);

			fc.setDialogTitle(parent.getBundle().getString("EXPORT") + "...");

			switch (type) {
			case TXT:
				fc.setSelectedFile(new File("LockCrypt.txt"));
				fc.setFileFilter(extTxt);
				txtFilename.setText(lastLocation + File.separatorChar + "LockCrypt.txt");
				break;
			case XML:
				fc.setSelectedFile(new File("LockCrypt.xml"));
				fc.setFileFilter(extXML);
				txtFilename.setText(lastLocation + File.separatorChar + "LockCrypt.xml");
				break;
			case EncryptedXML:
				fc.setSelectedFile(new File("LockCrypt.lxe"));
				fc.setFileFilter(extEncXML);
				txtFilename.setText(lastLocation + File.separatorChar + "LockCrypt.lxe");
				break;
			case LockCrypt:
			// Both LockCrypt formats use .lce; they differ only in the flag later passed to
			// saveDatabase or loadDatabase.
			case LockCryptCompatibility:
				fc.setSelectedFile(new File("LockCrypt.lce"));
				fc.setFileFilter(extLCDBs);
				txtFilename.setText(lastLocation + File.separatorChar + "LockCrypt.lce");
				break;
			case CSV:
				fc.setSelectedFile(new File("LockCrypt.csv"));
				fc.setFileFilter(extCSV);
				txtFilename.setText(lastLocation + File.separatorChar + "LockCrypt.csv");
				break;
			case HTML:
				fc.setSelectedFile(new File("LockCrypt.html"));
				fc.setFileFilter(extHTML);
				txtFilename.setText(lastLocation + File.separatorChar + "LockCrypt.html");
				break;
			}
		} else {
			// Import offers only three filters, and for TXT, CSV or HTML the switch sets nothing,
			// so the path field starts empty.
			fc.addChoosableFileFilter(extEncXML);
			fc.addChoosableFileFilter(extLCDBs);
			fc.addChoosableFileFilter(extXML);

			fc.setDialogTitle(parent.getBundle().getString("IMPORT") + "...");

			switch (type) {
			case XML:
				fc.setSelectedFile(new File("LockCrypt.xml"));
				fc.setFileFilter(extXML);
				txtFilename.setText(lastLocation + File.separatorChar + "LockCrypt.xml");
				break;
			case EncryptedXML:
				fc.setSelectedFile(new File("LockCrypt.lxe"));
				fc.setFileFilter(extEncXML);
				txtFilename.setText(lastLocation + File.separatorChar + "LockCrypt.lxe");
				break;
			case LockCrypt:
			case LockCryptCompatibility:
				fc.setSelectedFile(new File("LockCrypt.lce"));
				fc.setFileFilter(extLCDBs);
				txtFilename.setText(lastLocation + File.separatorChar + "LockCrypt.lce");
				break;
			}
		}

		Box boxInclude = Box.createVerticalBox();
		boxInclude.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), parent.getBundle().getString("INCLUDE")));
		chkAccounts = new JCheckBox(parent.getBundle().getString("ACCOUNTS"));
		chkAccounts.setSelected(true);
		// Unticking Accounts disables both radio buttons; their selection is kept and still
		// reaches External.
		chkAccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radAllAccounts.setEnabled(chkAccounts.isSelected());
				radSelectedAccounts.setEnabled(chkAccounts.isSelected());
			}
		});
		boxInclude.add(chkAccounts);

        Box boxAccounts = Box.createVerticalBox();
        boxAccounts.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        ButtonGroup grpAccounts = new ButtonGroup();
        radAllAccounts = new JRadioButton(parent.getBundle().getString("ALLACCOUNTS"));
        radAllAccounts.setSelected(true);
        boxAccounts.add(radAllAccounts);
        grpAccounts.add(radAllAccounts);
        radSelectedAccounts = new JRadioButton(parent.getBundle().getString("SELECTEDACCOUNTS"));
        boxAccounts.add(radSelectedAccounts);
        grpAccounts.add(radSelectedAccounts);
        JButton btnChooseAccounts = new JButton(parent.getBundle().getString("CHOOSEACCOUNTS") + " \u00BB");
        btnChooseAccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser gets the current map, and whatever getAccounts returns becomes the
				// new map, while the radio moves to "selected accounts" regardless.
				FrmChooseAccounts frmChooseAccounts = new FrmChooseAccounts(FrmImportExport.this, FrmImportExport.this.accounts);
				radSelectedAccounts.setSelected(true);
				FrmImportExport.this.accounts = frmChooseAccounts.getAccounts();
			}
		});
        boxAccounts.add(btnChooseAccounts);

        // On import the account choices are never shown, so radAllAccounts stays selected and
        // External is told to take all accounts.
        if (direction == TransferDirection.Export) {
			boxInclude.add(boxAccounts);
		}

		chkTypes = new JCheckBox(parent.getBundle().getString("ACCOUNTTYPES"));
		boxInclude.add(chkTypes);

		JPanel buttonBox = new JPanel(new FlowLayout(FlowLayout.TRAILING));

		JButton btnOk = new JButton(parent.getBundle().getString("OK"));
		btnOk.setActionCommand("saveoptions");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog closes with OK only when the transfer reports success; otherwise the
				// error has already been shown and the dialog stays open for another try.
				if (doImportExport()) {
					result = JOptionPane.OK_OPTION;
					dispose();
				}
			}
		});
		buttonBox.add(btnOk);

		JButton btnCancel = new JButton(parent.getBundle().getString("CANCEL"));
		btnCancel.setActionCommand("cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonBox.add(btnCancel);

		btnOk.setMinimumSize(Constants.MINSIZE);
		btnOk.setPreferredSize(Constants.PREFSIZE);
		btnOk.setMaximumSize(Constants.MAXSIZE);
		btnCancel.setMinimumSize(Constants.MINSIZE);
		btnCancel.setPreferredSize(Constants.PREFSIZE);
		btnCancel.setMaximumSize(Constants.MAXSIZE);

		// The outer grid is numbered again from row 0, separate from the rows inside pnlLocation.
		curY = -1; //reset our Y
		LayoutHelper.setConstraints(c, ++curY, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
		content.add(pnlLocation, c);

		LayoutHelper.setConstraints(c, ++curY, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
		content.add(boxInclude, c);

		LayoutHelper.setConstraints(c, ++curY, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
		content.add(buttonBox, c);
		//a glue comp at the end, fill down to absorb unneeded vertical space
		c.weighty = 1;
		LayoutHelper.setConstraints(c, ++curY, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
		content.add(Box.createVerticalGlue(), c);

		pack();
		setLocationRelativeTo(parent);
		// The dialog is shown as the last step of the constructor, after every component is built.
		setVisible(true);
	}

	private boolean doImportExport() {
		boolean success = false;
		// The path is read from the text field as typed, so edits made after Browse are used, and
		// the overwrite check done in Browse does not cover them.
		File fileName = new File(txtFilename.getText());
		// A new External is built on each press from the current map and checkbox states.
		External exporter = new External(parent.getBundle(), accounts, radAllAccounts.isSelected(), chkAccounts.isSelected(), types, chkTypes.isSelected());
		if (direction == TransferDirection.Export) {
			try {
				// The export format comes from the file filter currently chosen in the chooser,
				// not from the type or from the extension typed into the text field. Each filter
				// is probed with a dummy name per extension, and the first branch whose probe is
				// accepted wins, so the order of these tests matters.
				// The all-files filter accepts every probe, so it is the text case and comes first.
				if (fc.getFileFilter() == fc.getAcceptAllFileFilter()) {
					exporter.exportToTxt(fileName);
				} else if (fc.getFileFilter().accept(new File("1.csv"))) {
					if (chkAccounts.isSelected() && chkTypes.isSelected()) {
						JOptionPane.showMessageDialog(dialog, parent.getBundle().getString("ERR_CSVONEOPTION"), parent.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
						return false;
					} else {
						exporter.exportToCSV(fileName);
					}
				} else if (fc.getFileFilter().accept(new File("1.lce"))) {
					// Compatibility passes false as the last saveDatabase argument and the native
					// format passes true.
					if (type == ExportFormat.LockCryptCompatibility) {
						parent.saveDatabase(fileName.getCanonicalPath(), false, false);
					} else {
						parent.saveDatabase(fileName.getCanonicalPath(), false, true);
					}
				} else if (fc.getFileFilter().accept(new File("1.xml"))) {
					exporter.exportToXML(fileName, false);
				} else if (fc.getFileFilter().accept(new File("1.lxe"))) {
					exporter.exportToXML(fileName, true);
				} else if (fc.getFileFilter().accept(new File("1.html"))) {
					exporter.exportToHTML(fileName);
				} else {
					//text or user-supplied file type
					exporter.exportToTxt(fileName);
				}
				// Reached only when the chosen export call returned without an IOException.
				success = true;
			} catch (IOException ex) {
				// Only IOException is caught here; any other exception leaves this method without
				// a message box.
				JOptionPane.showMessageDialog(dialog, parent.getBundle().getString("ERROR") + "#215: " + parent.getBundle().getString("ERR_CANTSAVEFILE") + ":\n" + ex.getLocalizedMessage(), parent.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			}
		} else {
			try {
				// The all-files filter accepts the .lce probe too, so choosing it on import leads
				// to loadDatabase.
				if (fc.getFileFilter().accept(new File("1.lce"))) {
					if (type == ExportFormat.LockCryptCompatibility) {
						parent.loadDatabase(fileName.getCanonicalPath(), false);
					} else {
						parent.loadDatabase(fileName.getCanonicalPath(), true);
					}
				} else if (fc.getFileFilter().accept(new File("1.xml"))) {
					exporter.importFromXML(fileName, parent, false);
				} else if (fc.getFileFilter().accept(new File("1.lxe"))) {
					exporter.importFromXML(fileName, parent, true);
				}
				// success is also set when no branch matched, in which case nothing was read.
				success = true;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, parent.getBundle().getString("ERROR") + "#214: " + parent.getBundle().getString("ERR_CANTOPENFILE") + ":\n" + e.getLocalizedMessage(), parent.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			}

		}

		return success;
	}

	/**
	 * The DialogOwner methods forward to the main window, except getFrame, which returns this
	 * dialog so child dialogs can be placed over it.
	 */
	@Override
	public ResourceBundle getBundle() {
		return parent.getBundle();
	}

	@Override
	public Component getFrame() {
		return dialog;
	}

	@Override
	public boolean isDebugEnabled() {
		return parent.isDebugEnabled();
	}

	/**
	 * Shows the chooser again and again until the user accepts a usable file or cancels, then
	 * copies the file's canonical path into the text field.
	 */
	class BrowseListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			boolean gotFile = false;
			File selectedFile = null;
			int ret;
			while (!gotFile) {
				// Any result other than approve or cancel, such as JFileChooser.ERROR_OPTION,
				// matches no branch below, so the loop shows the chooser again.
				ret = JFileChooser.CANCEL_OPTION;
				if (direction == TransferDirection.Import) {
					ret = fc.showOpenDialog(dialog);
				} else {
					ret = fc.showSaveDialog(dialog);
				}

				if (ret == JFileChooser.APPROVE_OPTION) {
					selectedFile = fc.getSelectedFile();
					// The folder is remembered before the existence checks, so even a rejected
					// choice updates it; flush is only reached once a file is accepted.
					parent.getPreferences().put("setlastexportlocation", selectedFile.getParent());
					if (direction == TransferDirection.Export) {
						// Answering No to the overwrite prompt leaves gotFile false, which reopens
						// the chooser.
						if (selectedFile.exists()) {
							if (JOptionPane.showConfirmDialog(dialog, parent.getBundle().getString("ERR_FILEEXISTS_DESC"), parent.getBundle().getString("ERR_FILEEXISTS"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
								gotFile = true;
							}
						} else {
							gotFile = true;
						}
					} else {
						//imports
						if (!selectedFile.exists()) {
							JOptionPane.showMessageDialog(dialog, parent.getBundle().getString("ERR_FILENOTFOUND_DESC"), parent.getBundle().getString("ERR_FILENOTFOUND"), JOptionPane.WARNING_MESSAGE);
						} else {
							gotFile = true;
						}
					}
				} else if (ret == JFileChooser.CANCEL_OPTION) {
					return;
				}
			}
			try {
				// If getCanonicalPath throws, the text field keeps its old value, and errors from
				// getCanonicalPath or flush are silently dropped.
				txtFilename.setText(fc.getSelectedFile().getCanonicalPath());
				parent.getPreferences().flush();
			} catch (Exception ignore) { }
		}
	}
}
