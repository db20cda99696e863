/*
 * Shows a tabbed options dialog and writes the user's choices back to a `Preferences` node. The
 * constructor clones the caller's account types into a working list and builds seven tabs. Each
 * tab is filled from stored preferences or from the key passed in, and the dialog is shown as the
 * last step. The type buttons and the list selection listener change only the working list;
 * `refreshTypeList` rebuilds the visible name list from it after each change. OK runs
 * `validateOptions` and then `saveOptions`, which stores every field and flushes before the dialog
 * is disposed. After it closes, the caller reads the getters for the types, the key, the refresh
 * flag and the reset-accounts flag.
 */
package com.dorlavel.lockcrypt;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.dorlavel.lockcrypt.ui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FrmOptions extends BaseDialog {
  /**
   * Supplies every visible string. `saveOptions` and `DBModeListener` also compare combo labels
   * with this bundle to get stored codes back, so labels and comparisons must come from the same
   * bundle.
   */
  ResourceBundle lang;
  /**
   * Set only in `saveOptions`, once a key was supplied and the password checks have passed. It is
   * set even when the password is unchanged.
   */
  private boolean needDBRefresh = false;
  /**
   * Set by the restore-default-accounts button and exposed through `getResetDefaultAccounts`;
   * nothing in this class acts on it further.
   */
  boolean resetDefaultAccounts = false;
  private ListSelectionModel typeListSelectionModel;
  JButton btnAddType, btnEditType, btnRemoveType;
  /**
   * Bounds the secure-clipboard delay to 1..3600 in steps of 1. The start value comes from
   * `setsecureclipdelay` and must lie inside those bounds, because `SpinnerNumberModel` rejects a
   * start value outside its range.
   */
  private SpinnerNumberModel spnSecureClipDelayModel;
  /**
   * `spnLockDelay` always has a minimum of 11, so any value it shows counts as an active lock
   * delay when `saveOptions` applies its greater-than-10 test.
   */
  JSpinner spnSecureClipDelay, spnLockDelay;
  JTextField txtDBLocation, txtDBHost, txtDBUser, txtDBName, txtAutoTypeHotkey;
  private JComboBox cLang, ddLaf;
  JCheckBox chkSecureClipboard, chkMinimizeToTray, chkEnableFirefox, chkAutoType,
      chkAutoTypeCTRL, chkAutoTypeALT, chkAutoTypeSHIFT, chkAutoStart, chkAutoLock;
  private JPasswordField txtPassword, txtPassword2, passDBPass;
  JComboBox cDBMode;
  JPanel pnlModeFields;
  /**
   * Kept current by `TypeListSelectionListener` and handed to `showAddTypeDialog` when editing.
   * `showAddTypeDialog` also reads its name to detect a rename.
   */
  AccountType selectedType;
  /**
   * Working copy of all account types, including those flagged `isDeleted`. Removal and rename
   * only set the flag and keep the entry, so the caller still sees them through `getTypes`.
   * `refreshTypeList` sorts this list in place.
   */
  ArrayList<AccountType> newTypes;
  JList typeList;
  /**
   * Holds only the names of types that are not deleted, in sorted order. Its indices do not match
   * positions in `newTypes`, so code maps between the two by name.
   */
  DefaultListModel typeListModel;
  private Preferences prefs;
  /**
   * A null key disables both password fields, and `saveOptions` then skips the password block.
   * Otherwise the key is replaced by the confirmed entry on save, and `getJCEKey` returns that new
   * value.
   */
  private String jceKey;
  /**
   * When non-null, the database file is fixed to this path: the location field, the browse button
   * and the mode combo are disabled, and `saveOptions` writes neither `setdbmode` nor
   * `setfilename`.
   */
  private String externalSettingsFile;
  /**
   * Builds every tab in one pass and shows the dialog at the end, so callers read the getters only
   * after it has closed. `types` is not modified; only clones are edited.
   */
  public FrmOptions(final MainFrame owner, final ResourceBundle lang,
      final Preferences prefs, final ArrayList<AccountType> types, String jceKey,
      String externalSettingsFile) {
    super(owner, lang.getString("OPTIONS"), true);
    this.lang = lang;
    newTypes = new ArrayList<AccountType>();
    // Clones go into a fresh list, so adding, removing or reordering entries here never changes
    // the caller's list. The edited result is available only through `getTypes`.
    for(AccountType type : types)
      newTypes.add(type.clone());
    this.prefs = prefs;
    this.jceKey = jceKey;
    this.externalSettingsFile = externalSettingsFile;

    this.typeListModel = new DefaultListModel();
    this.typeList = new JList(typeListModel);
    this.typeListSelectionModel = typeList.getSelectionModel();

    final Insets INSETS1 = new Insets(1, 1, 1, 1);

    // One `GridBagConstraints` object is reused for every `add` in this constructor.
    // `setConstraints` rewrites its position fields each time, but `insets` and `weighty` carry
    // over until reset. That is why each glue row sets `weighty` to 1 and resets it to 0
    // afterwards.
    GridBagConstraints c = new GridBagConstraints();
    c.insets = INSETS1;

    // Close form with ESCAPE
    KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    // Escape closes the dialog the same way as Cancel: nothing is saved and the result is left as
    // it was.
    Action escapeAction = new AbstractAction() {
      public void actionPerformed( ActionEvent e ) {
        dialog.dispose();
      }
    };
    // `WHEN_IN_FOCUSED_WINDOW` makes Escape work whichever child component has focus.
    this.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( escapeKeyStroke,
        "ESCAPE" );
    this.getRootPane().getActionMap().put( "ESCAPE", escapeAction );

    JPanel optionsContainer = new JPanel();
    optionsContainer.setLayout(new BorderLayout());
    this.setContentPane(optionsContainer);

    JTabbedPane optionsTabs = new JTabbedPane();
    optionsContainer.add(optionsTabs, BorderLayout.CENTER);

    OptionsListener optionsListener = new OptionsListener();

    JPanel tabAccountTypes = new JPanel();
    tabAccountTypes.setLayout(new BorderLayout());

      JPanel pnlManageTypes = new JPanel();
      pnlManageTypes.setLayout(new BorderLayout());
      pnlManageTypes.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lang.getString("MANAGETYPES")));
        JScrollPane typeListScroll = new JScrollPane(typeList);
        typeListScroll.setViewportBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        typeListScroll.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 5));
        typeListScroll.setPreferredSize(new Dimension(400, 200));
        // The model is still empty at this point; `refreshTypeList` below fills it and sets the
        // real selection. Any exception from selecting here is swallowed.
        try {
          typeList.setSelectedIndex(0);
          typeList.ensureIndexIsVisible(0);
        } catch(Exception ex) {};
        pnlManageTypes.add(typeListScroll, BorderLayout.CENTER);
        TypeListListener typeListListener = new TypeListListener();
        // Registered before `refreshTypeList` runs, so the first selection it makes already sets
        // `selectedType` and enables the edit and delete buttons.
        typeListSelectionModel.addListSelectionListener(new TypeListSelectionListener());
        JPanel typeButtonContainer = new JPanel();
        typeButtonContainer.setLayout(new BoxLayout(typeButtonContainer, BoxLayout.Y_AXIS));
        typeButtonContainer.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
        // `BoxLayout` stretches each button up to this maximum, so the three buttons take the same
        // width instead of fitting their own text.
        Dimension BTNSIZE = new Dimension(300, 40);
          this.btnAddType = new JButton(lang.getString("NEWTYPE"));
            this.btnAddType.setMnemonic('N');
            this.btnAddType.setActionCommand("add");
            this.btnAddType.addActionListener(typeListListener);
            this.btnAddType.setMaximumSize(BTNSIZE);
          typeButtonContainer.add(this.btnAddType);
          typeButtonContainer.add(Box.createVerticalStrut(10));
          this.btnEditType = new JButton(lang.getString("EDIT"));
            this.btnEditType.setMnemonic('E');
            this.btnEditType.setActionCommand("edit");
            this.btnEditType.addActionListener(typeListListener);
            this.btnEditType.setMaximumSize(BTNSIZE);
          typeButtonContainer.add(btnEditType);
          typeButtonContainer.add(Box.createVerticalStrut(10));
          this.btnRemoveType = new JButton(lang.getString("DELETE"));
            this.btnRemoveType.setMnemonic('D');
            this.btnRemoveType.setActionCommand("remove");
            this.btnRemoveType.addActionListener(typeListListener);
            this.btnRemoveType.setMaximumSize(BTNSIZE);
          typeButtonContainer.add(btnRemoveType);
        pnlManageTypes.add(typeButtonContainer, BorderLayout.EAST);
        // An empty name gives position 0, so the first type in sorted order ends up selected.
        refreshTypeList("");
      tabAccountTypes.add(pnlManageTypes, BorderLayout.CENTER);

      JPanel pnlDefaultContainer = new JPanel();
      pnlDefaultContainer.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
          lang.getString("RESTOREDEFAULTS")));
        JButton btnDefTypes = new JButton(lang.getString("RESTOREDEFAULTTYPES"));
          btnDefTypes.setActionCommand("defaulttypes");
          // Restoring default types merges the defaults into the working list right away.
          // Restoring default accounts below only raises `resetDefaultAccounts` for the caller.
          btnDefTypes.addActionListener(optionsListener);
        pnlDefaultContainer.add(btnDefTypes);
        JButton btnDefAccounts = new JButton(lang.getString("RESTOREDEFAULTACCOUNTS"));
          btnDefAccounts.setActionCommand("defaultaccounts");
          btnDefAccounts.addActionListener(optionsListener);
        pnlDefaultContainer.add(btnDefAccounts);
      tabAccountTypes.add(pnlDefaultContainer, BorderLayout.SOUTH);

      //----------------------------------------------------------------------------------------//

    c.insets = Constants.GLOBALINSETS;
    // Column count given to each `JTextField`; it sets preferred width, not a limit on input
    // length.
    final int fieldWidth = 12;

    JPanel pnlDBContainer = new JPanel(new GridBagLayout());
    pnlDBContainer.setMaximumSize(new Dimension(600, 600));
    pnlDBContainer.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lang.getString("DATABASE")));
    // Passed as the first position argument of `LayoutHelper.setConstraints` and bumped after each
    // row. It is reused later for the preferences and auto-type tabs.
    int cury = 0;
      JTextPane lblDBmode = new JTextPane();
      lblDBmode.setText(lang.getString("DBMODE_DESC"));
      lblDBmode.setBackground(null);
      lblDBmode.setEditable(false);
      lblDBmode.setBorder(null);
      LayoutHelper.setConstraints(c, cury, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.PAGE_START, 1);
      cury++;

      JLabel lblMode = new JLabel(lang.getString("DBMODE"));
      LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .2);
      pnlDBContainer.add(lblMode, c);
      // The combo holds translated labels, not codes. Only these two labels are mapped back to the
      // codes "text" and "mysql" when saving or switching cards.
      String[] modes = { lang.getString("TXTFILE"), lang.getString("MYSQL")};
      cDBMode = new JComboBox(modes);
      lblMode.setLabelFor(cDBMode);
      lblMode.setDisplayedMnemonic('M');
      // Switches the visible card whenever the selected mode changes.
      cDBMode.addItemListener(new DBModeListener());
      LayoutHelper.setConstraints(c, cury, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.PAGE_START, .9);
      pnlDBContainer.add(cDBMode, c);
      cury++;

      // A `CardLayout` shows one panel at a time: "text" holds the file location fields and
      // "mysql" the server fields. Both panels are built below.
      pnlModeFields = new JPanel(new CardLayout());
      LayoutHelper.setConstraints(c, cury, 0, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
      cury++;
      pnlDBContainer.add(pnlModeFields, c);
      JPanel pnlTextFields = new JPanel(new GridBagLayout());
      pnlModeFields.add(pnlTextFields, "text");
        JLabel lblDBLocation = new JLabel(lang.getString("DBFILE"));
        LayoutHelper.setConstraints(c, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .3);
        pnlTextFields.add(lblDBLocation, c);
        txtDBLocation = new JTextField(fieldWidth);
        lblDBLocation.setLabelFor(txtDBLocation);
        lblDBLocation.setDisplayedMnemonic('F');
        LayoutHelper.setConstraints(c, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, .8);
        pnlTextFields.add(txtDBLocation, c);
        JButton btnBrowse = new JButton(lang.getString("BROWSE"));
        btnBrowse.setMnemonic('B');
        LayoutHelper.setConstraints(c, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_END, .1);
        pnlTextFields.add(btnBrowse, c);

        btnBrowse.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Opens in the folder last chosen through this button. If none was recorded, it falls
            // back to the USERPROFILE environment variable.
            JFileChooser fc =
                new JFileChooser(prefs.get("setlastdblocation", System.getenv("USERPROFILE")));
            fc.setDialogTitle(lang.getString("DBLOCATION"));
            FileNameExtensionFilter extLCDBs = new FileNameExtensionFilter(
                lang.getString("LOCKCRYPTDATABASE"), "lce");
            fc.addChoosableFileFilter(extLCDBs);
            // Preselects the currently stored database file. If none is stored, the default path
            // is built from the APPDATA environment variable.
            fc.setSelectedFile(new File(prefs.get("setfilename", System.getenv("APPDATA")
                + "\\LockCrypt\\LockCrypt.lce")));
            File newFileName = null;
            boolean gotFile = false;
            // APPROVE records the file and leaves the loop; CANCEL returns and leaves the location
            // field unchanged. Any other return value shows the chooser again.
            while(!gotFile) {
              int ret = fc.showSaveDialog(dialog);
              if(ret == JFileChooser.APPROVE_OPTION) {
                newFileName = fc.getSelectedFile();
                // The parent folder is saved and flushed immediately. It therefore persists even
                // if the options dialog itself is later cancelled.
                prefs.put("setlastdblocation", newFileName.getParent());
                try {
                  prefs.flush();
                } catch(Exception ignore) {
                }
                gotFile = true;
              } else if(ret == JFileChooser.CANCEL_OPTION) {
                return;
              }
            }
            try {
              // Shows the canonical form of the chosen path; if resolving it fails, the field
              // keeps its previous text.
              txtDBLocation.setText(newFileName.getCanonicalPath());
            } catch(Exception ignore) {
            }
          }
        });
        // An external settings file overrides the stored location and locks every control that
        // could change the mode or the file.
        if(externalSettingsFile != null) {
          txtDBLocation.setText(externalSettingsFile);
          txtDBLocation.setEnabled(false);
          btnBrowse.setEnabled(false);
          cDBMode.setEnabled(false);
        } else {
          // Shows the stored `setfilename`, or the default path under APPDATA when nothing has
          // been stored yet.
          txtDBLocation.setText(prefs.get("setfilename", System.getenv("APPDATA")
              + "\\LockCrypt\\LockCrypt.lce"));
        }
        // The glue row takes weight 1 so it absorbs spare vertical space and keeps the fields at
        // the top. `weighty` goes back to 0 so the shared constraints do not pass it on.
        c.weighty = 1;
        LayoutHelper.setConstraints(c, 2, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START,
            1); // Flexible spacer
        pnlTextFields.add(Box.createVerticalGlue(), c);
        c.weighty = 0;
      JPanel pnlSQLFields = new JPanel(new GridBagLayout());
      // The server fields use zero left and right insets; the global insets are restored once this
      // panel is done.
      c.insets = new Insets(Constants.GLOBALINSETS.top, 0, Constants.GLOBALINSETS.bottom, 0);
      pnlModeFields.add(pnlSQLFields, "mysql");
        JLabel lblDBHost = new JLabel(lang.getString("DBHOST"));
        LayoutHelper.setConstraints(c, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .2);
        pnlSQLFields.add(lblDBHost, c);
        txtDBHost = new JTextField(fieldWidth);
        lblDBHost.setLabelFor(txtDBHost);
        lblDBHost.setDisplayedMnemonic('H');
        // Host, user, password and database name all start from their stored preferences,
        // defaulting to empty strings.
        txtDBHost.setText(prefs.get("setdbhost", ""));
        LayoutHelper.setConstraints(c, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
        pnlSQLFields.add(txtDBHost, c);
        JLabel lblDBUser = new JLabel(lang.getString("DBUSER"));
        LayoutHelper.setConstraints(c, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .2);
        pnlSQLFields.add(lblDBUser, c);
        txtDBUser = new JTextField(fieldWidth);
        lblDBUser.setLabelFor(txtDBUser);
        lblDBUser.setDisplayedMnemonic('U');
        txtDBUser.setText(prefs.get("setdbuser", ""));
        LayoutHelper.setConstraints(c, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
        pnlSQLFields.add(txtDBUser, c);
        JLabel lblDBPass = new JLabel(lang.getString("DBPASS"));
        LayoutHelper.setConstraints(c, 2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .2);
        pnlSQLFields.add(lblDBPass, c);
        passDBPass = new JPasswordField(fieldWidth);
        lblDBPass.setLabelFor(passDBPass);
        lblDBPass.setDisplayedMnemonic('P');
        passDBPass.setText(prefs.get("setdbpass", ""));
        LayoutHelper.setConstraints(c, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
        pnlSQLFields.add(passDBPass, c);
        JLabel lblDBName = new JLabel(lang.getString("DBDATABASE"));
        LayoutHelper.setConstraints(c, 3, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .2);
        pnlSQLFields.add(lblDBName, c);
        txtDBName = new JTextField(fieldWidth);
        lblDBName.setLabelFor(txtDBName);
        lblDBName.setDisplayedMnemonic('D');
        txtDBName.setText(prefs.get("setdbname", ""));
        LayoutHelper.setConstraints(c, 3, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
        pnlSQLFields.add(txtDBName, c);
        // Stored value "text" (the default) or "mysql" picks both the combo label and the card.
        // Any other value leaves the combo on its first item and the `CardLayout`'s first-added
        // card, the text panel, showing.
        String dbMode = prefs.get("setdbmode", "text");
        if(dbMode.equals("text")) {
          cDBMode.setSelectedItem(lang.getString("TXTFILE"));
          ((CardLayout) this.pnlModeFields.getLayout()).show(this.pnlModeFields, "text");
        } else if(dbMode.equals("mysql")) {
          cDBMode.setSelectedItem(lang.getString("MYSQL"));
          ((CardLayout) this.pnlModeFields.getLayout()).show(this.pnlModeFields, "mysql");
        }
    // Restores the global insets after the server panel and adds the glue row that fills the rest
    // of the database tab.
    c.insets = Constants.GLOBALINSETS; c.weighty = 1;
    LayoutHelper.setConstraints(c, 4, 0, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1); // Flexible spacer
    pnlDBContainer.add(Box.createVerticalGlue(), c); c.weighty = 0;

    //----------------------------------------------------------------------------------------//

    JPanel pnlPassContainer = new JPanel(new GridBagLayout());
    pnlPassContainer.setMaximumSize(new Dimension(600, 600));
    String passwordTitle = lang.getString("PASSWORD");
    // Strips one trailing colon from the `PASSWORD` string so it reads as a title, e.g.
    // "Password:" becomes "Password". The same trimming is used for the tab title.
    pnlPassContainer.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), (passwordTitle.endsWith(":")) ? passwordTitle.substring(0, passwordTitle.length() - 1)
            : passwordTitle));
      JLabel lblPassword = new JLabel(lang.getString("PASSWORD"));
      LayoutHelper.setConstraints(c, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .2);
      pnlPassContainer.add(lblPassword, c);
      txtPassword = new JPasswordField(fieldWidth);
      lblPassword.setLabelFor(txtPassword);
      lblPassword.setDisplayedMnemonic('s');
      // Both fields start with the current key, so leaving them untouched makes `saveOptions`
      // store the same key and still pass the match check.
      txtPassword.setText(jceKey);
      LayoutHelper.setConstraints(c, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.PAGE_START, 1);
      pnlPassContainer.add(txtPassword, c);
      JLabel lblPassword2 = new JLabel(lang.getString("CONFIRMPASSWORD"));
      LayoutHelper.setConstraints(c, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .2);
      pnlPassContainer.add(lblPassword2, c);
      txtPassword2 = new JPasswordField(fieldWidth);
      lblPassword2.setLabelFor(txtPassword2);
      lblPassword2.setDisplayedMnemonic('o');
      txtPassword2.setText(jceKey);
      LayoutHelper.setConstraints(c, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.PAGE_START, 1);
      pnlPassContainer.add(txtPassword2, c);
      // Without a key, the fields are disabled and drawn non-opaque, and nothing typed in them is
      // saved.
      if(jceKey == null) {
        txtPassword.setEnabled(false);
        txtPassword2.setEnabled(false);
        txtPassword.setOpaque(false);
        txtPassword2.setOpaque(false);
      } else {
        txtPassword.setEnabled(true);
        txtPassword2.setEnabled(true);
        txtPassword.setOpaque(true);
        txtPassword2.setOpaque(true);
      }
    c.weighty = 1;
    LayoutHelper.setConstraints(c, 2, 0, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1); // Flexible spacer
    pnlPassContainer.add(Box.createVerticalGlue(), c); c.weighty = 0;

    //----------------------------------------------------------------------------------------//

    JPanel tabPreferences = new JPanel(new GridBagLayout());

      JPanel pnlLanguage = new JPanel(new GridBagLayout());
      pnlLanguage.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lang.getString("LOCALIZATION")));
          JLabel lblLanguage = new JLabel(lang.getString("LANGUAGE") + ":");
          LayoutHelper.setConstraints(c, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .2);
          pnlLanguage.add(lblLanguage, c);
          ArrayList<String> langShort = new ArrayList<String>();
          // Combo items are the language codes, the keys of `Constants.LANGUAGES`, in that map's
          // iteration order. `LangRenderer` turns each code into a native name with a flag.
          Set<String> abbrevs = Constants.LANGUAGES.keySet();
          for(Iterator iter = abbrevs.iterator(); iter.hasNext();)
            langShort.add((String) iter.next());
          // The codes are stored as-is in `setlang` on save, since the selected item is the code
          // and not its displayed name.
          cLang = new JComboBox(langShort.toArray());
          lblLanguage.setLabelFor(cLang);
          lblLanguage.setDisplayedMnemonic('L');
          // Defaults to "en_GB". A stored code missing from the list leaves the selection
          // unchanged, because a non-editable `JComboBox` ignores items it does not contain.
          cLang.setSelectedItem(prefs.get("setlang", "en_GB"));
          cLang.setRenderer(new LangRenderer());
          cLang.setFont(LayoutHelper.createFont("zh", false));
          LayoutHelper.setConstraints(c, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.PAGE_START, 1);
          pnlLanguage.add(cLang, c);
          JTextPane txtTranslatorsWanted = new JTextPane();
          txtTranslatorsWanted.setText(lang.getString("TRANSLATORSNEEDED"));
          txtTranslatorsWanted.setBackground(null);
          txtTranslatorsWanted.setEditable(false);
          txtTranslatorsWanted.setBorder(null);
          LayoutHelper.setConstraints(c, 1, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
          pnlLanguage.add(txtTranslatorsWanted, c);

      JPanel pnlAutoStart = new JPanel(new FlowLayout(FlowLayout.LEADING));
      pnlAutoStart.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lang.getString("AUTOSTART")));
          chkAutoStart = new JCheckBox("<HTML>" + lang.getString("STARTWITHWINDOWS") + "</HTML>");
          chkAutoStart.setMnemonic('a');
          if(prefs.getBoolean("setautostart", false))
            chkAutoStart.setSelected(true);
        pnlAutoStart.add(chkAutoStart);

      JPanel pnlAutoLock = new JPanel(new FlowLayout(FlowLayout.LEADING));
      pnlAutoLock.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lang.getString("AUTOLOCK")));
          chkAutoLock = new JCheckBox("<HTML>" + lang.getString("AUTOLOCKDESC") + "</HTML>");
          chkAutoLock.setMnemonic('t');
        pnlAutoLock.add(chkAutoLock);
        SpinnerModel spnModel;
        // `setautolock` holds seconds, default 600. A value of 10 or less means off. For example,
        // 0 gives an unchecked box and a disabled spinner at 11 with step 60; 900 gives a checked
        // box and a spinner at 900 with step 1. A stored value above 6000 falls outside the
        // model's range and is rejected by the model.
        int lockAfter = prefs.getInt("setautolock", 600);
        if(lockAfter > 10) {
          chkAutoLock.setSelected(true);
          spnModel = new SpinnerNumberModel(lockAfter, 11, 6000, 1);
          spnLockDelay = new JSpinner(spnModel);
        } else {
          spnModel = new SpinnerNumberModel(11, 11, 6000, 60);
          spnLockDelay = new JSpinner(spnModel);
          spnLockDelay.setEnabled(false);
        }
        // The spinner is enabled only while the auto-lock box is checked. This keeps a disabled
        // delay from looking editable.
        chkAutoLock.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            spnLockDelay.setEnabled(chkAutoLock.isSelected());
          }
        });
        spnLockDelay.setPreferredSize(new Dimension(50, 20));
        spnLockDelay.setMaximumSize(new Dimension(50, 20));
        pnlAutoLock.add(spnLockDelay);
        JLabel lblAutoLock = new JLabel(lang.getString("SECONDS"));
        pnlAutoLock.add(lblAutoLock);

      JPanel pnlAppearance = new JPanel(new GridBagLayout());
      pnlAppearance.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lang.getString("APPEARANCE")));
          JLabel lblStyle = new JLabel(lang.getString("STYLE") + ":");
          LayoutHelper.setConstraints(c, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .2);
          pnlAppearance.add(lblStyle, c);
          ddLaf =
              new JComboBox(new String[] { "JGoodies", lang.getString("SYSTEM"),
                  lang.getString("CROSSPLATFORM") });
          lblStyle.setLabelFor(ddLaf);
          lblStyle.setDisplayedMnemonic('S');
          // `setlaf` stores either "JGoodies" or a look-and-feel class name. Only the
          // cross-platform class name maps to `CROSSPLATFORM`; any other value, including the
          // system class name, selects `SYSTEM`.
          String laf = prefs.get("setlaf", "JGoodies");
          if(laf.equals("JGoodies"))
            ddLaf.setSelectedItem("JGoodies");
          else if(laf.equals(UIManager.getCrossPlatformLookAndFeelClassName()))
            ddLaf.setSelectedItem(lang.getString("CROSSPLATFORM"));
          else
            ddLaf.setSelectedItem(lang.getString("SYSTEM"));
          LayoutHelper.setConstraints(c, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.PAGE_START, 1);
          pnlAppearance.add(ddLaf, c);
          JLabel lblMinimizeToTray = new JLabel(lang.getString("MINIMIZETOTRAY")+":");
          LayoutHelper.setConstraints(c, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, .2);
          pnlAppearance.add(lblMinimizeToTray, c);
          chkMinimizeToTray = new JCheckBox(lang.getString("MINIMIZETOTRAYDESC"));
          LayoutHelper.setConstraints(c,1,1,1,1, GridBagConstraints.HORIZONTAL, GridBagConstraints.PAGE_START,1);
          // Minimize-to-tray defaults to on when nothing is stored.
          chkMinimizeToTray.setSelected(prefs.getBoolean("setminimizetotray", true));
        pnlAppearance.add(chkMinimizeToTray, c);

      // Starts at -1 and increments before each add, so the panels stack from row 0 as appearance,
      // language, auto-start, auto-lock, then a glue row.
      cury = -1;
        cury++;
        LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
        tabPreferences.add(pnlAppearance, c);
        cury++;
        LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
        tabPreferences.add(pnlLanguage, c);
        cury++;
        LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
        tabPreferences.add(pnlAutoStart, c);
        cury++;
        LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
        tabPreferences.add(pnlAutoLock, c);
        // Only the final glue row gets vertical weight, so the four panels keep their natural
        // height at the top of the tab.
        c.weighty = 1;
        cury++;
        LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1); // Flexible
                                                                                                   // spacer
        tabPreferences.add(Box.createVerticalGlue(), c);
        c.weighty = 0;

    //----------------------------------------------------------------------------------------//

    JPanel tabSecureClipboard = new JPanel(new GridBagLayout());
    tabSecureClipboard.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lang.getString("SECURECLIPBOARD")));
      JTextPane txtAboutSecureClipboard = new JTextPane();
      txtAboutSecureClipboard.setText(lang.getString("SECURECLIPBOARD_DESC"));
      txtAboutSecureClipboard.setBackground(null);
      txtAboutSecureClipboard.setEditable(false);
      txtAboutSecureClipboard.setBorder(null);
      LayoutHelper.setConstraints(c, 0, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
      tabSecureClipboard.add(txtAboutSecureClipboard, c);
      chkSecureClipboard = new JCheckBox("<HTML>" + lang.getString("SECURECLIPUSE") + "</HTML>");
        chkSecureClipboard.setMnemonic('e');
        if(prefs.getBoolean("setsecureclipboard", true))
          chkSecureClipboard.setSelected(true);
      LayoutHelper.setConstraints(c, 1, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.PAGE_START, 1);
      tabSecureClipboard.add(chkSecureClipboard, c);
      // Defaults to 10 seconds when nothing is stored; values the spinner accepts stay within
      // 1..3600, so a saved value is always a valid start value here.
      spnSecureClipDelayModel =
          new SpinnerNumberModel(prefs.getInt("setsecureclipdelay", 10), 1, 3600, 1);
      spnSecureClipDelay = new JSpinner(spnSecureClipDelayModel);
      LayoutHelper.setConstraints(c, 2, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, .3);
      tabSecureClipboard.add(spnSecureClipDelay, c);
      JLabel lblSecureCliptime = new JLabel(lang.getString("SECURECLIPDELAY"));
      LayoutHelper.setConstraints(c, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, .7);
      tabSecureClipboard.add(lblSecureCliptime, c);
    c.weighty = 1;
    LayoutHelper.setConstraints(c, 3, 0, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1); // Flexible spacer
    tabSecureClipboard.add(Box.createVerticalGlue(), c);

    // One link icon is shared by the three clickable link labels. If loading it throws, it stays
    // null and the labels simply show no icon.
    ImageIcon imgIcon = null;
    try {
      URL urlExtLink = getClass().getResource("images/hyperlink.png");
      imgIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(urlExtLink));
    } catch(Exception ignore) {
    }

    //----------------------------------------------------------------------------------------//

    JPanel tabFirefox = new JPanel(new GridBagLayout());
    c.weighty = 0;
    tabFirefox.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lang.getString("FIREFOXEXTENSION")));
        JLabel lblFirefoxIcon = new JLabel();
        lblFirefoxIcon.setAlignmentX(Component.CENTER_ALIGNMENT);
        lblFirefoxIcon.setHorizontalAlignment(JLabel.CENTER);
        try {
          URL firefoxIconURL = getClass().getResource("images/lockcrypt-firefox.png");
          ImageIcon firefoxIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(firefoxIconURL));
          lblFirefoxIcon.setIcon(firefoxIcon);
        } catch(Exception ignore) {
        }
        LayoutHelper.setConstraints(c, 0, 0, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1);
        tabFirefox.add(lblFirefoxIcon, c);
        JTextPane txtAboutFirefoxExtension = new JTextPane();
        txtAboutFirefoxExtension.setText(lang.getString("FIREFOXEXTENSION_DESC"));
        txtAboutFirefoxExtension.setBackground(null);
        txtAboutFirefoxExtension.setEditable(false);
        txtAboutFirefoxExtension.setBorder(null);
        LayoutHelper.setConstraints(c, 1, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
        tabFirefox.add(txtAboutFirefoxExtension, c);
        chkEnableFirefox = new JCheckBox("<HTML>" + lang.getString("ENABLEFIREFOX") + "</HTML>");
          chkEnableFirefox.setMnemonic('o');
          if(prefs.getBoolean("setenablefirefox", true))
            chkEnableFirefox.setSelected(true);
        LayoutHelper.setConstraints(c, 2, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.PAGE_START, 1);
        tabFirefox.add(chkEnableFirefox, c);
      // Styled as a link with blue text and a hand cursor; only the click handler below does
      // anything.
      JLabel lblFirefoxExtManual = new JLabel(lang.getString("FIREFOXMANUAL"), JLabel.CENTER);
        lblFirefoxExtManual.setForeground(Color.BLUE);
        lblFirefoxExtManual.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Only `mouseClicked` acts; the other four methods exist to satisfy `MouseListener` and do
        // nothing.
        lblFirefoxExtManual.addMouseListener(new MouseListener() {
          public void mousePressed(MouseEvent e) {}

          public void mouseReleased(MouseEvent e) {}

          public void mouseEntered(MouseEvent e) {}

          public void mouseExited(MouseEvent e) {}

          // Opens the extension manual page through `LayoutHelper.browseUrl`.
          public void mouseClicked(MouseEvent e) {
            LayoutHelper.browseUrl("http://wiki.example/index.php?title=Firefox_Extension_%28LockCrypt%29");
          }
        });
      LayoutHelper.setConstraints(c, 3, 0, 2, 1, GridBagConstraints.VERTICAL, GridBagConstraints.LINE_START, 1);
      tabFirefox.add(lblFirefoxExtManual, c);
      JLabel lblExtensionHomepage = new JLabel(lang.getString("FIREFOXMOZLINK"), JLabel.CENTER);
        lblExtensionHomepage.setForeground(Color.BLUE);
        lblExtensionHomepage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        lblExtensionHomepage.addMouseListener(new MouseListener() {
          public void mousePressed(MouseEvent e) {}

          public void mouseReleased(MouseEvent e) {}

          public void mouseEntered(MouseEvent e) {}

          public void mouseExited(MouseEvent e) {}

          // Opens the extension's public add-on page through `LayoutHelper.browseUrl`.
          public void mouseClicked(MouseEvent e) {
            LayoutHelper.browseUrl("https://addons.mozilla.org/en-US/firefox/addon/8970");
          }
        });
      LayoutHelper.setConstraints(c, 4, 0, 2, 1, GridBagConstraints.VERTICAL, GridBagConstraints.LINE_START, 1);
      tabFirefox.add(lblExtensionHomepage, c);
      lblFirefoxExtManual.setIcon(imgIcon);
      lblExtensionHomepage.setIcon(imgIcon);
      c.weighty=1;
      LayoutHelper.setConstraints(c, 5, 0, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1); // Flexible spacer
      tabFirefox.add(Box.createVerticalGlue(), c);

    //----------------------------------------------------------------------------------------//

    JPanel tabAutoType = new JPanel(new GridBagLayout());
    c.weighty = 0;
    cury = 0;
    tabAutoType.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lang.getString("AUTOTYPE")));
    JTextPane txtAutoTypeDesc = new JTextPane();
    txtAutoTypeDesc.setText(lang.getString("AUTOTYPEDESC"));
    txtAutoTypeDesc.setBackground(null);
    txtAutoTypeDesc.setEditable(false);
    txtAutoTypeDesc.setBorder(null);
    LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.PAGE_START, 1);
    tabAutoType.add(txtAutoTypeDesc, c);
    cury++;

    // Link label whose text comes from `DLDOTNET`; clicking it opens a download page through
    // `LayoutHelper.browseUrl`.
    JLabel lblGetDotNet = new JLabel(lang.getString("DLDOTNET"), JLabel.CENTER);
    lblGetDotNet.setForeground(Color.BLUE);
    lblGetDotNet.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    lblGetDotNet.addMouseListener(new MouseListener() {
      public void mousePressed(MouseEvent e) {}

      public void mouseReleased(MouseEvent e) {}

      public void mouseEntered(MouseEvent e) {}

      public void mouseExited(MouseEvent e) {}

      public void mouseClicked(MouseEvent e) {
        LayoutHelper.browseUrl("http://www.microsoft.com/downloads/details.aspx?FamilyId=333325FD-AE52-4E35-B531-508D977D32A6&displaylang=en");
      }
    });
    lblGetDotNet.setIcon(imgIcon);
    LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, 1);
    tabAutoType.add(lblGetDotNet, c);
    cury++;

      chkAutoType = new JCheckBox("<HTML>" + lang.getString("ENABLEAUTOTYPE") + "</HTML>");
      chkAutoType.setMnemonic('e');
      if(prefs.getBoolean("setenableautotype", true))
        chkAutoType.setSelected(true);
      LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
      tabAutoType.add(chkAutoType, c);
      cury++;

    // Inner grid for the shortcut: the label and the one-column key field sit in row 0. The Ctrl,
    // Alt and Shift boxes are stacked in column 2 on rows 0 to 2, counted by `curyInner`.
    Container pnlHotkey = new Container();
    pnlHotkey.setLayout(new GridBagLayout());
      LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
      tabAutoType.add(pnlHotkey, c);
      cury++;
      int curyInner = 0;

        JLabel lblAutoTypeHotkey = new JLabel(lang.getString("SHORTCUTKEY"));
          LayoutHelper.setConstraints(c, curyInner, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_END,
              .3);
          pnlHotkey.add(lblAutoTypeHotkey, c);
          // One column wide because only the first character is used when saving.
          txtAutoTypeHotkey = new JTextField(1);
          LayoutHelper.setConstraints(c, curyInner, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.PAGE_START,
              .1);
          pnlHotkey.add(txtAutoTypeHotkey, c);

        chkAutoTypeCTRL = new JCheckBox("<HTML>Ctrl</HTML>");
          LayoutHelper.setConstraints(c, curyInner, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, .9);
          pnlHotkey.add(chkAutoTypeCTRL, c);
          curyInner++;

        chkAutoTypeALT = new JCheckBox("<HTML>Alt</HTML>");
          LayoutHelper.setConstraints(c, curyInner, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, .9);
          pnlHotkey.add(chkAutoTypeALT, c);
          curyInner++;

        chkAutoTypeSHIFT = new JCheckBox("<HTML>Shift</HTML>");
          LayoutHelper.setConstraints(c, curyInner, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, .9);
          pnlHotkey.add(chkAutoTypeSHIFT, c);
          curyInner++;

    // Parses strings like "ctrl+shift+T" (the default): each modifier box is ticked if its word
    // appears anywhere, and the key is the last character. For example, "alt+K" ticks Alt and
    // shows "K". An empty stored string makes `substring(-1)` throw, and the field falls back to
    // "T".
    String setAutoTypeHotkey = prefs.get("setautotypehotkey", "ctrl+shift+T");
    try {
      if(setAutoTypeHotkey.indexOf("ctrl") >= 0)
        chkAutoTypeCTRL.setSelected(true);
      if(setAutoTypeHotkey.indexOf("alt") >= 0)
        chkAutoTypeALT.setSelected(true);
      if(setAutoTypeHotkey.indexOf("shift") >= 0)
        chkAutoTypeSHIFT.setSelected(true);
      txtAutoTypeHotkey.setText(setAutoTypeHotkey.substring(setAutoTypeHotkey.length() - 1));
    } catch(Exception ignore) {
      txtAutoTypeHotkey.setText("T");
    }
    // On systems whose name does not start with "windows", the auto-type and auto-start controls
    // are disabled. Their displayed values are still written by `saveOptions`.
    if(!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
      chkAutoType.setEnabled(false);
      txtAutoTypeHotkey.setEnabled(false);
      chkAutoTypeCTRL.setEnabled(false);
      chkAutoTypeALT.setEnabled(false);
      chkAutoTypeSHIFT.setEnabled(false);
      chkAutoStart.setEnabled(false);
    }
    c.weighty = 1;
    LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1); // Flexible
                                                                                                   // spacer
    tabAutoType.add(Box.createVerticalGlue(), c);
    c.weighty = 0;

    //----------------------------------------------------------------------------------------//

    JPanel buttonbox = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    // OK goes through `OptionsListener`, which runs `validateOptions` and then `saveOptions`;
    // Cancel only disposes.
    JButton btnok = new JButton(lang.getString("OK"));
    btnok.setActionCommand("saveoptions");
    btnok.addActionListener(optionsListener);
    buttonbox.add(btnok);
    JButton btncancel = new JButton(lang.getString("CANCEL"));
    btncancel.setActionCommand("cancel");
    btncancel.addActionListener(optionsListener);
    buttonbox.add(btncancel);
    btnok.setMinimumSize(Constants.MINSIZE);
    btnok.setPreferredSize(Constants.PREFSIZE);
    btnok.setMaximumSize(Constants.MAXSIZE);
    btncancel.setMinimumSize(Constants.MINSIZE);
    btncancel.setPreferredSize(Constants.PREFSIZE);
    btncancel.setMaximumSize(Constants.MAXSIZE);
    optionsContainer.add(buttonbox, BorderLayout.SOUTH);

      Icon icoDatabase = null, icoPassword = null, icoLocalization = null, icoAppearance = null,
          icoTypes = null, icoPreferences = null, icoClipboard = null, icoFirefox = null,
          icoAutoType = null;
      // Every tab icon loads inside one try. An exception stops loading at that point, and the
      // icons not yet assigned stay null, which `addTab` accepts as no icon.
      try {
        icoDatabase =
            new ImageIcon(getClass().getResource("images/database_16.png"),
                lang.getString("DATABASE"));
        icoPassword =
            new ImageIcon(getClass().getResource("images/password_16.png"),
                lang.getString("PASSWORD"));
        icoLocalization =
            new ImageIcon(getClass().getResource("images/language_16.png"),
                lang.getString("LOCALIZATION"));
        icoAppearance =
            new ImageIcon(getClass().getResource("images/appearance_16.png"),
                lang.getString("APPEARANCE"));
        icoTypes =
            new ImageIcon(getClass().getResource("images/types_16.png"),
                lang.getString("ACCOUNTTYPES"));
        icoPreferences =
            new ImageIcon(getClass().getResource("images/settings_16.png"),
                lang.getString("PREFERENCES"));
        icoClipboard =
            new ImageIcon(getClass().getResource("images/clipboard_16.png"),
                lang.getString("SECURECLIPBOARD"));
        icoFirefox =
            new ImageIcon(getClass().getResource("images/plugin_16.png"),
                lang.getString("FIREFOXEXTENSION"));
        icoAutoType =
            new ImageIcon(getClass().getResource("images/autotype_16.png"),
                lang.getString("AUTOTYPE"));
      } catch(Exception ignore) {
      }
      // Counts the index of each tab just added so `setMnemonicAt` targets it. The tab order is
      // types, preferences, database, password, clipboard, extension, auto-type.
      int tabIndex = -1;
      optionsTabs.addTab(lang.getString("ACCOUNTTYPES"), icoTypes, tabAccountTypes);
        tabIndex++;
        optionsTabs.setMnemonicAt(tabIndex, KeyEvent.VK_Y);
      optionsTabs.addTab(lang.getString("PREFERENCES"), icoPreferences, tabPreferences);
        tabIndex++;
        optionsTabs.setMnemonicAt(tabIndex, KeyEvent.VK_R);
      optionsTabs.addTab(lang.getString("DATABASE"), icoDatabase, pnlDBContainer);
        tabIndex++;
        optionsTabs.setMnemonicAt(tabIndex, KeyEvent.VK_D);
      optionsTabs.addTab((passwordTitle.endsWith(":")) ? passwordTitle.substring(0, passwordTitle.length() - 1)
          : passwordTitle, icoPassword, pnlPassContainer);
        tabIndex++;
        optionsTabs.setMnemonicAt(tabIndex, KeyEvent.VK_P);
      optionsTabs.addTab(lang.getString("SECURECLIPBOARD"), icoClipboard, tabSecureClipboard);
        tabIndex++;
        optionsTabs.setMnemonicAt(tabIndex, KeyEvent.VK_C);
      optionsTabs.addTab(lang.getString("FIREFOXEXTENSION"), icoFirefox, tabFirefox);
        tabIndex++;
        optionsTabs.setMnemonicAt(tabIndex, KeyEvent.VK_F);
      optionsTabs.addTab(lang.getString("AUTOTYPE"), icoAutoType, tabAutoType);
        tabIndex++;
        optionsTabs.setMnemonicAt(tabIndex, KeyEvent.VK_T);

    // Enter anywhere in the dialog triggers OK, so it runs the same validate-and-save path.
    getRootPane().setDefaultButton(btnok);
    this.setMinimumSize(new Dimension(400,300));
    this.setPreferredSize(new Dimension(500, 550));
    this.setMaximumSize(new Dimension(800, 800));
    // `pack` sizes the dialog from the 500 by 550 preferred size, and it is then centred on the
    // owner before being shown.
    this.pack();
    this.setLocationRelativeTo(owner);
    this.setVisible(true);
  }

  /**
   * Writes all controls to `prefs` and returns true. It returns false, leaving the dialog open, in
   * three cases: text mode with an empty location, passwords that do not match, or a declined
   * blank password. Values `put` before the failing check are already stored in the node, though
   * not yet flushed here.
   */
  boolean saveOptions() {
    prefs.put("setdbhost", txtDBHost.getText());
    prefs.put("setdbuser", txtDBUser.getText());
    prefs.put("setdbpass", new String(passDBPass.getPassword()));
    prefs.put("setdbname", txtDBName.getText());
    prefs.put("setlang", (String) cLang.getSelectedItem());
    prefs.putInt("setsecureclipdelay", (Integer) spnSecureClipDelay.getValue());
    prefs.putBoolean("setsecureclipboard", chkSecureClipboard.isSelected());
    // This stores the displayed label for now; the look-and-feel block further down overwrites
    // `setlaf` with "JGoodies" or a class name.
    prefs.put("setlaf", (String) ddLaf.getSelectedItem());
    prefs.putBoolean("setenablefirefox", chkEnableFirefox.isSelected());
    // Mode and file are saved only when no external settings file fixes them.
    if(externalSettingsFile == null) {
      if(this.cDBMode.getSelectedItem().toString().equals(lang.getString("TXTFILE")))
        prefs.put("setdbmode", "text");
      else if(this.cDBMode.getSelectedItem().toString().equals(lang.getString("MYSQL")))
        prefs.put("setdbmode", "mysql");
      // A text-mode database needs a file path, so an empty location stops the save with an error
      // message.
      if(this.cDBMode.getSelectedItem().toString().equals(lang.getString("TXTFILE"))
          && this.txtDBLocation.getText().isEmpty()) {
        JOptionPane.showMessageDialog(this, lang.getString("ERR_DBLOCBLANK"),
            lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      prefs.put("setfilename", txtDBLocation.getText());
    }
    // Runs only when the dialog was opened with a key; otherwise the password fields were disabled
    // and are ignored.
    if(jceKey != null) {
      String pass1 = new String(txtPassword.getPassword());
      String pass2 = new String(txtPassword2.getPassword());
    	// Both entries must be equal before anything else in the password block happens.
    	if(!pass1.equals(pass2))
      {
        JOptionPane.showMessageDialog(this, lang.getString("ERR_PASSNOMATCH_DESC"),
            lang.getString("ERR_PASSNOMATCH"), JOptionPane.ERROR_MESSAGE);
        return false;
    	}
    	// Clearing a non-empty key asks for confirmation. Only an explicit No aborts; Yes, or
    	// closing the box (which returns `CLOSED_OPTION`), goes on to store the empty key.
    	if(pass1.isEmpty() && !jceKey.isEmpty())
    		if(JOptionPane.showConfirmDialog(this, lang.getString("ERR_PASSBLANK_DESC"),
    				lang.getString("ERR_PASSBLANK"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
    			return false;

    	// The key is replaced and a refresh is flagged even when the password was not changed.
    	jceKey = pass1;
    	needDBRefresh = true;
    }
    // Maps the displayed look-and-feel label back to a stored value: "JGoodies" stays literal,
    // `SYSTEM` becomes the system class name, and anything else becomes the cross-platform class
    // name.
    String lafName = (String) ddLaf.getSelectedItem();
    if(lafName.equals("JGoodies"))
      prefs.put("setlaf", "JGoodies");
    else if(lafName.equals(lang.getString("SYSTEM"))) {
      prefs.put("setlaf", UIManager.getSystemLookAndFeelClassName());
    } else {
      prefs.put("setlaf", UIManager.getCrossPlatformLookAndFeelClassName());
    }
    prefs.putBoolean("setminimizetotray", chkMinimizeToTray.isSelected());
    prefs.putBoolean("setenableautotype", chkAutoType.isSelected());
    prefs.putBoolean("setautostart", chkAutoStart.isSelected());
    // On Windows, the auto-start choice is also mirrored into the "LockCrypt" value under the
    // registry Run path opened below.
    if(System.getProperty("os.name").toLowerCase().startsWith("windows")) {
      try {
        // `openKey` returns an array whose first element is used as the key handle for the writes
        // and deletes below.
        long handle =
            WindowsRegistry.openKey(0x80000001L, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run",
                983103)[0];
        // Checked writes a quoted path to the "LockCrypt" value; unchecked deletes that value.
        if(chkAutoStart.isSelected()) {
          String jar = "";
          try {
            // Fallback path: the app directory with "LockCrypt.jar" appended. The suffix is
            // skipped when the directory already ends in ".exe" or has 3 characters or fewer.
            jar = LayoutHelper.getAppDirectory();
            if(!jar.endsWith(".exe") && jar.length() > 3)
              jar = jar + "LockCrypt.jar";
          } catch(Exception ignore) {
          }
          String jarPath;
          try {
            // Prefers an install folder read from the registry, trying "LockCrypt.exe" and then
            // "LockCrypt.jar" in it. If neither exists or the read fails, the fallback path is
            // used with forward slashes turned into backslashes.
            long installLocationHandle =
                WindowsRegistry.openKey(0x80000001L, "SOFTWARE\\LockCrypt", 131097)[0];
            String loc =
                new String(WindowsRegistry.readValue(installLocationHandle, "")).trim();
            File lcFile = new File(loc + "\\LockCrypt.exe");
            if(lcFile.exists())
              jarPath = lcFile.getPath();
            else {
              lcFile = new File(loc + "\\LockCrypt.jar");
              if(lcFile.exists())
                jarPath = lcFile.getPath();
              else
                jarPath = jar.replace("/", "\\");
            }
          } catch(Exception ignore) {
            jarPath = jar.replace("/", "\\");
          }
          // A path shorter than 6 characters counts as not found: error #227 is shown, nothing is
          // written, and the save still continues.
          if(jarPath.trim().length() < 6)
            JOptionPane.showMessageDialog(dialog, lang.getString("ERROR") + " #227: "
                + lang.getString("ERR_FINDLOCKCRYPT"), lang.getString("ERROR"),
                JOptionPane.ERROR_MESSAGE);
          else
            WindowsRegistry.writeValue(handle, "LockCrypt", "\"" + jarPath + "\"");
        } else
          WindowsRegistry.deleteValue(handle, "LockCrypt");
      } catch(Exception ex) {
        // Any registry failure shows error #228 with the exception message, but `saveOptions`
        // continues and can still return true.
        JOptionPane.showMessageDialog(dialog, lang.getString("ERROR") + " #228: "
            + lang.getString("ERR_WRITEREGISTRY") + "\n" + ex.getLocalizedMessage(),
            lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
      }
    }
    // Builds the hotkey in ctrl, alt, shift order followed by one character. For example, Ctrl and
    // Shift ticked with "k" typed gives "ctrl+shift+k", which the constructor parses back the same
    // way.
    StringBuffer autoTypeHotkey = new StringBuffer();
    if(chkAutoTypeCTRL.isSelected())
      autoTypeHotkey.append("ctrl+");
    if(chkAutoTypeALT.isSelected())
      autoTypeHotkey.append("alt+");
    if(chkAutoTypeSHIFT.isSelected())
      autoTypeHotkey.append("shift+");
    // Fall back to the default key when the field was left blank
    autoTypeHotkey.append(txtAutoTypeHotkey.getText().isEmpty() ? 'T' : txtAutoTypeHotkey.getText().charAt(0));
    // An empty key field was turned into 'T' just above, so the stored hotkey always ends in one
    // character.
    prefs.put("setautotypehotkey", autoTypeHotkey.toString());
    // Stores the spinner value only when auto-lock is checked and above 10; otherwise it stores 0,
    // which the constructor reads back as off.
    int lockDelay = (Integer) spnLockDelay.getValue();
    if(chkAutoLock.isSelected() && lockDelay > 10)
      prefs.putInt("setautolock", lockDelay);
    else
      prefs.putInt("setautolock", 0);
    // `put` calls are committed here. A failing flush is ignored, and the save still reports
    // success.
    try { // Commit changes to preferences
      prefs.flush();
    } catch(Exception ignore) {
    }
    return true;
  }

  /**
   * Returns the working list itself, sorted, with deleted types still present and flagged
   * `isDeleted`.
   */
  public ArrayList<AccountType> getTypes() {
    return newTypes;
  }

  /**
   * Returns the key passed in unless `saveOptions` completed its password block; it stays null
   * when none was given.
   */
  public String getJCEKey() {
    return jceKey;
  }

  /**
   * True only after a save that went through the password block.
   */
  public boolean getNeedDBRefresh() {
    return needDBRefresh;
  }

  /**
   * True once the restore-default-accounts button was pressed, even if the dialog was then
   * cancelled.
   */
  public boolean getResetDefaultAccounts() {
    return resetDefaultAccounts;
  }

  /**
   * Rebuilds the visible list from `newTypes` and reselects by position. `oldname` is looked up in
   * the current model before it is cleared, so `pos` is that name's old index (-1 if not listed, 0
   * for an empty name). If the rebuilt list is shorter than that, the last entry is selected
   * instead.
   */
  private void refreshTypeList(String oldname) {
    int pos = 0;
    if(!oldname.equals(""))
      pos = typeListModel.indexOf(oldname);
    typeListModel.clear();
    // Sorts `newTypes` itself, not just the displayed names, so the order of the list returned by
    // `getTypes` changes too.
    Collections.sort(newTypes, new TypeComparator());
    for(AccountType type : newTypes) {
      if(!type.isDeleted)
        typeListModel.addElement(type.getName());
    }
    // An empty list gets no selection, and the selection listener then disables edit and delete.
    int listSize = typeListModel.size();
    if(listSize > 0) {
      if(listSize > pos) {
        typeList.setSelectedIndex(pos);
        typeList.ensureIndexIsVisible(pos);
      } else {
        typeList.setSelectedIndex(listSize - 1);
        typeList.ensureIndexIsVisible(listSize - 1);
      }
    }
  }

  /**
   * Runs `FrmAddType`. On OK, any type already named like the result is dropped, and on a rename
   * the previously selected type is flagged deleted. The field text is split on commas and
   * newlines and trimmed, and a new type is appended; the list is then refreshed around the new
   * name.
   */
  void showAddTypeDialog(AccountType type, boolean editing) {
    FrmAddType frmAddType = new FrmAddType(this, lang, editing, type, newTypes);
    // Nothing changes unless the add/edit form reports `OK_OPTION`.
    if(frmAddType.getResult() == JOptionPane.OK_OPTION)
    {
      String typeName = frmAddType.getTypeName();
      String typeFieldsInp = frmAddType.getTypeFieldsInp();
      boolean showNotes = frmAddType.getShowNotes();
      // A lookup of 0 or more means a type with that name exists; it is removed outright, so
      // editing without renaming replaces the old entry, and adding a duplicate name overwrites
      // it.
      if(LayoutHelper.indexOfNamedItem(typeName, newTypes, "types") >= 0) // Drop any existing type with
                                                               // this name before re-adding it
        newTypes.remove(LayoutHelper.indexOfNamedItem(typeName, newTypes, "types"));
      if(editing) {
        int listIndex = LayoutHelper.indexOfNamedItem(type.getName(), newTypes, "list");
        // A renamed type keeps its old entry, flagged deleted rather than removed, so the caller
        // can still see the old name.
        if(!selectedType.getName().equals(typeName)) { // If the name has changed
          int index = LayoutHelper.indexOfNamedItem(selectedType.getName(), newTypes, "types");
          newTypes.get(index).markDeleted(); // Mark the old type as deleted
        }
      } else {
        int listSize = typeListModel.size();
      }
      ArrayList<String> typeFieldsAry = new ArrayList<String>();
      // Commas and line breaks both separate field names. For example, "Login, PIN\nPhone" gives
      // Login, PIN and Phone. An empty input yields a single empty field name.
      String[] firstPass = typeFieldsInp.split(",");
      for(String firstPassVal : firstPass) {
        String[] secondPass = firstPassVal.split("\n");
        for(String fieldName : secondPass)
          typeFieldsAry.add(fieldName.trim());
      }
      String[] typeFields = new String[typeFieldsAry.size()];
      typeFieldsAry.toArray(typeFields);
      // Every type made here gets the same constructor flags, with `showNotes` taken from the
      // form.
      newTypes.add(new AccountType(typeName, typeFields, true, false, showNotes));
      refreshTypeList(typeName);
    }
  }

  /**
   * Flags the type deleted and refreshes using the name at its old list index, which is the
   * removed name itself. Its old position then selects the next entry in sorted order: removing B
   * from A, B, C selects C. Removing the last entry selects the new last one.
   */
  void removeType(String type) {
    int index = LayoutHelper.indexOfNamedItem(type, newTypes, "types");
    int listIndex = typeListModel.indexOf(type);

    // The entry stays in `newTypes` with its deleted flag, so `refreshTypeList` hides it and the
    // caller still receives it.
    newTypes.get(index).markDeleted();

    if(listIndex < typeListModel.size())
      refreshTypeList(typeListModel.getElementAt(listIndex).toString());
    else
      refreshTypeList(typeListModel.getElementAt(typeListModel.getSize()).toString()); // Select
                                                                                       // last
                                                                                       // item
  }

  /**
   * Merges the built-in type set into the working list. A default whose name already exists is
   * only undeleted and keeps its current fields; a missing one is added with the default fields.
   * The website type is added only if no entry with its name is found.
   */
  void resetDefaultTypes() {
    // A `LinkedHashMap` keeps insertion order, so missing defaults are appended in this order
    // before the list is re-sorted. Most names are translated; the three card brand names are
    // fixed text.
    LinkedHashMap<String, String[]> typeMap = new LinkedHashMap<String, String[]>();
    typeMap.put(lang.getString("BLANK"), new String[0]);
    typeMap.put(lang.getString("CONTACT"), new String[] { "First Name", "Last Name",
        "House Number", "Line 1", "Line 2", "Line 3", "City", "State/Province", "Post Code/ZIP",
        "Country", "Email Address", "Phone" });
    typeMap.put(lang.getString("BANKACCOUNT"), new String[] { "Bank", "Branch", "Sort Code",
        "Account Number", "PIN", "If Lost", "Phone", "IBAN" });
    typeMap.put(lang.getString("COMBINATIONLOCK"), new String[] { "Location", "Code" });
    typeMap.put(lang.getString("CREDITCARD"), new String[] { "Card Number", "First Name",
        "Last Name", "Issue", "Start Date", "Expiry Date", "PIN", "CCV", "If Lost" });
    typeMap.put(lang.getString("DRIVINGLICENSE"), new String[] { "Name", "Valid from",
        "Valid to", "Issuing Authority", "License Number", "Category" });
    typeMap.put(lang.getString("MEMBERSHIP"), new String[] { "Company", "Membership number",
        "Expires", "Phone" });
    typeMap.put(lang.getString("EMAILACC"), new String[] { "Login", "Password", "POP3", "SMTP",
        "IMAP" });
    typeMap.put(lang.getString("PRESCRIPTION"), new String[] { "Drug", "Dosage", "Frequency",
        "Brand", "Doctor", "Pharmacy", "Phone" });
    typeMap.put("MasterCard", new String[] { "Card Number", "First Name", "Last Name", "Issue",
        "Start Date", "Expiry Date", "PIN", "CCV", "If Lost" });
    typeMap.put("Maestro", new String[] { "Card Number", "First Name", "Last Name", "Issue",
        "Expiry Date", "PIN", "CCV", "If Lost" });
    typeMap.put(lang.getString("SERIAL"), new String[] { "Company", "Serial Number", "Purchased",
        "Email" });
    typeMap.put("VISA", new String[] { "Card Number", "First Name", "Last Name", "Issue",
        "Start Date", "Expiry Date", "PIN", "CCV", "If Lost" });
    // Merges each default by name: a match has its deleted flag cleared, and a missing name is
    // appended as a new type.
    for(Iterator typeKeys = typeMap.keySet().iterator(); typeKeys.hasNext();) {
      Object typeName = (String) typeKeys.next();
      int position = LayoutHelper.indexOfNamedItem(typeName.toString(), newTypes, "types");
      if(position >= 0)
        newTypes.get(position).isDeleted = false;
      else
        newTypes.add(new AccountType(typeName.toString(), typeMap.get(typeName), true, false, true));
    }
    // Searched with the "list" mode rather than "types", unlike the loop above.
    if(LayoutHelper.indexOfNamedItem(lang.getString("WEBSITE"), newTypes, "list") < 0) {
      AccountType websiteType =
          new AccountType(lang.getString("WEBSITE"), new String[] { "~}uURL", "Username", "~}*Password",
              "Registered Email" }, true, true, true);
      // The website type is the only one here given an explicit id, and its field names keep their
      // prefixes exactly as written.
      websiteType.setId("__pass");
      newTypes.add(websiteType);
    }
    refreshTypeList("");
  }

  /**
   * Returns false and shows an error only when the hotkey field's first character is not a letter
   * as judged by `Character.isLetter`. An empty field passes, and `saveOptions` then uses 'T'.
   */
  boolean validateOptions() {
    boolean valid = true;
    // Checks only the first character, matching `saveOptions`, which stores only that character.
    if(txtAutoTypeHotkey.getText().length() > 0
        && !Character.isLetter(txtAutoTypeHotkey.getText().charAt(0))) {
      JOptionPane.showMessageDialog(dialog, lang.getString("ERR_INVALIDSHORTCUT"),
          lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
      valid = false;
    }
    return valid;

  }

  // Event Listeners

  class OptionsListener implements ActionListener {

    /**
     * Handles OK, Cancel and the two restore buttons by action command.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      // A failed validation makes this whole condition false, so control falls to the other
      // branches, none of which match "saveoptions"; the dialog stays open.
      if(cmd.equals("saveoptions") && validateOptions()) {
        if(!saveOptions()) return;
        result = JOptionPane.OK_OPTION;
        dialog.dispose();
      } else if(cmd.equals("cancel")) {
        dialog.dispose();
      } else if(cmd.equals("defaulttypes")) {
        resetDefaultTypes();
      } else if(cmd.equals("defaultaccounts")) {
        // Only records the request; no accounts are touched here.
        resetDefaultAccounts = true;
      }
    }

  }

  /**
   * Add, edit and delete for the type list. Edit and delete first look up the selected name and
   * refuse protected types with an error message.
   */
  class TypeListListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      if(cmd.equals("add")) {
        showAddTypeDialog(new AccountType(), false);
      } else if (cmd.equals("remove")) {
        // Looks the selected name up in the working list before removing, so protected types are
        // rejected and never flagged deleted.
        if(newTypes.get(LayoutHelper.indexOfNamedItem(typeList.getSelectedValue().toString(), newTypes,
            "visible")).getIsProtected())
        {
          JOptionPane.showMessageDialog(null, lang.getString("ERR_PROTECTEDTYPE"),
              lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
        else
          removeType(typeList.getSelectedValue().toString());
      } else if (cmd.equals("edit")) {
        if(newTypes.get(LayoutHelper.indexOfNamedItem(typeList.getSelectedValue().toString(), newTypes,
            "visible")).getIsProtected())
          JOptionPane.showMessageDialog(null, lang.getString("ERR_PROTECTEDTYPE"),
              lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        else
          showAddTypeDialog(selectedType, true);
      }
    }
  }

  /**
   * Receives both the deselect and the select event of one change; each shows the card matching
   * the current selection, so the result is the same.
   */
  class DBModeListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      CardLayout modeCards = (CardLayout) pnlModeFields.getLayout();
      // Compares with the translated labels, so it depends on the same bundle that filled the
      // combo.
      if(cDBMode.getSelectedItem().equals(lang.getString("TXTFILE")))
        modeCards.show(pnlModeFields, "text");
      else if(cDBMode.getSelectedItem().equals(lang.getString("MYSQL")))
        modeCards.show(pnlModeFields, "mysql");
    }
  }

  /**
   * Tracks the selected type and enables or disables edit and delete.
   */
  class TypeListSelectionListener implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      // Ignores intermediate events while the selection is still changing.
      if (e.getValueIsAdjusting() == false) {
        if(typeListModel.size() > 0) {
          btnEditType.setEnabled(true);
          btnRemoveType.setEnabled(true);
          // Scans the changed index range; if any index in it is selected, `selectedType` is set
          // from the list's current selected name, looked up in `newTypes`.
          for(int i = e.getFirstIndex();i <= e.getLastIndex();i++)
            if(((ListSelectionModel)e.getSource()).isSelectedIndex(i))
              selectedType = newTypes.get(LayoutHelper.indexOfNamedItem((String) typeList.getSelectedValue(), newTypes, "types"));
        } else {
          btnEditType.setEnabled(false);
          btnRemoveType.setEnabled(false);
        }
      }
    }
  }

  /**
   * Orders types by `String.compareTo` on their names, which is case-sensitive: "VISA" sorts
   * before "bank" because uppercase letters come first.
   */
  class TypeComparator implements java.util.Comparator<AccountType> {
    public int compare(AccountType someType, AccountType otherType) {
      return someType.getName().compareTo(otherType.getName());
    }
  }

  /**
   * Renders a language code as its native name and a small flag. One label instance is reused and
   * returned for every cell.
   */
  class LangRenderer extends JLabel implements ListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      this.setHorizontalTextPosition(JLabel.RIGHT);

      // Native language name and flag
      String nativeLang = Constants.LANGUAGES.get(value);
      // The value is a code from `Constants.LANGUAGES`; the text shown is the map's value for it.
      this.setText(nativeLang);

      ImageIcon flagIcon = null;
      try {
        // The flag is loaded from images/flags/ with the code as the file name prefix. If loading
        // throws, the icon stays null and the name shows alone.
        URL flagURL = getClass().getResource("images/flags/" + value + "_small.png");
        flagIcon = new ImageIcon(flagURL, nativeLang);
      } catch(Exception ignore) {}
      this.setIcon(flagIcon);

      // Focused and selected cells both get the look-and-feel's selected-item background.
      if(cellHasFocus)
        this.setBackground(PlasticLookAndFeel.getMenuItemSelectedBackground());
      else if(isSelected)
        this.setBackground(PlasticLookAndFeel.getMenuItemSelectedBackground());
      return this;
    }
  }
}
