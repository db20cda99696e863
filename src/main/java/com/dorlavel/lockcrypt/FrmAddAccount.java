/*
 * Shows a form dialog for adding or editing an account: name, group and type rows at the top, then
 * one row per field of the account's type, an icon grid, optional notes and the buttons. The
 * constructor works on a clone of the given account and builds the three fixed rows once.
 * getTextFields tears down and rebuilds everything below them whenever the type or the field set
 * changes, and callers copy typed values back into the clone first so they survive. fieldMap and
 * hiddenMap are shared state refilled on each rebuild. After the dialog closes with OK, getAccount
 * reads them along with the combos and the icon grid to assemble a new Account.
 */
package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.BaseDialog;
import com.dorlavel.lockcrypt.ui.GradientPanel;
import com.dorlavel.lockcrypt.ui.IconTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Implements DialogOwner so that the field, password generator and auto-type dialogs it opens can
 * use it as their owner.
 */
public class FrmAddAccount extends BaseDialog implements DialogOwner {
	private ResourceBundle lang;
	private DialogOwner owner;
	private Account account;
	private JPanel content;
	private JPanel buttonBox;
	/**
	 * One constraints object is reused for every add, and getTextFields keeps adjusting it, so
	 * each add sets its constraints first.
	 */
	private GridBagConstraints c;
	private JScrollPane scrollContainer;
	private JTextField txtAccName;
	private JComboBox cAccGroup;
	private JComboBox cAccType;
	private JTextArea txtNotes;
	/**
	 * Maps each icon name to its {row, column} cell in the icon grid; iconBox fills it.
	 */
	private HashMap<String, int[]> iconMap;
	private JTable iconTable;
	/**
	 * Maps the raw field key, including any "~}" prefix, to the text box of each visible row, in
	 * display order; every rebuild refills it.
	 */
	private LinkedHashMap<String, JTextField> fieldMap;
	/**
	 * Holds the values of "~}!" fields that get no row because debug mode is off; getAccount
	 * writes them back unchanged.
	 */
	private LinkedHashMap<String, String> hiddenMap;
	/**
	 * The account's own type when its name is not among the non-deleted types, kept so it can be
	 * selected again from the type combo.
	 */
	private AccountType tempType;
	private boolean editing;
	/**
	 * The name before editing, which lets validateAccount accept an edited account that keeps its
	 * own name.
	 */
	private String origName;
	private AccountTree accountTree;
	public ArrayList<AccountType> types;
	public ArrayList<AccountGroup> groups;

	public FrmAddAccount(DialogOwner owner, Account origaccount, boolean editing, ResourceBundle lang, AccountTree accountTree, ArrayList<AccountType> types, ArrayList<AccountGroup> groups) {
		super((owner.getFrame() instanceof JFrame ? (JFrame)owner.getFrame() : null), true);
		this.owner = owner;
		// Works on a clone, so the caller's account stays untouched; getAccount builds the result.
		this.account = (Account)origaccount.clone();
		this.editing = editing;
		this.origName = origaccount.getName();
		this.lang = lang;
		this.accountTree = accountTree;
		this.types = types;
		this.groups = groups;

		// Escape closes the dialog without setting an OK result.
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				FrmAddAccount.this.dispose();
			}
		};
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE", escapeAction);

		content = new JPanel(new GridBagLayout());
		content.setBorder(Constants.EMPTYBORDER);
		scrollContainer = new JScrollPane(content, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollContainer.setBorder(null);
		setContentPane(scrollContainer);
		c = new GridBagConstraints();
		c.insets = Constants.GLOBALINSETS;

		LayoutHelper.setConstraints(c, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		JLabel lblaccname = new JLabel(lang.getString("NAME") + ":");
		content.add(lblaccname, c);

		txtAccName = new JTextField(12);
		lblaccname.setLabelFor(txtAccName);
		txtAccName.setText(account.getName());
		LayoutHelper.setConstraints(c, 0, 1, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0);
		content.add(txtAccName, c);

		LayoutHelper.setConstraints(c, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		JLabel lblaccgroup = new JLabel(lang.getString("GROUP") + ":");
		content.add(lblaccgroup, c);

		cAccGroup = new JComboBox();
		lblaccgroup.setLabelFor(cAccGroup);

		// A fixed root group entry comes first, ahead of the non-deleted groups.
		cAccGroup.addItem("LockCrypt");

		for (AccountGroup group : groups) {
			if (!group.isDeleted()) {
				cAccGroup.addItem(group.getName());
			}
		}

		cAccGroup.setSelectedItem(account.getGroup());
		LayoutHelper.setConstraints(c, 1, 1, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0);
		content.add(cAccGroup, c);

		LayoutHelper.setConstraints(c, 2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		JLabel lblacctype = new JLabel(lang.getString("TYPE") + ":");
		content.add(lblacctype, c);

		cAccType = new JComboBox();
		lblacctype.setLabelFor(cAccType);

		for (AccountType opt : types) {
			if (!opt.isDeleted) {
				cAccType.addItem(opt.getName());
			}
		}

		// When editing, the account keeps its vault. When adding with no listed type, the
		// constructor returns here, before the buttons, icon grid and fields are built, and the
		// dialog is never made visible.
		if (editing) {
			setTitle(lang.getString("EDITACCOUNT"));
		} else {
			if (cAccType.getItemCount() == 0) {
				JOptionPane.showMessageDialog(this, lang.getString("ERR_NOTYPESFOUND_DESC"), lang.getString("ERR_NOTYPESFOUND"), JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				setTitle(lang.getString("ADDACCOUNT"));
			}

			try {
				// Prefer the type named "Blank". If the lookup throws, fall back to the first
				// entry of types.
				// The account gets a copy of the type, so editing its fields leaves the template unchanged.
				account.setVault(types.get(LayoutHelper.indexOfNamedItem("Blank", types, "list")).clone());
			} catch (Exception e) {
				account.setVault(types.get(0).clone());
			}
		}

		// Selects the account's type in the combo by name; for example, items Blank and Email with
		// type Email select index 1.
		boolean foundIndex = false;

		for (int i = 0; i < cAccType.getItemCount(); i++) {
			if (cAccType.getItemAt(i).toString().equals(account.getType())) {
				foundIndex = true;
				cAccType.setSelectedIndex(i);

				break;
			}
		}

		// The type is not listed, so its vault becomes tempType and is appended as the last item
		// to keep it selectable.
		if (!foundIndex) {
			tempType = account.getVault();
			cAccType.addItem(tempType.getName());
			cAccType.setSelectedIndex(cAccType.getItemCount() - 1);
		}

		LayoutHelper.setConstraints(c, 2, 1, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0);
		content.add(cAccType, c);

		// Registered only after the initial selection, so setting that selection does not trigger
		// a rebuild.
		cAccType.addItemListener(new AccTypeChoiceListener());
		buttonBox = new JPanel();
		buttonBox.setLayout(new BoxLayout(buttonBox, BoxLayout.LINE_AXIS));

		JButton btnOk = new JButton();
		JButton btnCancel = new JButton(lang.getString("CANCEL"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog closes with OK only when the name passes validateAccount; otherwise
				// it stays open.
				if (FrmAddAccount.this.validateAccount()) {
					result = JOptionPane.OK_OPTION;
					dispose();
				}
			}
		});

		if (editing) {
			btnOk.setActionCommand("edit");
			btnOk.setText(lang.getString("SAVE"));
		} else {
			btnOk.setActionCommand("add");
			btnOk.setText(lang.getString("ADD"));
		}

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		JButton btnConfigureAutotype = new JButton(lang.getString("CONFIGAUTOTYPE"));

		btnConfigureAutotype.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				configureAutoType();
			}
		});

		try {
			ImageIcon icoName = new ImageIcon();
			URL URLicon = getClass().getResource("images/autotype_16.png");
			icoName.setImage(Toolkit.getDefaultToolkit().getImage(URLicon));
			btnConfigureAutotype.setIcon(icoName);
		} catch (Exception e) {
		}

		buttonBox.add(btnConfigureAutotype);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(btnOk);
		buttonBox.add(Box.createHorizontalStrut(10));
		buttonBox.add(btnCancel);
		btnOk.setMinimumSize(Constants.MINSIZE);
		btnOk.setPreferredSize(Constants.PREFSIZE);
		btnOk.setMaximumSize(Constants.MAXSIZE);
		btnConfigureAutotype.setMinimumSize(new Dimension(Constants.MINSIZE.width * 2, Constants.MINSIZE.height));
		btnConfigureAutotype.setPreferredSize(new Dimension(Constants.PREFSIZE.width * 2, Constants.PREFSIZE.height));
		btnConfigureAutotype.setMaximumSize(new Dimension(Constants.MAXSIZE.width * 2, Constants.MAXSIZE.height));
		btnCancel.setMinimumSize(Constants.MINSIZE);
		btnCancel.setPreferredSize(Constants.PREFSIZE);
		btnCancel.setMaximumSize(Constants.MAXSIZE);
		// Enter triggers OK and goes through the same validation.
		getRootPane().setDefaultButton(btnOk);
		// The icon grid and both maps must exist before getTextFields, which adds and selects the
		// grid and clears the maps.
		iconTable = iconBox();
		fieldMap = new LinkedHashMap<String, JTextField>();
		hiddenMap = new LinkedHashMap<String, String>();
		setMinimumSize(new Dimension(490, 400));
		setPreferredSize(new Dimension(520, 450));
		setLocationRelativeTo(owner.getFrame());
		// Builds the field rows and packs the dialog; setVisible comes last so the first display
		// already has its full size.
		getTextFields();
		setVisible(true);
	}

	private void getTextFields() {
		// Field rows start one row below the constraints' current row.
		int cury = c.gridy + 1;

		// keep the name, group and type rows (6 components), rebuild everything after them
		int componentCount = content.getComponentCount();

		// Removes from the end backwards so the indexes of the components not yet removed stay
		// valid.
		for (int i = componentCount - 1; i >= 6; i--) {
			content.remove(content.getComponent(i));
		}

		c.weighty = 0.0;
		fieldMap.clear();
		hiddenMap.clear();
		JComboBox curlabel;
		HashMap<String, JComboBox> labelmap = new HashMap<String, JComboBox>();
		// Values come from the vault, so callers must copy typed text into the account before a
		// rebuild or it is lost.
		LinkedHashMap<String, String> fields = account.getVault().getFieldMap();

		for (String fieldname : fields.keySet()) {
			LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.5);
			boolean obfuscated = false;
			boolean phoneNumber = false;
			boolean url = false;
			String prettyName;

			// names starting with "~}" carry a flag character before the visible name
			if (fieldname.startsWith("~}")) {
				// The flag is the character at index 2 and the visible name starts at index 3; for
				// example "~}*PIN" shows as "PIN" with a password box. An unknown flag keeps the
				// whole raw key as the name.
				switch (fieldname.charAt(2)) {
					case '!': // hidden, shown only in debug mode
						prettyName = fieldname.substring(3);

						// In debug mode the hidden field falls through and is shown as an ordinary
						// text row; otherwise its value is parked in hiddenMap and no row is
						// built.
						if (owner.isDebugEnabled()) {
						} else {
							hiddenMap.put(fieldname, account.getFieldValue(fieldname));

							continue;
						}

						break;

					case '#': // phone number
						prettyName = fieldname.substring(3);
						phoneNumber = true;

						break;

					case '*': // password
						prettyName = fieldname.substring(3);
						obfuscated = true;

						break;

					case 'u': // URL
						prettyName = fieldname.substring(3);
						url = true;

						break;

					default:
						prettyName = fieldname;
				}
			} else {
				prettyName = fieldname;
			}

			// Item 0 shows the field name and the other items are actions; after any action the
			// combo is back on item 0, either reset directly or recreated by the rebuild.
			String[] comboOptions = { prettyName, lang.getString("RENAMEFIELD"), lang.getString("DELFIELD"), lang.getString("MARKASPASSWORD"), lang.getString("PHONENUMBER"), lang.getString("MARKASURL") };
			curlabel = new JComboBox(comboOptions);
			curlabel.setSelectedIndex(0);
			labelmap.put(fieldname, curlabel);
			curlabel.addActionListener(new ActionListener() {
				@SuppressWarnings("unchecked") public void actionPerformed(ActionEvent e) {
					JComboBox src = (JComboBox)e.getSource();
					String itm = (String)src.getSelectedItem();

					// Rename resets the combo and hands the visible name to the field dialog.
					if (itm.equals(lang.getString("RENAMEFIELD"))) {
						src.setSelectedIndex(0);
						showAddFieldDialog((String)src.getItemAt(0), true);
					} else if (itm.equals(lang.getString("DELFIELD"))) {
						// Each action below first copies every visible box into the account so
						// typed values survive the rebuild, then calls the account with the
						// visible name from item 0 and rebuilds the rows.
						LinkedHashMap<String, String> fields = account.getVault().getFieldMap();

						for (String fieldname : fields.keySet()) {
							JTextField box = fieldMap.get(fieldname);
							if (box != null) {
								account.putField(fieldname, box.getText());
							}
						}

						account.removeField((String)src.getItemAt(0));
						getTextFields();
					} else if (itm.equals(lang.getString("MARKASPASSWORD"))) {
						LinkedHashMap<String, String> fields = account.getVault().getFieldMap();

						for (String fieldname : fields.keySet()) {
							JTextField box = fieldMap.get(fieldname);
							if (box != null) {
								account.putField(fieldname, box.getText());
							}
						}

						account.hideField((String)src.getItemAt(0));
						getTextFields();
					} else if (itm.equals(lang.getString("PHONENUMBER"))) {
						LinkedHashMap<String, String> fields = account.getVault().getFieldMap();

						for (String fieldname : fields.keySet()) {
							JTextField box = fieldMap.get(fieldname);
							if (box != null) {
								account.putField(fieldname, box.getText());
							}
						}

						account.protectField((String)src.getItemAt(0));
						getTextFields();
					} else if (itm.equals(lang.getString("MARKASURL"))) {
						LinkedHashMap<String, String> fields = account.getVault().getFieldMap();

						for (String fieldname : fields.keySet()) {
							JTextField box = fieldMap.get(fieldname);
							if (box != null) {
								account.putField(fieldname, box.getText());
							}
						}

						account.exposeField((String)src.getItemAt(0));
						getTextFields();
					}
				}
			});
			content.add(curlabel, c);

			JTextField curfield = null;

			// A password field takes two grid rows: the box with a generate button, then a
			// strength meter.
			if (obfuscated) {
				Box pnlPassword = Box.createHorizontalBox();
				LayoutHelper.setConstraints(c, cury, 1, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 1.0);
				content.add(pnlPassword, c);
				cury++;
				curfield = new JTextField(22);
				// Hue 0, saturation 0.32 and brightness 1 give a pale red background that marks
				// the box as a password.
				curfield.setBackground(Color.getHSBColor(0.0f, 0.32f, 1.0f));
				curfield.setText(account.getFieldValue(fieldname));
				fieldMap.put(fieldname, curfield);
				pnlPassword.add(fieldMap.get(fieldname));
				pnlPassword.add(Box.createHorizontalStrut(5));

				JButton btnGenerate = new JButton("");
				btnGenerate.setHorizontalAlignment(SwingConstants.LEFT);
				btnGenerate.setToolTipText(lang.getString("PWGEN_GENERATE"));

				try {
					ImageIcon icoName = new ImageIcon();
					URL URLicon = getClass().getResource("images/password_16.png");
					icoName.setImage(Toolkit.getDefaultToolkit().getImage(URLicon));
					btnGenerate.setIcon(icoName);
				} catch (Exception ignore) {
				}

				pnlPassword.add(btnGenerate);

				JLabel lblPWMeter;
				JLabel lblBitStrength;
				GradientPanel pnlPasswordStrength = new GradientPanel(new BorderLayout());
				LayoutHelper.setConstraints(c, cury, 1, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 1.0);
				content.add(pnlPasswordStrength, c);
				cury++;
				pnlPasswordStrength.setBorder(BorderFactory.createLineBorder(Color.black));

				// The meter shows a percentage with its description and the bit strength, all from
				// PWStrengthChecker, and the panel gradient follows the same percentage.
				int pwStrength = PWStrengthChecker.checkStrength(curfield.getText());
				lblPWMeter = new JLabel(pwStrength + "% - " + PWStrengthChecker.getStrengthDescription(pwStrength, lang));
				lblBitStrength = new JLabel(PWStrengthChecker.calculateBitStrength(curfield.getText()) + " bits");
				PWStrengthChecker.setPanelGradient(pnlPasswordStrength, pwStrength);
				// The percentage sits at the line start, the bit count at the line end.
				pnlPasswordStrength.add(lblPWMeter, BorderLayout.BEFORE_LINE_BEGINS);
				pnlPasswordStrength.add(lblBitStrength, BorderLayout.AFTER_LINE_ENDS);

				curfield.addKeyListener(new KeyListener() {
					public void keyTyped(KeyEvent e) {
					}

					public void keyPressed(KeyEvent e) {
					}

					// Recomputes all three meter parts from the box text after each key release.
					public void keyReleased(KeyEvent e) {
						String pw = ((JTextField)e.getSource()).getText();
						int pwStrength = PWStrengthChecker.checkStrength(pw);
						lblPWMeter.setText(pwStrength + "% - " + PWStrengthChecker.getStrengthDescription(pwStrength, lang));
						PWStrengthChecker.setPanelGradient(pnlPasswordStrength, pwStrength);
						lblBitStrength.setText(PWStrengthChecker.calculateBitStrength(pw) + " bits");
					}
				});

				btnGenerate.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Centres the generator over this dialog: with this dialog at x 100 and
						// 520 wide and the generator 300 wide, x is 100 + (520 - 300) / 2 = 210.
						// The password is read after setVisible returns, and an empty result
						// leaves the field unchanged.
						PasswordGeneratorDialog frmPWGen = new PasswordGeneratorDialog(dialog, lang);
						Point parentLoc = dialog.getLocation();
						frmPWGen.setLocation((parentLoc.x + (dialog.getWidth() - frmPWGen.getWidth()) / 2), (parentLoc.y + (dialog.getHeight() - frmPWGen.getHeight()) / 2));
						frmPWGen.setVisible(true);

						String selectedPassword = frmPWGen.getPassword();

						if (selectedPassword.length() > 0) {
							// Writes into the box by field key, then refreshes the meter itself,
							// because setText fires no key event.
							fieldMap.get(fieldname).setText(selectedPassword);
							int pwStrength = PWStrengthChecker.checkStrength(selectedPassword);
							lblPWMeter.setText(pwStrength + "% - " + PWStrengthChecker.getStrengthDescription(pwStrength, lang));
							PWStrengthChecker.setPanelGradient(pnlPasswordStrength, pwStrength);
							lblBitStrength.setText(PWStrengthChecker.calculateBitStrength(selectedPassword) + " bits");
						}
					}
				});
			} else {
				if (phoneNumber) {
					curfield = new JTextField(22) {
						// Paints a phone icon inside the right end of the box. x0 is the width
						// minus the default border's right inset minus the image width, and the
						// right margin becomes width - x0 so text stops before the icon. For
						// example, width 200, inset 3 and image 16 give x0 181 and a margin of 19.
						// If the image fails to load, the error is ignored and the box stays
						// plain.
						protected void paintComponent(Graphics g) {
							super.paintComponent(g);

							try {
								URL url = getClass().getResource("images/phone.png");
								BufferedImage image = ImageIO.read(url);
								Border border = UIManager.getBorder("TextField.border");
								JTextField defaultField = new JTextField();
								int x0 = getWidth() - border.getBorderInsets(defaultField).right - image.getWidth();
								setMargin(new Insets(2, 2, 2, getWidth() - x0));
								int y = (getHeight() - image.getHeight()) / 2;
								g.drawImage(image, x0, y, this);
							} catch (Exception e) {
							}
						}
					};
				} else if (url) {

					curfield = new JTextField(22) {
						// Places the icon the same way as the phone field, with a different image
						// for URL fields.
						protected void paintComponent(Graphics g) {
							super.paintComponent(g);

							try {
								URL url = getClass().getResource("images/language_16.png");
								BufferedImage image = ImageIO.read(url);
								Border border = UIManager.getBorder("TextField.border");
								JTextField defaultField = new JTextField();
								int x0 = getWidth() - border.getBorderInsets(defaultField).right - image.getWidth();
								setMargin(new Insets(2, 2, 2, getWidth() - x0));
								int y = (getHeight() - image.getHeight()) / 2;
								g.drawImage(image, x0, y, this);
							} catch (Exception e) {
							}
						}
					};
				} else {
					curfield = new JTextField(22);
				}

				// Non-password fields take a single row, registered in fieldMap under the raw key.
				fieldMap.put(fieldname, curfield);
				curfield.setText(account.getFieldValue(fieldname));
				LayoutHelper.setConstraints(c, cury, 1, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 1.0);
				content.add(fieldMap.get(fieldname), c);
				cury++;
			}
		}

		// After the fields come the add-field button, then the icon label row and the grid.
		LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.5);

		JButton btnaddfield = new JButton(lang.getString("ADDFIELD"));
		btnaddfield.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAddFieldDialog("", false);
			}
		});

		btnaddfield.setHorizontalAlignment(SwingConstants.LEFT);

		try {
			ImageIcon icoName = new ImageIcon();
			URL URLicon = getClass().getResource("images/add_16.png");
			icoName.setImage(Toolkit.getDefaultToolkit().getImage(URLicon));
			btnaddfield.setIcon(icoName);
		} catch (Exception e) {
		}

		content.add(btnaddfield, c);
		cury++;
		LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.5);

		Box pnlIcon = Box.createHorizontalBox();
		content.add(pnlIcon, c);

		JLabel lblIcon = new JLabel(lang.getString("ICON") + ":");
		lblIcon.setLabelFor(iconTable);
		lblIcon.setBorder(null);
		pnlIcon.add(lblIcon);
		pnlIcon.add(Box.createHorizontalGlue());

		JButton btnMoreIcons = new JButton("");
		btnMoreIcons.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(null, lang.getString("ICONSNEEDED"), lang.getString("ICON"), JOptionPane.INFORMATION_MESSAGE);
			}
		});

		btnMoreIcons.setHorizontalAlignment(SwingConstants.LEFT);

		try {
			ImageIcon icoName = new ImageIcon();
			URL URLicon = getClass().getResource("images/bulb_16.png");
			icoName.setImage(Toolkit.getDefaultToolkit().getImage(URLicon));
			btnMoreIcons.setIcon(icoName);
		} catch (Exception e) {
		}

		pnlIcon.add(btnMoreIcons);
		LayoutHelper.setConstraints(c, cury, 1, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0);
		content.add(iconTable, c);
		iconTable.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		// A new account with an empty name selects the default icon. A named account selects its
		// own icon; if iconMap has no entry for it, the null lookup is caught and the default is
		// used, and if that is missing too nothing is selected.
		if (!account.getName().equals("")) {
			try {
				int[] currentIconLoc = iconMap.get(account.getIcon());
				iconTable.changeSelection(currentIconLoc[0], currentIconLoc[1], false, false);
			} catch (NullPointerException e) {
				try {
					int[] defaultIconLoc = iconMap.get("default");
					iconTable.changeSelection(defaultIconLoc[0], defaultIconLoc[1], false, false);
				} catch (NullPointerException ignore) {
				}
			}
		} else {
			int[] defaultIconLoc = iconMap.get("default");
			iconTable.changeSelection(defaultIconLoc[0], defaultIconLoc[1], false, false);
		}

		cury++;

		if (account.isShowNotes()) {
			LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.5);

			JLabel lblNotes = new JLabel(lang.getString("NOTES") + ":");
			content.add(lblNotes, c);
			// The notes area grows in both directions.
			LayoutHelper.setConstraints(c, cury, 1, 0, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0);
			// A rebuild reuses the text of the previous notes area, so notes typed before a type
			// or field change are kept; the account's notes are used only the first time.
			txtNotes = new JTextArea(txtNotes != null ? txtNotes.getText() : account.getNotes(), 4, 15);
			txtNotes.setLineWrap(true);
			txtNotes.setWrapStyleWord(true);

			JScrollPane scrollNotes = new JScrollPane(txtNotes);
			scrollNotes.setMaximumSize(new Dimension(1000, 1000));
			content.add(scrollNotes, c);
			cury++;
		}

		// The glue row takes all spare height so the rows stay at the top; weighty is then reset
		// so the button row does not stretch as well.
		c.weighty = 1.0;
		LayoutHelper.setConstraints(c, cury, 1, 0, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 1.5);
		content.add(Box.createVerticalGlue(), c);
		cury++;
		c.weighty = 0.0;
		LayoutHelper.setConstraints(c, cury, 0, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.5);
		content.add(buttonBox, c);
		content.revalidate();
		validate();
		pack();

		// If the packed dialog is taller than the screen minus 20 pixels, the maximum size is
		// capped at 750 wide and 85% of that height and the dialog is packed again; a 1080 screen
		// gives 1060 and a cap of 901.
		double screenHeight = Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 20.0D;

		if (getHeight() > screenHeight) {
			setMaximumSize(new Dimension(750, (int)Math.round(screenHeight * 0.85D)));
			pack();
		}

		// After each rebuild, focus returns to the name box and the view scrolls back to the top.
		txtAccName.requestFocusInWindow();
		scrollContainer.getViewport().setViewPosition(new Point(0, 0));
	}

	/**
	 * Lays out all icon names row by row in 8 columns and records each cell in iconMap; sorting
	 * changes the shared Constants.iconNames array in place. For example, index 9 lands at row 1,
	 * column 1. Any exception is printed.
	 */
	private JTable iconBox() {
		try {
			int iconIndex = 0;
			int cols = 8;
			int numIcons = Constants.iconNames.length;

			iconMap = new HashMap();

			IconTableModel iconTableModel = new IconTableModel(cols);
			Arrays.sort(Constants.iconNames);

			int i = 0;
			int j = 0;

			while (iconIndex < numIcons) {
				iconTableModel.add(Constants.iconNames[iconIndex]);
				iconMap.put(Constants.iconNames[iconIndex], new int[] { i, j });

				// After the last column, j wraps to 0 and i moves to the next row.
				if (j == cols - 1) {
					j = 0;
					i++;
				} else {
					j++;
				}

				iconIndex++;
			}

			iconTableModel.complete();
			iconTable = new JTable(iconTableModel);
			iconTable.setTableHeader(null);
			iconTable.setShowGrid(false);
			iconTable.setRowHeight(38);
			iconTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			iconTable.setCellSelectionEnabled(true);

			TableCellRenderer ImageRenderer = new TypeIconRenderer();

			for (i = 0; i < cols; i++) {
				TableColumn column = iconTable.getColumnModel().getColumn(i);
				column.setCellRenderer(ImageRenderer);
				column.setPreferredWidth(38);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iconTable;
	}

	/**
	 * With editing set, oldname is renamed to newname; otherwise newname is added with an empty
	 * value. In both cases the rows are rebuilt from the vault.
	 */
	private void addField(String oldname, String newname, boolean editing) {
		if (editing) {
			account.getVault().renameField(oldname, newname);
		} else {
			account.getVault().getFieldMap().put(newname, "");
		}

		getTextFields();
	}

	private void showAddFieldDialog(String fieldName, boolean editing) {
		// Copies the name and each visible box into the account first, because addField's rebuild
		// reads values from the account.
		account.setName(txtAccName.getText());
		LinkedHashMap<String, String> fields = account.getVault().getFieldMap();

		for (String fieldname : fields.keySet()) {
			JTextField box = fieldMap.get(fieldname);
			if (box != null) {
				account.putField(fieldname, box.getText());
			}
		}

		// The field dialog gets the account and the current name; its result is read once the
		// constructor returns.
		FrmAddField addFieldDialog = new FrmAddField(this, account, fieldName, editing, lang);

		// OK_OPTION means the dialog was confirmed; any other result leaves the fields
		// unchanged.
		if (addFieldDialog.getResult() == JOptionPane.OK_OPTION) {
			addField(fieldName, addFieldDialog.getFieldName(), editing);
		}
	}

	private void configureAutoType() {
		// Runs only where the os.name property starts with "windows", ignoring case; anywhere else
		// an error message is shown.
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			boolean autoTypeConfigExists = hiddenMap.containsKey("~}!AutoType");
			FrmAutoType frmAutoType = null;
			// The auto-type dialog is offered the raw keys of the visible fields, in row order.
			ArrayList<String> fields = new ArrayList();

			for (String fieldname : fieldMap.keySet()) {
				fields.add(fieldname);
			}

			if (autoTypeConfigExists) {
				frmAutoType = new FrmAutoType((DialogOwner)dialog, hiddenMap.get("~}!AutoType"), fields);
			} else {
				frmAutoType = new FrmAutoType((DialogOwner)dialog, fields);
			}

			// On OK the config goes into hiddenMap, which getAccount copies into the result.
			if (frmAutoType.getResult() == JOptionPane.OK_OPTION) {
				hiddenMap.put("~}!AutoType", frmAutoType.getConfig());
				account.putField("~}!AutoType", frmAutoType.getConfig()); // kept when the fields are rebuilt
			}
		} else {
			JOptionPane.showMessageDialog(this, "AutoType is only available for Windows.\nIf you'd like to add AutoType to another platform please email developer@mail.example for more information.", lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private boolean validateAccount() {
		// Rejects a name that is empty after trimming, then a name already found in the account
		// tree.
		String accName = txtAccName.getText().trim();

		if (accName.length() == 0) {
			// Focus moves to the name box before the message, so the user lands there after
			// dismissing it.
			txtAccName.requestFocusInWindow();
			JOptionPane.showMessageDialog(this, lang.getString("ERR_ACCOUNTBLANK"), lang.getString("ERR_ACCOUNTNAMEINVALID"), JOptionPane.ERROR_MESSAGE);

			return false;
		}

		// The duplicate-name check applies when adding or renaming, so an edited account is not rejected
		// for its own existing name.
		if ((LayoutHelper.indexOfTreeRow(accName, accountTree) >= 0) && (!editing || !accName.equals(origName))) {
			txtAccName.selectAll();
			JOptionPane.showMessageDialog(this, lang.getString("ERR_ACCOUNTEXISTS"), lang.getString("ERR_ACCOUNTNAMEINVALID"), JOptionPane.ERROR_MESSAGE);

			return false;
		}

		return true;
	}

	/**
	 * These DialogOwner methods let child dialogs treat this one as their owner: the bundle and
	 * debug flag come from this dialog's own owner, and the frame is this dialog.
	 */
	public ResourceBundle getBundle() {
		return owner.getBundle();
	}

	public Component getFrame() {
		return dialog;
	}

	public boolean isDebugEnabled() {
		return owner.isDebugEnabled();
	}

	/**
	 * Builds a fresh Account from the widgets and replaces the working clone with it. The icon is
	 * the value of the selected grid cell. Visible field values go in first, in row order, then
	 * the hidden ones. Notes are read only when shown and are otherwise empty. The created time is
	 * kept and the modified time is set to now.
	 */
	public Account getAccount() {
		if (this.account == null) {
			return null;
		}

		String acctype = ((String)cAccType.getSelectedItem());
		String accicon = iconTable.getValueAt(iconTable.getSelectedRow(), iconTable.getSelectedColumn()).toString();
		String accgroup = cAccGroup.getSelectedItem().toString();
		long acccreated = this.account.getCreated();

		LinkedHashMap<String, String> tempmap = new LinkedHashMap<String, String>();

		for (Object fieldnameobj : fieldMap.keySet()) {
			String fieldname = fieldnameobj.toString();
			JTextField box = fieldMap.get(fieldname);
			String val = box.getText();
			tempmap.put(fieldname, val);
		}

		for (Object fieldnameobj : hiddenMap.keySet()) {
			tempmap.put(fieldnameobj.toString(), hiddenMap.get(fieldnameobj.toString()));
		}

		boolean showNotes = this.account.isShowNotes();
		String notes = "";

		if (showNotes) {
			notes = txtNotes.getText();
		}

		String typeID = "";
		// The type id comes from the listed type with the chosen name, then from tempType, and is
		// otherwise empty.
		int idx = LayoutHelper.indexOfNamedItem(acctype, this.types, "visible");
		if (idx >= 0) {
			typeID = this.types.get(idx).getId();
		} else if (this.tempType != null) {
			typeID = this.tempType.getId();
		}
		AccountType info = new AccountType(typeID, acctype, tempmap, showNotes, notes);
		account = new Account(txtAccName.getText(), acctype, accicon, info, true, accgroup, acccreated, new Date().getTime());

		return account;
	}

	 /**
	  * Switches the account's vault to the chosen type and rebuilds the rows; because the vault is
	  * replaced, values typed into the old type's fields are not carried over.
	  */
	 class AccTypeChoiceListener implements ItemListener {
		AccTypeChoiceListener() {
		}

		/**
		 * JComboBox sends one event for the deselected item and one for the selected item; both
		 * read the current selection, so each builds the same form.
		 */
		public void itemStateChanged(ItemEvent e) {
			// The appended tempType entry reuses that object as is, while any other name gets a
			// fresh clone of the listed template.
			if ((tempType != null) && (tempType.getName().equals(cAccType.getSelectedItem()))) {
				account.setVault(tempType);
			} else {
				account.setVault(types.get(LayoutHelper.indexOfNamedItem((String)cAccType.getSelectedItem(), types, "types")).clone());
			}  

			getTextFields();
		}
	}
}
