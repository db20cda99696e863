/*
 * Main window of an account vault that keeps account types, accounts and groups in three in-memory
 * lists and shows them as a sorted JTree beside a detail panel. The constructor reads preferences
 * first, builds menus and toolbar, then either runs first-time setup or asks for the master
 * password; checkPassword unlocks only when decrypting the store yields the marker line
 * "LockCrypt", after which loadDatabase fills the lists through a background worker. Deletions
 * only mark list entries, and refreshTree rebuilds the whole tree from the live entries after
 * changes, while tree selections route through onTreeSelection to selectAccount or selectGroup. A
 * null masterPassword marks the locked state, which the JSON methods that match, add and export
 * website logins check first. closeApplication writes preferences and starts a final save through
 * saveDatabase.
 */
package com.dorlavel.lockcrypt;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.ExperienceRoyale;
import com.dorlavel.lockcrypt.idle.IdleMonitor;
import com.dorlavel.lockcrypt.ui.MouseMenuItem;
import com.dorlavel.lockcrypt.ui.DropDownButton;
import com.sun.crypto.provider.SunJCE;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SecondaryLoop;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Security;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the window and the DialogOwner: getBundle, getFrame and getPreferences hand dialogs
 * the shared resource bundle, this frame as parent and the preference node. Most fields are
 * package-visible, open to the listener and helper classes that are constructed with
 * MainFrame.this.
 */
public final class MainFrame extends JFrame implements DialogOwner {

    /**
     * Assigned this in the constructor before setEditingEnabled and pack; it is the parent for
     * most message and confirm dialogs, while dialogs raised earlier in startup pass null.
     */
    JFrame rootFrame;
    JFrame searchFrame;
    JFrame progressFrame;
    private JPanel contentPanel;
    private JPanel detailPanel;
    JPanel searchPanel;
    JSplitPane splitPane;
    /**
     * Chosen by refreshTree from sortMode and handed to each node's sortChildren while the tree is
     * rebuilt.
     */
    private Comparator comparator;
    private DefaultTreeModel treeModel;
    private JScrollPane treeScroll;
    JScrollPane searchScroll;
    JMenuBar menuBar;
    private JMenu fileMenu;
    private JMenu addMenu;
    private JMenu importMenu;
    private JMenu exportMenu;
    private JMenu viewMenu;
    private JMenu editMenu;
    JMenu debugMenu;
    private JMenuItem editAccountItem;
    private JMenuItem deleteAccountItem;
    private JMenuItem searchItem;
    private JMenuItem rollbackItem;
    private JMenuItem printItem;
    private JMenuItem relockItem;
    private JMenuItem saveItem;
    private JMenuItem syncItem;
    private JMenuItem copyItem;
    private JMenuItem autotypeItem;
    JRadioButtonMenuItem largeIconsItem;
    JRadioButtonMenuItem smallIconsItem;
    JRadioButtonMenuItem listViewItem;
    JRadioButtonMenuItem tilesViewItem;
    JRadioButtonMenuItem sortNameItem;
    JRadioButtonMenuItem sortCreatedItem;
    JRadioButtonMenuItem sortModifiedItem;
    JRadioButtonMenuItem sortIconItem;
    JRadioButtonMenuItem sortTypeItem;
    JRadioButtonMenuItem ascendingItem;
    private JRadioButtonMenuItem descendingItem;
    private JToolBar toolBar;
    private ToolbarListener toolbarListener;
    private JButton deleteButton;
    private JButton editButton;
    private JButton searchButton;
    private JButton printButton;
    private JButton relockButton;
    private JButton viewButton;
    private JButton syncButton;
    private DropDownButton addButton;
    /**
     * The last menu built by createTreePopupMenu, kept so it can be returned and shown.
     */
    JPopupMenu popupMenu;
    JTextField searchField;
    private JPasswordField passwordField;
    JLabel messageLabel;
    JLabel resultLabel;
    private JLabel statusLabel;
    /**
     * messageLabel and progressBar belong to the progress window that setAndShowProgress opens;
     * each call replaces them with the components of the new window.
     */
    JProgressBar progressBar;
    JTable groupTable;
    JTable searchTable;
    public AccountTree accountTree;
    /**
     * Last account shown by selectAccount; selectedGroup is its counterpart set by selectGroup.
     */
    Account selectedAccount;
    AccountGroup rootNode;
    AccountGroup selectedGroup;
    /**
     * Created in the constructor with autoLockSeconds; lock() stops its timer and checkPassword,
     * setup and showOptions reset the delay through updateDelay.
     */
    IdleMonitor autoLocker;
    private boolean loaded = false;
    /**
     * Ciphertext of the "check" row that promptPassword reads from the database settings table;
     * checkPassword decrypts it with the stored IV and compares the result with "LockCrypt". It is
     * not used in text mode.
     */
    private byte[] encryptedCheck;
    /**
     * User preference node for this package; every setting is stored under a key starting with
     * "set".
     */
    Preferences prefs;
    /**
     * Either "text", for an encrypted file at dbFilePath or startupFile, or "mysql", for a
     * database reached with dbHost, dbUser, dbPassword and dbName; checkPassword and
     * promptPassword branch on exactly these two strings.
     */
    String dbMode;
    String dbFilePath;
    String dbHost;
    String dbUser;
    String dbPassword;
    String dbName;
    String language;
    String lastExportLocation;
    String lastDbLocation;
    private String windowPosition;
    String lookAndFeelName;
    /**
     * Path from the first command-line argument when that file exists; while set it is opened
     * instead of dbFilePath, and first-time setup clears it.
     */
    String startupFile;
    /**
     * Text such as "ctrl+shift+T" that registerAutotypeHotkey turns into a keystroke.
     */
    String autotypeHotkey;
    /**
     * viewMode takes 'L', 'S', 'I' or 'T', matching the large-icon, small-icon, list and tile
     * items; sortMode takes 'N', 'T', 'C', 'M' or 'I'; sortOrder takes 'A' or 'D'. All three are
     * stored in preferences as ints and cast back to char by loadSettings.
     */
    char viewMode;
    char sortMode;
    char sortOrder;
    /**
     * True at first start or when the text-mode file is missing; it sends the constructor into the
     * setup dialog instead of the password prompt.
     */
    boolean firstLoad;
    boolean secureClipboard;
    private boolean sizeMaximized;
    boolean minimizeToTray;
    boolean firefoxEnabled;
    boolean autotypeEnabled;
    int clipDelay;
    private int windowWidth;
    private int windowHeight;
    /**
     * Idle seconds before the window locks itself, default 600; passed to autoLocker when it is
     * created and again through updateDelay after each unlock or change of options.
     */
    int autoLockSeconds;
    /**
     * Null while locked; set by checkPassword on success, by setup and by showOptions. The JSON
     * entry points report "Not logged in to LockCrypt" while it is null, and closeApplication
     * exits without saving.
     */
    public String masterPassword;
    private FirefoxServer firefoxServer;
    /**
     * Null unless autotype is enabled on Windows; closeApplication and autotypeAccount check it
     * before using it.
     */
    AutoTyper autoTyper;
    /**
     * Raw lists of AccountType, Account and AccountGroup objects. Deleted entries stay in accounts
     * and groups with a deleted mark, so loops over them skip isDeleted() items; lock() empties
     * all three.
     */
    public ArrayList accountTypes;
    public ArrayList accounts;
    public ArrayList groups;
    /**
     * Resource bundle for the chosen language, loaded by loadSettings and reloaded during setup;
     * menu labels and messages are read from it.
     */
    ResourceBundle bundle;
    /**
     * Controls whether the Debug menu is shown and whether extra console output, such as the
     * password-check trace, is printed.
     */
    boolean debugEnabled = false;

    public MainFrame(String[] args) {
        super("LockCrypt");

        // Delete pressed anywhere in the focused window runs DeleteSelectedAction; binding it on
        // the root pane with WHEN_IN_FOCUSED_WINDOW makes it work whichever component holds focus.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0, false);
        DeleteSelectedAction deleteAction = new DeleteSelectedAction(MainFrame.this);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "DELETE");
        getRootPane().getActionMap().put("DELETE", deleteAction);
        // A missing icon resource leaves the default window icon; the exception is ignored.
        try {
            URL imageUrl = getClass().getResource("images/icon_16.png");
            ImageIcon iconImage = new ImageIcon(imageUrl);
            setIconImage(iconImage.getImage());
        } catch (Exception e) {}
        prefs = Preferences.userNodeForPackage(this.getClass());
        accountTypes = new ArrayList();
        accounts = new ArrayList();
        groups = new ArrayList();
        // Only the first argument is used. A path that does not exist is reported and startup
        // carries on with the stored database path.
        if (args.length > 0) {
            File checkFile = new File(args[0]);
            if (checkFile.exists()) {
                startupFile = args[0];
            } else {
                JOptionPane.showMessageDialog(null, (new MessageFormat("Could not open file ''{0}', did you specify the full path?")).format(new Object[] { args[0] }), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        // Must run before rebuildChrome: it loads bundle, which every menu label reads, and the
        // view and sort chars that preselect the radio items.
        loadSettings();
        addWindowListener(new MainWindowCloseListener(MainFrame.this));
        // The tray icon is built here and handed to the restore and minimise listeners; it is not
        // added to the system tray in this method.
        if (SystemTray.isSupported()) {
            try {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Image icon = toolkit.getImage(getClass().getResource("images/icon_16.png"));
                TrayIcon trayIcon = new TrayIcon(icon, "LockCrypt");
                trayIcon.addActionListener(new TrayRestoreListener(MainFrame.this, trayIcon));
                addWindowListener(new TrayMinimizeListener(MainFrame.this, trayIcon));
            } catch (Exception e) {}
        }
        contentPanel = new JPanel();
        setContentPane(contentPanel);
        contentPanel.setLayout(new BorderLayout());
        // Creates the menu bar and toolbar, whose fields setEditingEnabled reads a few steps
        // later, so this call has to come first.
        rebuildChrome();
        statusLabel = new JLabel();
        statusLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        contentPanel.add(statusLabel, BorderLayout.SOUTH);
        // Empty text shows the error icon, marking that no database is open yet.
        setStatus("");
        // Root group named "LockCrypt"; groups and accounts whose parent name is "LockCrypt"
        // attach directly under it when refreshTree runs.
        rootNode = new AccountGroup("LockCrypt", null, false);
        accountTree = new AccountTree(rootNode, MainFrame.this);
        accountTree.addMouseListener(new TreeClickListener(MainFrame.this));
        accountTree.setCellRenderer(new TreeIconRenderer(MainFrame.this));
        // Single selection matters: removeGroup and removeAccount read getSelectionRows()[0] as
        // the one selected row.
        accountTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        treeModel = (DefaultTreeModel)accountTree.getModel();
        treeScroll = new JScrollPane(accountTree);
        treeScroll.setBorder(null);
        treeScroll.setViewportBorder(null);
        treeScroll.setPreferredSize(new Dimension(200, 300));
        detailPanel = new JPanel();
        detailPanel.setLayout(new BorderLayout());
        detailPanel.setBackground(Color.WHITE);
        detailPanel.setMaximumSize(new Dimension(1000, 1000));
        // The left side stays empty until checkPassword or setup inserts treeScroll, so no tree is
        // visible while locked.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, detailPanel);
        splitPane.setDividerSize(5);
        splitPane.setContinuousLayout(true);
        // A weight of 1.0 gives all extra width gained by resizing to the left component.
        splitPane.setResizeWeight(1.0D);
        contentPanel.add(splitPane, BorderLayout.CENTER);
        setMinimumSize(new Dimension(500, 300));
        setPreferredSize(new Dimension(windowWidth, windowHeight));
        // A maximised window is restored as maximised; otherwise windowPosition holds "x,y"
        // (default "100,100"), which is split on the comma and parsed into the location.
        if (sizeMaximized) {
            setExtendedState(Frame.MAXIMIZED_BOTH);
        } else {
            String[] xy = windowPosition.split(",");
            setLocation(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        }
        rootFrame = this;
        // Editing menus and buttons start disabled until a password is accepted or setup
        // completes.
        setEditingEnabled(false);
        pack();
        setVisible(true);
        String target;
        // Same choice of file that checkPassword makes: the command-line file when present,
        // otherwise the stored path.
        if (startupFile != null && startupFile.length() > 0) target = startupFile; else target = dbFilePath;
        File checkFile = new File(target);
        // A missing text-mode file forces setup even when preferences say setup was already done.
        if (dbMode.equals("text") && !checkFile.exists()) firstLoad = true;
        // Created before both branches because setup and checkPassword each call updateDelay on
        // it.
        autoLocker = new IdleMonitor(this, autoLockSeconds);
        if (firstLoad) {
            JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            titlePanel.setBackground(Color.getHSBColor(0.58F, 0.1F, 0.95F));
            detailPanel.add(titlePanel, BorderLayout.PAGE_START);
            JLabel jlabel = new JLabel("<HTML><H1>LockCrypt</H1></HTML>");
            jlabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            try {
                ImageIcon appIcon = new ImageIcon();
                URL url = getClass().getResource("images/icon_64.png");
                appIcon.setImage(Toolkit.getDefaultToolkit().getImage(url));
                jlabel.setIcon(appIcon);
            } catch (Exception ex) { }
            titlePanel.add(jlabel);
            SetupDialog setupDialog = new SetupDialog(this);
            int setupResult = setupDialog.getResult();
            if (setupResult == JOptionPane.OK_OPTION) {
                // Order of the setup values: 0 master password, 1 storage label, 2 file path, 3 to
                // 6 host, user, password and database name, 7 "1" when sample accounts are wanted,
                // 8 language.
                String setupStrings[] = setupDialog.getValues();
                masterPassword = setupStrings[0];
                language = setupStrings[8];
                // The bundle is reloaded first because the storage label in setupStrings[1] is in
                // the chosen language; a label matching neither entry leaves dbMode at the value
                // loadSettings read.
                bundle = LayoutHelper.loadBundle(language);
                if (setupStrings[1].equals(bundle.getString("TXTFILE")))
                    dbMode = "text";
                else
                if (setupStrings[1].equals(bundle.getString("MYSQL")))
                    dbMode = "mysql";
                dbFilePath = setupStrings[2];
                dbHost = setupStrings[3];
                dbUser = setupStrings[4];
                dbPassword = setupStrings[5];
                dbName = setupStrings[6];
                prefs.put("setdbmode", dbMode);
                prefs.put("setfilename", dbFilePath);
                prefs.put("setdbhost", dbHost);
                prefs.put("setdbuser", dbUser);
                prefs.put("setdbpass", dbPassword);
                prefs.put("setdbname", dbName);
                prefs.put("setlang", language);
                prefs.putBoolean("setsecureclipboard", true);
                prefs.putBoolean("setfirstload", false);
                // The mode chars are stored through putInt, which matches the (char) casts in
                // loadSettings.
                prefs.putInt("setsortmode", sortMode);
                prefs.putInt("setviewmode", viewMode);
                prefs.putInt("setsecureclipdelay", 10);
                prefs.put("setautotypehotkey", "ctrl+shift+T");
                // Cleared so that the store at dbFilePath, not a command-line file, is the one
                // used from here on.
                startupFile = null;
                // With exitOnDone false, saveDatabase waits for the save worker before returning.
                saveDatabase(null, false, true);
                setEditingEnabled(true);
                splitPane.setLeftComponent(treeScroll);
                splitPane.setDividerLocation(prefs.getInt("setsplitlocation", getWidth() / 3));
                contentPanel.revalidate();
                // Types come first because createSampleAccounts only adds an account whose type is
                // already in accountTypes. addDefaultTypes already ends with addWebsiteType, so
                // the call in the other branch adds nothing when the type exists.
                addDefaultTypes();
                if (setupStrings[7].equals("1")) {
                    createSampleAccounts();
                } else {
                    addWebsiteType();
                }
                // Rebuilt because the menus were built in the language read at startup, which
                // setup may have changed.
                rebuildChrome();
                setupDialog.dispose();
                // Shows the root group and its accounts straight away.
                selectGroup(rootNode);
                applyLookAndFeel();
                autoLocker.updateDelay(autoLockSeconds);
            } else {
                // Cancelling setup ends the program without saving anything.
                System.exit(0);
            }
        } else {
            promptPassword();
        }
        // loadSettings has already started a server when enabled; startFirefoxServer shuts that
        // one down before creating its replacement.
        if (firefoxEnabled) {
            startFirefoxServer();
        }
        // Autotype is only set up on Windows, detected from the os.name system property.
        if (autotypeEnabled && System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            autoTyper = new AutoTyper(this);
            autoTyper.launchAutoType();
            registerAutotypeHotkey();
        }
    }

    /**
     * Replaces the menu bar and toolbar with newly built ones, so labels follow the current bundle
     * and radio items the current modes. The toolbar listener is created before createToolBar
     * because every button is wired to it, and the old toolbar is removed first so only one sits
     * at PAGE_START. The menu item and button fields then point at the new components, so later
     * calls such as setEditingEnabled act on these.
     */
    final void rebuildChrome() {
        setJMenuBar(createMenuBar());
        toolbarListener = new ToolbarListener(MainFrame.this);
        if (toolBar != null) {
            contentPanel.remove(toolBar);
        }
        toolBar = createToolBar();
        contentPanel.add(toolBar, BorderLayout.PAGE_START);
        pack();
        repaint();
    }

    /**
     * Builds the File, Edit, View, Tools, Help and Debug menus, storing in fields the items that
     * setEditingEnabled and setMenuState later toggle; each item is wired to a listener
     * constructed with this frame.
     */
    private JMenuBar createMenuBar() {
        menuBar = new JMenuBar();
        menuBar.putClientProperty("Plastic.is3D", Boolean.TRUE);
        ImageIcon addIcon = null;
        ImageIcon deleteIcon = null;
        ImageIcon editIcon = null;
        ImageIcon settingsIcon = null;
        ImageIcon searchIcon = null;
        ImageIcon printIcon = null;
        ImageIcon relockIcon = null;
        ImageIcon passwordIcon = null;
        ImageIcon largeIcon = null;
        ImageIcon smallIcon = null;
        ImageIcon listIcon = null;
        ImageIcon tilesIcon = null;
        ImageIcon copyIcon = null;
        ImageIcon autotypeIcon = null;
        // All icons load inside one try block: a failure leaves that icon and every later one
        // null, and the affected items then show text only.
        try {
            URL url = getClass().getResource("images/add_16.png");
            addIcon = new ImageIcon(url, bundle.getString("ADD"));
            URL deleteUrl = getClass().getResource("images/delete_16.png");
            deleteIcon = new ImageIcon(deleteUrl, bundle.getString("DELETE"));
            URL editUrl = getClass().getResource("images/edit_16.png");
            editIcon = new ImageIcon(editUrl, bundle.getString("EDIT"));
            URL settingsUrl = getClass().getResource("images/config_16.png");
            settingsIcon = new ImageIcon(settingsUrl, bundle.getString("OPTIONS"));
            URL searchUrl = getClass().getResource("images/search_16.png");
            searchIcon = new ImageIcon(searchUrl, bundle.getString("SEARCH"));
            URL printUrl = getClass().getResource("images/print_16.png");
            printIcon = new ImageIcon(printUrl, bundle.getString("PRINT"));
            URL relockUrl = getClass().getResource("images/lock_16.png");
            relockIcon = new ImageIcon(relockUrl, bundle.getString("RELOCK"));
            URL passwordUrl = getClass().getResource("images/password_16.png");
            passwordIcon = new ImageIcon(passwordUrl, bundle.getString("PWGEN"));
            URL largeUrl = getClass().getResource("images/icons_large_16.png");
            largeIcon = new ImageIcon(largeUrl, bundle.getString("VIEW_LARGEICONS"));
            URL smallUrl = getClass().getResource("images/icons_small_16.png");
            smallIcon = new ImageIcon(smallUrl, bundle.getString("VIEW_SMALLICONS"));
            URL listUrl = getClass().getResource("images/icons_list_16.png");
            listIcon = new ImageIcon(listUrl, bundle.getString("VIEW_LIST"));
            URL tilesUrl = getClass().getResource("images/icons_tiles_16.png");
            tilesIcon = new ImageIcon(tilesUrl, bundle.getString("VIEW_TILES"));
            URL copyUrl = getClass().getResource("images/copy_16.png");
            copyIcon = new ImageIcon(copyUrl, bundle.getString("CREATECOPY"));
            URL autotypeUrl = getClass().getResource("images/autotype_16.png");
            autotypeIcon = new ImageIcon(autotypeUrl, bundle.getString("AUTOTYPESELECTED"));
        } catch (Exception ex) { }
        fileMenu = new JMenu(bundle.getString("MNU_FILE"));
        menuBar.add(fileMenu);
        fileMenu.setMnemonic('F');
        addMenu = new JMenu(bundle.getString("ADD"));
        addMenu.setMnemonic('A');
        fileMenu.add(addMenu);
        JMenuItem addAccountMenuItem = new JMenuItem(bundle.getString("ADDACCOUNT"), addIcon);
        addAccountMenuItem.addActionListener(new AddAccountListener(this));
        addMenu.add(addAccountMenuItem);
        JMenuItem addGroupMenuItem = new JMenuItem(bundle.getString("ADDGROUP"), addIcon);
        addGroupMenuItem.addActionListener(new AddGroupListener(this));
        addMenu.add(addGroupMenuItem);
        printItem = new JMenuItem(bundle.getString("PRINT"), printIcon);
        printItem.setMnemonic('P');
        printItem.addActionListener(new PrintListener(MainFrame.this));
        fileMenu.add(printItem);
        relockItem = new JMenuItem(bundle.getString("RELOCK"), relockIcon);
        relockItem.setMnemonic('R');
        relockItem.addActionListener(new LockListener(this));
        fileMenu.add(relockItem);
        saveItem = new JMenuItem(bundle.getString("SAVEDATABASE"));
        fileMenu.add(saveItem);
        saveItem.setMnemonic('S');
        saveItem.addActionListener(new SaveDatabaseListener(this));
        importMenu = new JMenu(bundle.getString("IMPORT"));
        importMenu.setMnemonic('I');
        fileMenu.add(importMenu);
        JMenuItem importXmlMenuItem = new JMenuItem(bundle.getString("XMLFILE"));
        importXmlMenuItem.setMnemonic('X');
        importXmlMenuItem.addActionListener(new ImportXmlListener(this));
        importMenu.add(importXmlMenuItem);
        JMenuItem importEncryptedXmlMenuItem = new JMenuItem(bundle.getString("ENCRYPTEDXMLFILE"));
        importEncryptedXmlMenuItem.setMnemonic('E');
        importEncryptedXmlMenuItem.addActionListener(new ImportEncryptedXmlListener(this));
        importMenu.add(importEncryptedXmlMenuItem);
        JMenuItem importLockCryptMenuItem = new JMenuItem(bundle.getString("LOCKCRYPTDATABASE"));
        importLockCryptMenuItem.setMnemonic('L');
        importLockCryptMenuItem.addActionListener(new ImportLockCryptListener(this));
        importMenu.add(importLockCryptMenuItem);
        JMenuItem importLockCryptCMenuItem = new JMenuItem(bundle.getString("LOCKCRYPTDATABASEC"));
        importLockCryptCMenuItem.setMnemonic('C');
        importLockCryptCMenuItem.addActionListener(new ImportLockCryptCompatibilityListener(this));
        importMenu.add(importLockCryptCMenuItem);
        exportMenu = new JMenu(bundle.getString("EXPORT"));
        exportMenu.setMnemonic('E');
        fileMenu.add(exportMenu);
        JMenuItem exportXmlItem = new JMenuItem(bundle.getString("XMLFILE"));
        exportXmlItem.setMnemonic('X');
        exportXmlItem.addActionListener(new ExportXmlListener(this));
        exportMenu.add(exportXmlItem);
        JMenuItem exportCsvItem = new JMenuItem(bundle.getString("CSVFILE"));
        exportCsvItem.setMnemonic('C');
        exportCsvItem.addActionListener(new ExportCsvListener(this));
        exportMenu.add(exportCsvItem);
        JMenuItem exportEncryptedXmlMenuItem = new JMenuItem(bundle.getString("ENCRYPTEDXMLFILE"));
        exportEncryptedXmlMenuItem.setMnemonic('E');
        exportEncryptedXmlMenuItem.addActionListener(new ExportEncryptedXmlListener(this));
        exportMenu.add(exportEncryptedXmlMenuItem);
        JMenuItem exportHtmlItem = new JMenuItem(bundle.getString("HTMLFILE"));
        exportHtmlItem.setMnemonic('H');
        exportHtmlItem.addActionListener(new ExportHtmlListener(this));
        exportMenu.add(exportHtmlItem);
        JMenuItem exportLockCryptMenuItem = new JMenuItem(bundle.getString("LOCKCRYPTDATABASE"));
        exportLockCryptMenuItem.setMnemonic('L');
        exportLockCryptMenuItem.addActionListener(new ExportLockCryptListener(this));
        exportMenu.add(exportLockCryptMenuItem);
        JMenuItem exportLockCryptCMenuItem = new JMenuItem(bundle.getString("LOCKCRYPTDATABASEC"));
        exportLockCryptCMenuItem.addActionListener(new ExportLockCryptCompatibilityListener(this));
        exportMenu.add(exportLockCryptCMenuItem);
        JMenuItem exportTxtItem = new JMenuItem(bundle.getString("TXTFILE"));
        exportTxtItem.setMnemonic('T');
        exportTxtItem.addActionListener(new ExportTxtListener(this));
        exportMenu.add(exportTxtItem);
        fileMenu.addSeparator();
        syncItem = new JMenuItem(bundle.getString("SYNCHRONIZE"), null);
        syncItem.setMnemonic('Y');
        syncItem.addActionListener(new SyncListener(this));
        fileMenu.add(syncItem);
        fileMenu.addSeparator();
        JMenuItem exitMenuItem = new JMenuItem(bundle.getString("EXIT"));
        fileMenu.add(exitMenuItem);
        exitMenuItem.addActionListener(new ExitListener(this));
        editMenu = new JMenu(bundle.getString("MNU_EDIT"));
        menuBar.add(editMenu);
        editMenu.setMnemonic('E');
        copyItem = new JMenuItem(bundle.getString("CREATECOPY"), copyIcon);
        copyItem.setMnemonic('y');
        copyItem.addActionListener(new DuplicateAccountListener(this));
        editMenu.add(copyItem);
        editAccountItem = new JMenuItem(bundle.getString("EDITACCOUNT"), editIcon);
        editAccountItem.setMnemonic('i');
        editAccountItem.addActionListener(new EditSelectedListener(this));
        editMenu.add(editAccountItem);
        deleteAccountItem = new JMenuItem(bundle.getString("DELACCOUNT"), deleteIcon);
        deleteAccountItem.setMnemonic('D');
        deleteAccountItem.addActionListener(new DeleteSelectedListener(this));
        editMenu.add(deleteAccountItem);
        searchItem = new JMenuItem(bundle.getString("SEARCH"), searchIcon);
        searchItem.setMnemonic('S');
        searchItem.addActionListener(new ShowSearchListener(this));
        editMenu.add(searchItem);
        viewMenu = new JMenu(bundle.getString("MNU_VIEW"));
        // The view items share a ButtonGroup so only one is checked; the item matching viewMode is
        // preselected, and none is checked when viewMode holds another char.
        ButtonGroup viewGroup = new ButtonGroup();
        menuBar.add(viewMenu);
        viewMenu.setMnemonic('V');
        ViewModeListener viewListener = new ViewModeListener(this);
        largeIconsItem = new JRadioButtonMenuItem(bundle.getString("VIEW_LARGEICONS"), largeIcon);
        viewMenu.add(largeIconsItem);
        viewGroup.add(largeIconsItem);
        largeIconsItem.setMnemonic('L');
        largeIconsItem.addActionListener(viewListener);
        if (viewMode == 'L') {
            largeIconsItem.setSelected(true);
        }
        smallIconsItem = new JRadioButtonMenuItem(bundle.getString("VIEW_SMALLICONS"), smallIcon);
        viewMenu.add(smallIconsItem);
        viewGroup.add(smallIconsItem);
        smallIconsItem.setMnemonic('S');
        smallIconsItem.addActionListener(viewListener);
        if (viewMode == 'S') {
            smallIconsItem.setSelected(true);
        }
        listViewItem = new JRadioButtonMenuItem(bundle.getString("VIEW_LIST"), listIcon);
        viewMenu.add(listViewItem);
        viewGroup.add(listViewItem);
        listViewItem.setMnemonic('i');
        listViewItem.addActionListener(viewListener);
        if (viewMode == 'I') {
            listViewItem.setSelected(true);
        }
        tilesViewItem = new JRadioButtonMenuItem(bundle.getString("VIEW_TILES"), tilesIcon);
        viewMenu.add(tilesViewItem);
        viewGroup.add(tilesViewItem);
        tilesViewItem.setMnemonic('e');
        tilesViewItem.addActionListener(viewListener);
        if (viewMode == 'T') {
            tilesViewItem.setSelected(true);
        }
        JMenu sortMenu = new JMenu(bundle.getString("SORTBY"));
        ButtonGroup sortGroup = new ButtonGroup();
        viewMenu.add(sortMenu);
        sortMenu.setMnemonic('S');
        // One ViewOptionsListener serves all sort keys and both order items.
        ViewOptionsListener sortListener = new ViewOptionsListener(this);
        sortNameItem = new JRadioButtonMenuItem(bundle.getString("NAME"));
        sortMenu.add(sortNameItem);
        sortGroup.add(sortNameItem);
        sortNameItem.setMnemonic('N');
        sortNameItem.addActionListener(sortListener);
        if (sortMode == 'N') {
            sortNameItem.setSelected(true);
        }
        sortTypeItem = new JRadioButtonMenuItem(bundle.getString("TYPE"));
        sortMenu.add(sortTypeItem);
        sortGroup.add(sortTypeItem);
        sortTypeItem.setMnemonic('T');
        sortTypeItem.addActionListener(sortListener);
        if (sortMode == 'T') {
            sortTypeItem.setSelected(true);
        }
        sortIconItem = new JRadioButtonMenuItem(bundle.getString("ICON"));
        sortMenu.add(sortIconItem);
        sortGroup.add(sortIconItem);
        sortIconItem.setMnemonic('I');
        sortIconItem.addActionListener(sortListener);
        if (sortMode == 'I') {
            sortIconItem.setSelected(true);
        }
        sortCreatedItem = new JRadioButtonMenuItem(bundle.getString("DATECREATED"));
        sortMenu.add(sortCreatedItem);
        sortGroup.add(sortCreatedItem);
        sortCreatedItem.setMnemonic('C');
        sortCreatedItem.addActionListener(sortListener);
        if (sortMode == 'C') {
            sortCreatedItem.setSelected(true);
        }
        sortModifiedItem = new JRadioButtonMenuItem(bundle.getString("DATEMODIFIED"));
        sortMenu.add(sortModifiedItem);
        sortGroup.add(sortModifiedItem);
        sortModifiedItem.setMnemonic('M');
        sortModifiedItem.addActionListener(sortListener);
        if (sortMode == 'M') {
            sortModifiedItem.setSelected(true);
        }
        sortMenu.addSeparator();
        // Order has its own ButtonGroup, so one sort key and one direction can be checked at the
        // same time.
        ButtonGroup orderGroup = new ButtonGroup();
        ascendingItem = new JRadioButtonMenuItem(bundle.getString("ASCENDING"));
        sortMenu.add(ascendingItem);
        orderGroup.add(ascendingItem);
        ascendingItem.setMnemonic('A');
        ascendingItem.addActionListener(sortListener);
        if (sortOrder == 'A') {
            ascendingItem.setSelected(true);
        }
        descendingItem = new JRadioButtonMenuItem(bundle.getString("DESCENDING"));
        sortMenu.add(descendingItem);
        orderGroup.add(descendingItem);
        descendingItem.setMnemonic('D');
        descendingItem.addActionListener(sortListener);
        if (sortOrder == 'D') {
            descendingItem.setSelected(true);
        }
        JMenu toolsMenu = new JMenu(bundle.getString("MNU_TOOLS"));
        menuBar.add(toolsMenu);
        toolsMenu.setMnemonic('T');
        autotypeItem = new JMenuItem(bundle.getString("AUTOTYPESELECTED"), autotypeIcon);
        // Starts disabled; setMenuState(1) enables it once an account is selected.
        autotypeItem.setEnabled(false);
        autotypeItem.setMnemonic('A');
        autotypeItem.addActionListener(new AutotypeSelectedListener(this));
        toolsMenu.add(autotypeItem);
        JMenuItem optionsItem = new JMenuItem(bundle.getString("OPTIONS"), settingsIcon);
        optionsItem.setMnemonic('O');
        optionsItem.addActionListener(new ShowOptionsListener(this));
        toolsMenu.add(optionsItem);
        JMenuItem passwordGenItem = new JMenuItem(bundle.getString("PWGEN"), passwordIcon);
        passwordGenItem.setMnemonic('P');
        passwordGenItem.addActionListener(new OpenPasswordGeneratorListener(this));
        toolsMenu.add(passwordGenItem);
        rollbackItem = new JMenuItem(bundle.getString("ROLLBACK"));
        rollbackItem.setMnemonic('R');
        rollbackItem.addActionListener(new RollbackListener(this));
        toolsMenu.add(rollbackItem);
        JMenuItem clearPrefsItem = new JMenuItem(bundle.getString("CLEARPREFS"));
        clearPrefsItem.setMnemonic('C');
        toolsMenu.add(clearPrefsItem);
        clearPrefsItem.addActionListener(new ClearPrefsListener(this));
        JMenu helpMenu = new JMenu(bundle.getString("MNU_HELP"));
        menuBar.add(helpMenu);
        helpMenu.setMnemonic('H');
        JMenuItem helpMenuItem = new JMenuItem(bundle.getString("LCHELP"));
        helpMenu.add(helpMenuItem);
        helpMenuItem.setMnemonic('C');
        helpMenuItem.addActionListener(new OpenHelpListener(this));
        JMenuItem webMenuItem = new JMenuItem(bundle.getString("LCWEBSITE"));
        helpMenu.add(webMenuItem);
        webMenuItem.addActionListener(new WebsiteListener(this));
        JMenuItem aboutMenuItem = new JMenuItem(bundle.getString("ABOUT"));
        helpMenu.add(aboutMenuItem);
        aboutMenuItem.setMnemonic('A');
        aboutMenuItem.addActionListener(new AboutListener(this));
        // Ctrl+Shift+D toggles debug through ToggleDebugAction; each rebuild binds it again under
        // the same action key "D", replacing the previous entry.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, false);
        ToggleDebugAction dbgActionListener = new ToggleDebugAction(this);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "D");
        getRootPane().getActionMap().put("D", dbgActionListener);
        debugMenu = new JMenu("Debug");
        debugMenu.setMnemonic('D');
        menuBar.add(debugMenu);
        // The Debug menu is built every time but visible only while debugEnabled is true.
        debugMenu.setVisible(debugEnabled);
        JCheckBoxMenuItem enableMenuItem = new JCheckBoxMenuItem("Enable Debug");
        debugMenu.add(enableMenuItem);
        enableMenuItem.addActionListener(new DebugCheckBoxListener(this));
        JMenuItem printdbItem = new JMenuItem("Print DB");
        debugMenu.add(printdbItem);
        printdbItem.addActionListener(new PrintDatabaseListener(this));
        JMenuItem printsettingsItem = new JMenuItem("Print Settings");
        debugMenu.add(printsettingsItem);
        printsettingsItem.addActionListener(new SettingsDumpListener(this));
        debugMenu.addSeparator();
        JMenuItem startFirefoxItem = new JMenuItem("Start Firefox Server");
        debugMenu.add(startFirefoxItem);
        startFirefoxItem.addActionListener(new FirefoxServerListener(this));
        JMenuItem stopFirefoxItem = new JMenuItem("Stop Firefox server");
        debugMenu.add(stopFirefoxItem);
        stopFirefoxItem.addActionListener(new FirefoxStopListener(this));
        JMenuItem loadDbItem = new JMenuItem("Load database");
        debugMenu.add(loadDbItem);
        loadDbItem.addActionListener(new LoadDatabaseListener(this));
        JMenuItem findWindowsItem = new JMenuItem("Find Windows");
        debugMenu.add(findWindowsItem);
        findWindowsItem.addActionListener(new ShowWindowsListener(this));
        JMenuItem urlTestItem = new JMenuItem("Test URL matches");
        debugMenu.add(urlTestItem);
        urlTestItem.addActionListener(new UrlTestListener(this));
        return menuBar;
    }

    /**
     * Shows the text in the status bar with an icon picked by whether the text is empty: non-empty
     * text gets the authenticated-database icon, while "" gets the error icon used before a
     * database is open.
     */
    final void setStatus(String statustext) {
        ImageIcon statusIcon;
        if (statustext.length() > 0) {
            statusIcon = new ImageIcon(getClass().getResource("images/database_auth_16.png"), statustext);
        } else {
            statusIcon = new ImageIcon(getClass().getResource("images/database_error_16.png"), statustext);
        }
        statusLabel.setText(statustext);
        statusLabel.setIcon(statusIcon);
    }

    public final void refreshTree() {
        // Every node is rebuilt from the lists on each call, so the lists, not the tree, are the
        // source of truth; any change made only to the tree is lost here.
        rootNode.removeAllChildren();
        // The letters match the sort menu; for any other sortMode the comparator from the previous
        // call stays in use.
        if (sortMode == 'N') {
            comparator = new NameComparator(MainFrame.this);
        } else if (sortMode == 'T') {
            comparator = new TypeComparator(MainFrame.this);
        } else if (sortMode == 'C') {
            comparator = new CreatedComparator(MainFrame.this);
        } else if (sortMode == 'M') {
            comparator = new ModifiedComparator(MainFrame.this);
        } else if (sortMode == 'I') {
            comparator = new IconComparator(MainFrame.this);
        }
        // Each node receives the comparator while still empty, before any child is added to it.
        rootNode.sortChildren(comparator);
        // groups whose parent is not in the tree yet are retried in the next pass
        ArrayList<AccountGroup> groupsToProcess = groups;
        // Example with groups listed as B (parent C), A (parent LockCrypt), C (parent A): the
        // first pass defers B, attaches A, then attaches C because A is now in the tree; the
        // second pass attaches B under C and leaves an empty list, which ends the loop.
        while (groupsToProcess.size() > 0) {
            ArrayList<AccountGroup> newList = new ArrayList<AccountGroup>();
            for (int i = 0; i < groupsToProcess.size(); i++) {
                AccountGroup currentGroup = groupsToProcess.get(i);
                // Children are cleared before the deleted check, so a deleted group also loses its
                // previous children.
                currentGroup.removeAllChildren();
                currentGroup.sortChildren(comparator);
                if (currentGroup.isDeleted()) {
                    continue;
                }
                LockItem parentNode = findTreeNode(rootNode, currentGroup.getGroup());
                if (parentNode != null) {
                    attachToGroup(currentGroup, parentNode, currentGroup.getGroup());
                } else {
                    newList.add(currentGroup);
                }
            }
            if (newList.size() == groupsToProcess.size()) break; // the rest have no parent in the tree
            groupsToProcess = newList;
        }

        // Accounts attach by the name of their group; an account whose group name matches no node
        // is left out of the tree.
        for (Account account : (ArrayList<Account>)accounts) {
            if (account.isDeleted()) {
                continue;
            }
            attachToGroup(account, rootNode, account.getGroup());
        }
        accountTree.repaint();
        // reload tells the tree model its structure changed; expandTree then opens every group
        // from the root down.
        treeModel.reload();
        expandTree(accountTree, new TreePath(rootNode));
    }

    final void registerAutotypeHotkey() {
        try {
            // The hotkey string is searched for the words ctrl, alt and shift anywhere in it, and
            // each found word ORs its modifier into mask, so "ctrl+shift+T" gives CTRL_DOWN_MASK |
            // SHIFT_DOWN_MASK.
            int mask = 0;
            if (autotypeHotkey.indexOf("ctrl") >= 0) {
                mask = InputEvent.CTRL_DOWN_MASK;
            }
            if (autotypeHotkey.indexOf("alt") >= 0) {
                mask |= InputEvent.ALT_DOWN_MASK;
            }
            if (autotypeHotkey.indexOf("shift") >= 0) {
                mask |= InputEvent.SHIFT_DOWN_MASK;
            }
            // The key is the last character of the string: "T" alone and "ctrl+shift+T" both give
            // 'T'. An empty string makes charAt throw, which the catch reports as error #226.
            char c;
            if (autotypeHotkey.length() == 1) {
                c = autotypeHotkey.charAt(0);
            } else {
                c = autotypeHotkey.charAt(autotypeHotkey.length() - 1);
            }
            // The char is uppercased and widened to an int key code; uppercase letters and digits
            // share their codes with VK_A to VK_Z and VK_0 to VK_9, so 't' and 'T' both bind VK_T.
            KeyStroke keyStroke = KeyStroke.getKeyStroke(Character.toUpperCase(c), mask);
            AutotypeHotkeyAction hotkeyAction = new AutotypeHotkeyAction(MainFrame.this);
            // The action sits under "AUTOTYPE" in the action map, so a later call replaces it, and
            // the keystroke is bound in the window-wide input map.
            getRootPane().getActionMap().put("AUTOTYPE", hotkeyAction);
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "AUTOTYPE");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(rootFrame, bundle.getString("ERROR") + " #226: " + e.getLocalizedMessage(), bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Walks the subtree depth-first and expands each path after visiting its children, so every
     * node below parent ends up expanded; refreshTree calls it from the root.
     */
    private void expandTree(JTree tree, TreePath parent) {
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            Enumeration e = node.children();
            while (e.hasMoreElements()) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandTree(tree, path);
            }
        }
        tree.expandPath(parent);
    }

    /**
     * Builds the right-click menu for the selected tree node: account actions for an Account,
     * group actions for the root or any AccountGroup. Returns null when nothing is selected; the
     * menu built is also stored in popupMenu.
     */
    final JPopupMenu createTreePopupMenu() {
        DefaultMutableTreeNode treenode = (DefaultMutableTreeNode)accountTree.getLastSelectedPathComponent();
        if (treenode == null) {
            return null;
        }
        ImageIcon addIcon = null;
        ImageIcon deleteIcon = null;
        ImageIcon editIcon = null;
        ImageIcon autotypeIcon = null;
        ImageIcon copyIcon = null;
        try {
            addIcon = new ImageIcon(getClass().getResource("images/add_16.png"), bundle.getString("ADD"));
            deleteIcon = new ImageIcon(getClass().getResource("images/delete_16.png"), bundle.getString("DELETE"));
            editIcon = new ImageIcon(getClass().getResource("images/edit_16.png"), bundle.getString("EDIT"));
            copyIcon = new ImageIcon(getClass().getResource("images/copy_16.png"), bundle.getString("CREATECOPY"));
            autotypeIcon = new ImageIcon(getClass().getResource("images/autotype_16.png"), bundle.getString("AUTOTYPE"));
        } catch (Exception e) { }
        if (treenode instanceof Account) {
            popupMenu = new JPopupMenu();
            JMenuItem autoTypeMenuItem = new JMenuItem(bundle.getString("AUTOTYPE"), autotypeIcon);
            popupMenu.add(autoTypeMenuItem);
            autoTypeMenuItem.addActionListener(new AutotypeSelectedListener(MainFrame.this));
            JMenuItem copyMenuItem = new JMenuItem(bundle.getString("CREATECOPY"), copyIcon);
            popupMenu.add(copyMenuItem);
            copyMenuItem.addActionListener(new DuplicateAccountListener(MainFrame.this));
            JMenuItem editMenuItem = new JMenuItem(bundle.getString("EDITACCOUNT"), editIcon);
            popupMenu.add(editMenuItem);
            editMenuItem.addActionListener(new EditAccountListener(MainFrame.this));
            JMenuItem deleteMenuItem = new JMenuItem(bundle.getString("DELACCOUNT"), deleteIcon);
            popupMenu.add(deleteMenuItem);
            deleteMenuItem.addActionListener(new DeleteSelectedListener(MainFrame.this));
        } else if (treenode.isRoot() || (treenode instanceof AccountGroup)) {
            popupMenu = new JPopupMenu();
            JMenuItem addSubgroupPopupMenu = new JMenuItem(bundle.getString("ADDSUBGROUP"), addIcon);
            popupMenu.add(addSubgroupPopupMenu);
            addSubgroupPopupMenu.addActionListener(new AddSubgroupListener(MainFrame.this));
            JMenuItem newAccountPopupMenu = new JMenuItem(bundle.getString("ADDACCOUNT"), addIcon);
            popupMenu.add(newAccountPopupMenu);
            newAccountPopupMenu.addActionListener(new NewAccountInGroupListener(MainFrame.this));
            JMenuItem renameMenuItem = new JMenuItem(bundle.getString("RENAME"), editIcon);
            popupMenu.add(renameMenuItem);
            renameMenuItem.addActionListener(new RenameGroupListener(MainFrame.this));
            JMenuItem deleteGroupMenuItem = new JMenuItem(bundle.getString("DELGROUP"), deleteIcon);
            popupMenu.add(deleteGroupMenuItem);
            deleteGroupMenuItem.addActionListener(new DeleteGroupListener(MainFrame.this));
            // The root group cannot be renamed or deleted, so those two items are disabled for it.
            if (treenode.isRoot()) {
                renameMenuItem.setEnabled(false);
                deleteGroupMenuItem.setEnabled(false);
            } else {
                renameMenuItem.setEnabled(true);
                deleteGroupMenuItem.setEnabled(true);
            }
        }
        return popupMenu;
    }

    private JToolBar createToolBar() {
        toolBar = new JToolBar();
        toolBar.putClientProperty("Plastic.is3D", Boolean.TRUE);
        toolBar.setFloatable(false);
        // The Add button is a drop-down whose popup offers a new account or a new group, each
        // listener receiving the popup as well.
        JPopupMenu addMenu = new JPopupMenu();
        MouseMenuItem newAccountPopupMenu = new MouseMenuItem(bundle.getString("ADDACCOUNT"));
        addMenu.add(newAccountPopupMenu);
        newAccountPopupMenu.addActionListener(new NewAccountPopupListener(MainFrame.this, addMenu));
        MouseMenuItem newGroupPopupMenu = new MouseMenuItem(bundle.getString("ADDGROUP"));
        addMenu.add(newGroupPopupMenu);
        newGroupPopupMenu.addActionListener(new PopupNewGroupListener(MainFrame.this, addMenu));
        addButton = createAddButton(bundle.getString("ADD"), "add_32.png", "add", 'A', addMenu);
        // The drop-down's popup menu gets this frame as its invoker.
        addButton.getMenu().setInvoker(MainFrame.this);
        toolBar.add(addButton);
        // The action command of each button ("remove", "edit", "search" and so on) is what the
        // shared ToolbarListener receives to tell the buttons apart.
        deleteButton = createToolButton(bundle.getString("DELETE"), "delete_32.png", "remove", 'D');
        toolBar.add(deleteButton);
        editButton = createToolButton(bundle.getString("EDIT"), "edit_32.png", "edit", 'E');
        toolBar.add(editButton);
        toolBar.addSeparator();
        searchButton = createToolButton(bundle.getString("SEARCH"), "search_32.png", "search", 'S');
        toolBar.add(searchButton);
        printButton = createToolButton(bundle.getString("PRINT"), "print_32.png", "print", 'P');
        toolBar.add(printButton);
        JButton settingsButton = createToolButton(bundle.getString("OPTIONS"), "settings_32.png", "settings", 'O');
        toolBar.add(settingsButton);
        relockButton = createToolButton(bundle.getString("RELOCK"), "lock_32.png", "relock", 'R');
        toolBar.add(relockButton);
        JButton generatePasswordButton = createToolButton(bundle.getString("PWGEN"), "password_32.png", "pwgen", 'P');
        toolBar.add(generatePasswordButton);
        try {
            URL url = getClass().getResource("images/icons_large_16.png");
            new ImageIcon(url, bundle.getString("VIEW_LARGEICONS"));
            URL url1 = getClass().getResource("images/icons_small_16.png");
            new ImageIcon(url1, bundle.getString("VIEW_SMALLICONS"));
            URL url2 = getClass().getResource("images/icons_list_16.png");
            new ImageIcon(url2, bundle.getString("VIEW_LIST"));
            URL url3 = getClass().getResource("images/icons_tiles_16.png");
            new ImageIcon(url3, bundle.getString("VIEW_TILES"));
        } catch (Exception e) { }
        viewButton = createToolButton(bundle.getString("MNU_VIEW"), "view_32.png", "view", 'V');
        toolBar.add(viewButton);
        syncButton = createToolButton(bundle.getString("SYNCHRONIZE"), "sync_32.png", "synchronize", 'Y');
        toolBar.add(syncButton);
        return toolBar;
    }

    /**
     * Builds a toolbar button with its text below its icon. The icon is set only when the resource
     * exists, and any loading error leaves a text-only button; every button shares toolbarListener
     * and differs by actionCommand.
     */
    private JButton createToolButton(String description, String imageName, String actionCommand, char mnemonic) {
        JButton button = new JButton();
        button.setActionCommand(actionCommand);
        button.addActionListener(toolbarListener);
        button.setToolTipText(description);
        try {
            URL imageUrl = getClass().getResource("images/" + imageName);
            if (imageUrl != null) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Image image = toolkit.getImage(imageUrl);
                button.setIcon(new ImageIcon(image));
            }
        } catch (Exception e) { }
        button.setText(description);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setMnemonic(mnemonic);
        return button;
    }

    /**
     * Builds a button the same way as createToolButton with the mnemonic 'A', then wraps it in a
     * DropDownButton that opens popup below it (SwingConstants.SOUTH).
     */
    private DropDownButton createAddButton(String description, String imageName, String actionCommand, char mnemonic, JPopupMenu popup) {
        JButton button = new JButton();
        button.setActionCommand(actionCommand);
        button.addActionListener(toolbarListener);
        button.setToolTipText(description);
        try {
            URL imageUrl = getClass().getResource("images/" + imageName);
            if (imageUrl != null) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Image image = toolkit.getImage(imageUrl);
                button.setIcon(new ImageIcon(image));
            }
        } catch (Exception e) { }
        button.setText(description);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setMnemonic('A');
        return new DropDownButton(button, SwingConstants.SOUTH, popup);
    }

    /**
     * Adjusts the edit items to the kind of selection: 0 for the root (edit, delete and autotype
     * off, copy hidden), 1 for an account (all enabled, copy shown), 2 for a group (edit and
     * delete enabled with group labels and tooltip, autotype off). Any other value changes
     * nothing.
     */
    public final void setMenuState(int state) {
        switch (state) {
            case 0:
                copyItem.setVisible(false);
                editAccountItem.setEnabled(false);
                editAccountItem.setText(bundle.getString("EDIT"));
                deleteAccountItem.setEnabled(false);
                deleteAccountItem.setText(bundle.getString("DELETE"));
                editButton.setEnabled(false);
                editButton.setToolTipText(bundle.getString("EDIT"));
                deleteButton.setEnabled(false);
                deleteButton.setToolTipText(bundle.getString("DELETE"));
                autotypeItem.setEnabled(false);
                break;
            case 1:
                copyItem.setVisible(true);
                editAccountItem.setEnabled(true);
                editAccountItem.setText(bundle.getString("EDITACCOUNT"));
                deleteAccountItem.setEnabled(true);
                deleteAccountItem.setText(bundle.getString("DELETE"));
                editButton.setEnabled(true);
                editButton.setToolTipText(bundle.getString("EDIT"));
                deleteButton.setEnabled(true);
                deleteButton.setToolTipText(bundle.getString("DELETE"));
                autotypeItem.setEnabled(true);
                break;
            case 2:
                copyItem.setVisible(false);
                editAccountItem.setEnabled(true);
                editAccountItem.setText(bundle.getString("EDIT"));
                deleteAccountItem.setEnabled(true);
                deleteAccountItem.setText(bundle.getString("DELGROUP"));
                editButton.setEnabled(true);
                editButton.setToolTipText(bundle.getString("EDITGROUP"));
                deleteButton.setEnabled(true);
                deleteButton.setToolTipText(bundle.getString("DELETE"));
                autotypeItem.setEnabled(false);
                break;

        }
    }

    public final void selectAccount(Account account) {
        selectedAccount = account;
        TreePath treePath = findTreePath(rootNode, account);
        accountTree.scrollPathToVisible(treePath);
        // The selection is set only when it differs, so showing the already selected account does
        // not set the same path again.
        if ((accountTree.getSelectionPath() == null) || !accountTree.getSelectionPath().equals(treePath)) {
            accountTree.setSelectionPath(treePath);
        }
        Account selectedAccount = this.selectedAccount;
        detailPanel.removeAll();
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        titlePanel.setBackground(Color.getHSBColor(0.58F, 0.1F, 0.95F));
        detailPanel.add(titlePanel, BorderLayout.NORTH);
        JLabel headerLabel = new JLabel("<HTML><H1>" + selectedAccount.getName() + "</H1></HTML>");
        headerLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        ImageIcon typeIcon = new ImageIcon();
        try {
            // Icon lookup falls back from the type's 64-pixel image to its 32-pixel one, then to
            // default_64.png: an icon named "padlock" tries padlock_64.png, then padlock_32.png.
            URL image64Url = getClass().getResource("images/types/" + selectedAccount.getIcon() + "_64.png");
            if (image64Url == null) {
                URL image32Url = getClass().getResource("images/types/" + selectedAccount.getIcon() + "_32.png");
                if (image32Url == null) {
                    image32Url = getClass().getResource("images/types/default_64.png");
                }
                typeIcon.setImage(Toolkit.getDefaultToolkit().getImage(image32Url));
            } else {
                typeIcon.setImage(Toolkit.getDefaultToolkit().getImage(image64Url));
            }
            headerLabel.setIcon(typeIcon);
        } catch (Exception e) { }
        titlePanel.add(headerLabel);
        // Grid columns: 0 label, 1 copy button, 2 value, 3 reveal or open-link button; a plain
        // field's value spans columns 2 and 3.
        JPanel fieldBox = new JPanel(new GridBagLayout());
        fieldBox.setBackground(Color.WHITE);
        fieldBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JScrollPane detailScrollPane = new JScrollPane(fieldBox, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        detailPanel.add(detailScrollPane, BorderLayout.CENTER);
        GridBagConstraints gbc = new GridBagConstraints();
        int fieldRow = 0;
        ImageIcon copyIcon = null;
        ImageIcon copyActiveIcon = null;
        ImageIcon peekIcon = null;
        ImageIcon openUrlIcon = null;
        try {
            URL copyUrl = getClass().getResource("images/copy_16.png");
            copyIcon = new ImageIcon(copyUrl, bundle.getString("COPYTOCLIP"));
            URL copyActiveUrl = getClass().getResource("images/copy_active_16.png");
            copyActiveIcon = new ImageIcon(copyActiveUrl, bundle.getString("COPYTOCLIP"));
        } catch (Exception ex) { }
        try {
            URL peekUrl = getClass().getResource("images/peek.png");
            peekIcon = new ImageIcon(peekUrl, bundle.getString("REVEALPASSWORD"));
        } catch (Exception ex) { }
        try {
            URL openUrl = getClass().getResource("images/language_16.png");
            openUrlIcon = new ImageIcon(openUrl, bundle.getString("OPENURL"));
        } catch (Exception ex) { }
        gbc.insets = new Insets(3, 3, 3, 3);
        // One listener of each kind serves every row; each button's action command carries the
        // field value it acts on.
        ClipboardCopyListener copyFieldListener = new ClipboardCopyListener(this);
        RevealPasswordListener revealListener = new RevealPasswordListener(this);
        OpenUrlListener openUrlListener = new OpenUrlListener(this);
        AccountType type = selectedAccount.vault;
        // field names may carry a "~}" prefix: '!' hidden, '*' sensitive, 'u' URL, '#' plain
        for (Object key : type.fields.keySet()) {
            String fieldName = key.toString();
            String fieldVal = "";
            boolean isSensitive = false;
            boolean isUrl = false;
            if (fieldName.startsWith("~}")) {
                switch (fieldName.charAt(2)) {
                    case '!':
                        continue;
                    case '*':
                        // substring(3) drops the "~}" and the marker char, so "~}*Password" shows
                        // as "Password" and is masked. A "~}" name with any other third char keeps
                        // its full name.
                        fieldName = fieldName.substring(3);
                        isSensitive = true;
                        break;
                    case 'u':
                        fieldName = fieldName.substring(3);
                        isUrl = true;
                        break;
                    case '#':
                        fieldName = fieldName.substring(3);
                        break;
                }
            }
            // The value is fetched with the stored key, prefix included, not with the trimmed
            // display name.
            fieldVal = (String) type.fields.get(key.toString());
            // Fields with empty values get no row, and fieldRow advances only for rows that are
            // shown, so the grid has no gaps.
            if (fieldVal.length() != 0) {
                JLabel fieldLabel = new JLabel(fieldName);
                fieldLabel.setFont(fieldLabel.getFont().deriveFont(Font.BOLD));
                JTextPane fieldText = new JTextPane();
                fieldText.setBackground(null);
                fieldText.setEditable(false);
                fieldText.setMargin(null);
                // Sensitive values show six asterisks whatever their length; the real value is
                // held only in the copy and reveal buttons' action commands.
                fieldText.setText(isSensitive ? "******" : fieldVal);
                fieldLabel.setLabelFor(fieldText);
                JButton copyButton = new JButton(copyIcon);
                copyButton.setBorder(null);
                copyButton.setBorderPainted(false);
                copyButton.setBackground(null);
                copyButton.setPressedIcon(copyActiveIcon);
                copyButton.setActionCommand(fieldVal);
                copyButton.addActionListener(copyFieldListener);
                copyButton.setSize(new Dimension(20, 20));
                LayoutHelper.setConstraints(gbc, fieldRow, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_END, 0.4D);
                fieldBox.add(fieldLabel, gbc);
                LayoutHelper.setConstraints(gbc, fieldRow, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.PAGE_START, 0.1D);
                fieldBox.add(copyButton, gbc);
                if (isSensitive) {
                    JButton revealButton = new JButton(peekIcon);
                    revealButton.setBorder(null);
                    revealButton.setBorderPainted(false);
                    revealButton.setBackground(null);
                    revealButton.setActionCommand(fieldVal);
                    revealButton.addActionListener(revealListener);
                    revealButton.setSize(new Dimension(20, 20));
                    LayoutHelper.setConstraints(gbc, fieldRow, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 0.9D);
                    fieldBox.add(fieldText, gbc);
                    LayoutHelper.setConstraints(gbc, fieldRow, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, 0.1D);
                    fieldBox.add(revealButton, gbc);
                } else if (isUrl) {
                    JButton openUrlButton = new JButton(openUrlIcon);
                    openUrlButton.setBorder(null);
                    openUrlButton.setBorderPainted(false);
                    openUrlButton.setBackground(null);
                    openUrlButton.setActionCommand(fieldVal);
                    openUrlButton.addActionListener(openUrlListener);
                    openUrlButton.setSize(new Dimension(20, 20));
                    LayoutHelper.setConstraints(gbc, fieldRow, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 0.9D);
                    fieldBox.add(fieldText, gbc);
                    fieldText.setForeground(Color.blue);
                    fieldText.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    LayoutHelper.setConstraints(gbc, fieldRow, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_START, 0.1D);
                    fieldBox.add(openUrlButton, gbc);
                    String url = fieldVal;
                    StyledDocument sdoc = fieldText.getStyledDocument();
                    SimpleAttributeSet linkStyle = new SimpleAttributeSet();
                    StyleConstants.setUnderline(linkStyle, true);
                    // The whole text is underlined to look like a link, and UrlClickListener is
                    // given the URL for clicks on the text itself.
                    sdoc.setCharacterAttributes(0, fieldVal.length(), linkStyle, true);
                    fieldText.addMouseListener(new UrlClickListener(this, url));
                } else {
                    LayoutHelper.setConstraints(gbc, fieldRow, 2, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1.0D);
                    fieldBox.add(fieldText, gbc);
                }
                fieldRow++;
            }
        }
        // Notes are shown only when the account allows it and they are not empty, in a borderless
        // scroll pane with a preferred size of 300 by 100.
        if (selectedAccount.isShowNotes()) {
            String notes = selectedAccount.getNotes();
            if (notes.length() > 0) {
                JLabel notesLabel = new JLabel(bundle.getString("NOTES"));
                notesLabel.setFont(notesLabel.getFont().deriveFont(java.awt.Font.BOLD));
                JTextPane notesText = new JTextPane();
                notesText.setBackground(Color.white);
                notesText.setEditable(false);
                notesText.setMargin(null);
                notesText.setText(notes);
                notesLabel.setLabelFor(notesText);
                JButton notesCopy = new JButton(copyIcon);
                notesCopy.setBorder(null);
                notesCopy.setBackground(null);
                notesCopy.setPressedIcon(copyActiveIcon);
                notesCopy.setActionCommand(selectedAccount.getNotes());
                notesCopy.addActionListener(copyFieldListener);
                notesCopy.setSize(new Dimension(20, 20));
                LayoutHelper.setConstraints(gbc, fieldRow, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.FIRST_LINE_END, 0.4D);
                fieldBox.add(notesLabel, gbc);
                LayoutHelper.setConstraints(gbc, fieldRow, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.PAGE_START, 0.1D);
                fieldBox.add(notesCopy, gbc);
                LayoutHelper.setConstraints(gbc, fieldRow, 2, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1.0D);
                JScrollPane notesScroll = new JScrollPane(notesText);
                notesScroll.setBorder(null);
                notesScroll.setPreferredSize(new Dimension(300, 100));
                fieldBox.add(notesScroll, gbc);
            }
        }
        // The final glue takes all spare height (weighty 1.0, fill BOTH), which keeps the rows at
        // the top of the panel.
        gbc.weighty = 1.0D;
        gbc.fill = GridBagConstraints.BOTH;
        fieldBox.add(Box.createVerticalGlue(), gbc);
        detailPanel.revalidate();
        detailPanel.repaint();
    }

    void selectGroup(AccountGroup group) {
        selectedGroup = group;
        TreePath treePath = findTreePath(rootNode, group);
        accountTree.scrollPathToVisible(treePath);
        if ((accountTree.getSelectionPath() == null) || !accountTree.getSelectionPath().equals(treePath)) {
            accountTree.setSelectionPath(treePath);
        }
        JPanel mainPanel = new JPanel();
        mainPanel.setBackground(Color.WHITE);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        detailPanel.removeAll();
        String groupName = group.getName();
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        titlePanel.setBackground(Color.getHSBColor(0.58F, 0.1F, 0.95F));
        titlePanel.setMinimumSize(new Dimension(detailPanel.getSize().width - accountTree.getWidth(), 68));
        titlePanel.setMaximumSize(new Dimension(1000, 68));
        mainPanel.add(titlePanel);
        JLabel headerLabel = new JLabel("<HTML><H1>" + groupName + "</H1></HTML>");
        headerLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        ImageIcon groupIcon = new ImageIcon();
        try {
            URL folderUrl = getClass().getResource("images/types/folder_open_64.png");
            if (folderUrl == null) {
                folderUrl = getClass().getResource("images/types/folder_open_32.png");
            }
            groupIcon.setImage(Toolkit.getDefaultToolkit().getImage(folderUrl));
            headerLabel.setIcon(groupIcon);
        } catch (Exception ex) { }
        titlePanel.add(headerLabel);
        // The node is looked up by the group's name, so a name shared with another node matches
        // whichever the search reaches first.
        DefaultMutableTreeNode treenode = findTreeNode(rootNode, group.getName());
        // The table lists every account in the group and in all its subgroups, gathered by
        // collectAccounts; an empty group shows only its title. The table is kept in groupTable,
        // which deleteSelected reads.
        if (!treenode.isLeaf() && treenode.getChildCount() > 0) {
            ArrayList summary = collectAccounts(treenode, new ArrayList());
            groupTable = createAccountTable(summary, detailPanel);
            groupTable.addMouseListener(new GroupTableClickListener(MainFrame.this));
            groupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            JScrollPane tableScroll = new JScrollPane(groupTable);
            mainPanel.add(tableScroll);
            tableScroll.getVerticalScrollBar().setUnitIncrement(15);
        }
        // Sized from detailPanel's current size plus 15 pixels in each direction.
        mainPanel.setPreferredSize(new Dimension(detailPanel.getSize().width + 15, detailPanel.getSize().height + 15));
        mainPanel.setMaximumSize(new Dimension(2000, 2000));
        detailPanel.add(mainPanel);
        detailPanel.revalidate();
        detailPanel.repaint();
    }

    /**
     * Searches by toString equality: it checks root, then each child, then recursively each
     * grandchild's subtree, returning the path to the first match or null. o may be a name or a
     * node, since only its string form is compared.
     */
    private TreePath findTreePath(DefaultMutableTreeNode root, Object o) {
        DefaultMutableTreeNode dn = null;
        if (root.toString().equals(o.toString())) {
            return new TreePath(root.getPath());
        }
        Enumeration e = root.children();
        while (e.hasMoreElements()) {
            dn = (DefaultMutableTreeNode) e.nextElement();
            if (dn.toString().equals(o.toString())) {
                return new TreePath(dn.getPath());
            }
            if (dn.getChildCount() > 0) {
                Enumeration ee = dn.children();
                while (ee.hasMoreElements()) {
                    TreePath tp = findTreePath((DefaultMutableTreeNode) ee.nextElement(), o);
                    if (tp != null) {
                        return tp;
                    }
                }
            }
        }
        return null;
    }

    public final ResourceBundle getBundle() {
        return bundle;
    }

    public final Component getFrame() {
        return rootFrame;
    }

    public final Preferences getPreferences() {
        return prefs;
    }

    /**
     * Same search as findTreePath but returns the matching LockItem itself, or null; refreshTree
     * uses it to find a group's parent node by name.
     */
    private LockItem findTreeNode(LockItem root, Object obj) {
        LockItem dn = null;
        if (root.toString().equals(obj.toString())) {
            return root;
        }

        Enumeration e = root.children();
        while (e.hasMoreElements()) {
            dn = (LockItem) e.nextElement();
            if (dn.toString().equals(obj.toString())) {
                return dn;
            }

            if (dn.getChildCount() > 0) {
                Enumeration ee = dn.children();
                while (ee.hasMoreElements()) {
                    LockItem found = findTreeNode((LockItem) ee.nextElement(), obj);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds to collection every Account leaf below root, descending into any node that has
     * children; empty groups add nothing. Returns the same list it was given, so callers pass a
     * fresh one.
     */
    private ArrayList collectAccounts(DefaultMutableTreeNode root, ArrayList collection) {
        Enumeration e = root.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) e.nextElement();
            if (currentNode.getChildCount() > 0) {
                collection.addAll(collectAccounts(currentNode, new ArrayList()));
            } else if (currentNode instanceof Account) {
                collection.add((Account) currentNode);
            }
        }
        return collection;
    }

    /**
     * Builds the table for the current viewMode: 'L' and 'S' give icon grids with 96- or 64-pixel
     * rows, 'T' a tile grid, and 'I' a sortable list with a fixed 36-pixel type-icon column and
     * date renderers on columns 4 and 5. Any other viewMode returns null.
     */
    private JTable createAccountTable(ArrayList<Account> accounts, Container parent) {
        JTable groupTable = null;
        if (viewMode == 'L' || viewMode == 'S') {
            GridTableModel tableModel;
            int rowheight = 0;
            if (viewMode == 'L') {
                rowheight = 96;
            } else {
                rowheight = 64;
            }
            tableModel = new GridTableModel(this, accounts, parent, rowheight, "icon");
            groupTable = new JTable(tableModel);
            groupTable.setShowGrid(false);
            // Row height and column width come from the model, and every column gets the same
            // renderer and preferred width.
            groupTable.setRowHeight(tableModel.getCellHeight());
            groupTable.setCellSelectionEnabled(true);
            groupTable.setTableHeader(null);
            groupTable.setFillsViewportHeight(true);
            GridCellRenderer cellRenderer = new GridCellRenderer(MainFrame.this);
            int width = tableModel.getCellWidth();
            for (int c = 0; c < groupTable.getColumnCount(); c++) {
                TableColumn col = groupTable.getColumnModel().getColumn(c);
                col.setCellRenderer(cellRenderer);
                col.setPreferredWidth(width);
            }
        } else if (viewMode == 'T') {
            GridTableModel tileTableModel = new GridTableModel(this, accounts, parent, 64, "tile");
            groupTable = new JTable(tileTableModel);
            groupTable.setShowGrid(false);
            groupTable.setRowHeight(tileTableModel.getCellHeight());
            groupTable.setCellSelectionEnabled(true);
            groupTable.setTableHeader(null);
            groupTable.setFillsViewportHeight(true);
            GridCellRenderer tileCellRenderer = new GridCellRenderer(MainFrame.this);
            int width = tileTableModel.getCellWidth();

            for (int c = 0; c < groupTable.getColumnCount(); c++) {
                TableColumn col = groupTable.getColumnModel().getColumn(c);
                col.setCellRenderer(tileCellRenderer);
                col.setPreferredWidth(width);
            }
        } else if (viewMode == 'I') {
            AccountTableModel infoTableModel = new AccountTableModel(this, accounts);
            groupTable = new JTable(infoTableModel);
            groupTable.setFillsViewportHeight(true);
            groupTable.setAutoCreateRowSorter(true);
            groupTable.setRowHeight(36);
            groupTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
            TableColumnModel infoColumnModel = groupTable.getColumnModel();
            infoColumnModel.getColumn(0).setCellRenderer(new TypeIconRenderer());
            infoColumnModel.getColumn(0).setMinWidth(36);
            infoColumnModel.getColumn(0).setMaxWidth(36);

            infoColumnModel.getColumn(4).setCellRenderer(new DateCellRenderer(MainFrame.this));
            infoColumnModel.getColumn(5).setCellRenderer(new DateCellRenderer(MainFrame.this));
        }
        return groupTable;
    }

    /**
     * Appends the account, rebuilds the tree, then looks the account up in the list by name to
     * select and show it.
     */
    private void addAccount(Account account) {
        accounts.add(account);
        refreshTree();
        selectAccount((Account) accounts.get(LayoutHelper.indexOfName(account.getName(), accounts)));
    }

    /**
     * Stores a new AccountGroup with the same name and parent rather than the object passed in,
     * then rebuilds the tree.
     */
    private void addGroup(AccountGroup group) {
        groups.add(new AccountGroup(group.getName(), group.getGroup(), true));
        refreshTree();
    }

    void removeGroup(AccountGroup group, boolean reindex) {
        String groupName = group.getName();
        DefaultMutableTreeNode treenode = findTreeNode(rootNode, groupName);
        // Deletion goes ahead without asking when the group is empty or when reindex is false, as
        // in the nested calls below; otherwise the DELGROUPDESC confirmation decides.
        if (treenode.getChildCount() == 0 || !reindex || treenode.getChildCount() > 0 && JOptionPane.showConfirmDialog(rootFrame, bundle.getString("DELGROUPDESC"), bundle.getString("DELGROUP"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // The selected row is read before the tree is rebuilt so the next selection can stay
            // near it.
            int selectedRow = accountTree.getSelectionRows()[0];
            ((AccountGroup)groups.get(LayoutHelper.indexOfName(groupName, groups))).markDeleted();
            // Direct accounts are marked deleted, and subgroups recurse with reindex false, so
            // only the outermost call asks and rebuilds the tree, once.
            for (Enumeration e = treenode.children(); e.hasMoreElements();) {
                DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)e.nextElement();
                if (currentNode instanceof Account) {
                    ((Account)currentNode).markDeleted();
                } else if (currentNode instanceof AccountGroup) {
                    removeGroup((AccountGroup)currentNode, false);
                }
            }
            if (reindex)  {
                refreshTree();
                int rowCount = accountTree.getRowCount();
                // Keeps the same row index, clamped to the last row: with row 5 selected and 4
                // rows left afterwards, row 3 is selected.
                int nextrow = selectedRow >= rowCount ? (rowCount - 1) : selectedRow;
                DefaultMutableTreeNode nextElement =(DefaultMutableTreeNode)accountTree.getPathForRow(nextrow).getLastPathComponent();
                onTreeSelection(nextElement);
            }
        }
    }

    void removeAccount(Account account) {
        String accountName = account.getName();
        int selectedRow = accountTree.getSelectionRows()[0];
        ((Account)accounts.get(LayoutHelper.indexOfName(accountName, accounts))).markDeleted();
        refreshTree();
        LockItem itemNode = findTreeNode(rootNode, account.getGroup());
        DefaultMutableTreeNode nextElement;
        // When the account's group is left empty the group itself is selected; otherwise the same
        // row index is kept, clamped to the last row as in removeGroup.
        if (itemNode.getChildCount() == 0) {
            nextElement = itemNode;
        } else {
            int rowCount = accountTree.getRowCount();
            int nextrow = selectedRow >= rowCount ? (rowCount - 1) : selectedRow;
            nextElement = (DefaultMutableTreeNode) accountTree.getPathForRow(nextrow).getLastPathComponent();
        }
        onTreeSelection(nextElement);
    }

    /**
     * checkPassword is called when the OK button of the password prompt is clicked. It creates a key based on the password supplied then sees if it can be used to open the file or validate the passed value.
     * Returns true if the password is correct.
     *
     * @param reset a boolean value: if it's true then an empty password is checked without prompting
     * @param iv the initialisation vector to use in decryption
     * @return <code>boolean</code> indicating whether or not the password is correct
     */
    boolean checkPassword(boolean reset, IvParameterSpec iv) {
        String passtext = "";
        if (reset) {
            passtext = "";
        } else {
            passtext = new String(passwordField.getPassword());
        }

        String result = "";
        // Text mode reads the store file; mysql mode decrypts the check value promptPassword
        // fetched. Any other dbMode leaves result empty, which counts as a wrong password.
        if (dbMode.equals("text")) {
            //get file path
            String filePath = "";
            if (startupFile == null) {
                filePath = dbFilePath;
            } else {
                filePath = startupFile;
            }
            File dbFile =  new File(filePath);
            FileInputStream aesFile = null;
            try {
                if (dbFile.exists()) {
                    Security.addProvider(new SunJCE());
                    SecretKeySpec key = LayoutHelper.deriveAesKey(passtext);
                    aesFile = new FileInputStream(filePath);
                    BufferedInputStream bufStream = new BufferedInputStream(aesFile);

                    // The first 16 bytes of the file are the IV; everything after is AES/CBC
                    // ciphertext, decrypted as a stream.
                    byte[] ivBytes = new byte[16];
                    bufStream.read(ivBytes, 0, 16);
                    IvParameterSpec ivspec = new IvParameterSpec(ivBytes);

                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
                    CipherInputStream cipherStream = new CipherInputStream(bufStream, cipher);
                    int c;
                    boolean finished = false;
                    StringBuffer readBuffer = new StringBuffer();
                    // Decrypted bytes become chars and build lines; a newline, a carriage return
                    // or any code below 20 ends the current line. Reading stops at the first line
                    // equal to "LockCrypt", so the rest of the file is not read here.
                    while (!finished && ((c = cipherStream.read()) != -1)) {
                        char ch = (char)c;
                        if (ch != '\n' && ch != '\r' && c >= 20) {
                            readBuffer.append(ch);
                        } else {
                            if (readBuffer.length() > 0) {
                                if (readBuffer.toString().equals("LockCrypt")) {
                                    result = "LockCrypt";
                                    finished = true;
                                }
                                readBuffer.setLength(0);
                            }
                        }
                    }
                }
            } catch (Exception decryptException) {
                // Any failure only prints a message; result stays empty and the password is
                // rejected.
                System.out.println("Exception: " + decryptException.getLocalizedMessage());
            } finally {
                if (aesFile != null) {
                    try {
                        aesFile.close();
                    } catch (Exception ex) { }
                }
            }
        } else if (dbMode.equals("mysql")) {
            try {
                Security.addProvider(new SunJCE());
                SecretKeySpec key = LayoutHelper.deriveAesKey(passtext);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                // A failing decryption throws into the empty catch, leaving result empty.
                result = new String(cipher.doFinal(encryptedCheck));
            } catch (Exception e) { }
        }
        if (debugEnabled) {
            System.out.println("Expected \"LockCrypt\"\nFound    \"" + result + "\" (" + encryptedCheck + ")");
        }
        if (!result.equals("LockCrypt")) {
            // Only an interactive attempt selects the field text and reports ERR_WRONGPASS; the
            // silent reset attempt just returns false.
            if (!reset) {
                passwordField.selectAll();
                JOptionPane.showMessageDialog(rootFrame, bundle.getString("ERR_WRONGPASS"), bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                return false;
            }
        } else {
            // On success the password is kept for later saves, the tree appears on the left, the
            // divider returns to its saved spot (default a third of the width), the database loads
            // in the background and the idle timer restarts.
            masterPassword = passtext;
            setEditingEnabled(true);
            splitPane.setLeftComponent(treeScroll);
            splitPane.setDividerLocation(prefs.getInt("setsplitlocation", getWidth() / 3));
            contentPanel.revalidate();
            loadDatabase(null, true);
            autoLocker.updateDelay(autoLockSeconds);
        }
        return true;
    }

    /**
     * promptPassword first tries an empty password; if that fails it creates the interface to ask for a password, then calls checkPassword when the OK button is clicked.
     *
     */
    private void promptPassword() {
        IvParameterSpec iv = null;
        if (dbMode.equals("mysql")) {
            Connection con = null;
            try {
                // In mysql mode the IV and the encrypted check value are fetched from the settings
                // table first, because checkPassword needs both.
                Class.forName("com.mysql.jdbc.Driver").newInstance();
                con = DriverManager.getConnection("jdbc:mysql://" + dbHost + "/" + dbName, dbUser, dbPassword);
                Statement statement = con.createStatement();
                byte[] ivBytes = new byte[16];
                ResultSet ivResult;
                try {
                    statement.executeQuery("SELECT `value` FROM settings WHERE `name` = 'iv'");
                    ivResult = statement.getResultSet();
                    ivResult.next();
                    Blob ivBlob = ivResult.getBlob("value");
                    // Blob positions start at 1, so this takes the first 16 bytes of the stored
                    // IV.
                    ivBytes = ivBlob.getBytes(1, 16);
                } catch (Exception e) {
                    System.out.println("Could not retrieve IV: " + e.getLocalizedMessage());
                    // Answering yes switches dbMode to "text", so checkPassword then reads the
                    // file; the query below still runs on the open connection.
                    int choice = JOptionPane.showConfirmDialog(rootFrame, bundle.getString("ERR_DBCONNECT"),
                            bundle.getString("ERR_DBERROR"), JOptionPane.YES_NO_OPTION);
                    if (choice == JOptionPane.YES_OPTION) {
                        dbMode = "text";
                    }
                }
                iv = new IvParameterSpec(ivBytes);
                statement.executeQuery("SELECT `value` FROM settings WHERE `name` = 'check'");
                ivResult = statement.getResultSet();
                ivResult.next();
                // If this query fails, the exception is only printed and encryptedCheck keeps its
                // earlier value.
                encryptedCheck = ivResult.getBytes("value");
            } catch (Exception e) {
                System.out.println("Exception 2: " + e.getLocalizedMessage());
            }
        }
        // A silent attempt comes first; the prompt is built only when it fails.
        boolean success = checkPassword(true, iv);
        if (!success) {
            JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            titlePanel.setBackground(Color.getHSBColor(0.58F, 0.1F, 0.95F));
            titlePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            detailPanel.add(titlePanel, BorderLayout.PAGE_START);
            JLabel headerLabel = new JLabel("<HTML><H1>" + bundle.getString("ENTERPASS") + "</H1></HTML>");
            headerLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            try {
                ImageIcon appIcon = new ImageIcon();
                URL iconUrl = getClass().getResource("images/icon_64.png");
                appIcon.setImage(Toolkit.getDefaultToolkit().getImage(iconUrl));
                headerLabel.setIcon(appIcon);
            } catch (Exception e) { }
            titlePanel.add(headerLabel);
            JPanel cardPanel = new JPanel();
            cardPanel.setLayout(new BoxLayout(cardPanel, BoxLayout.LINE_AXIS));
            cardPanel.setBorder(Constants.EMPTYBORDER);
            // cardPanel joins the frame here, which must happen before getRootPane() is called on
            // it further down, since a component outside a window has no root pane.
            detailPanel.add(cardPanel, BorderLayout.CENTER);
            passwordField = new JPasswordField();

            passwordField.setMinimumSize(new Dimension(150, 20));
            passwordField.setPreferredSize(new Dimension(180, 20));
            passwordField.setMaximumSize(new Dimension(200, 20));
            cardPanel.add(Box.createHorizontalGlue());
            cardPanel.add(passwordField);
            cardPanel.add(Box.createHorizontalStrut(10));
            JButton passwordOKbutton = new JButton(bundle.getString("OK"));
            // CipherRetryListener is handed the same IV that mysql-mode checks need.
            passwordOKbutton.addActionListener(new CipherRetryListener(MainFrame.this, iv));
            passwordOKbutton.setMinimumSize(Constants.MINSIZE);
            passwordOKbutton.setPreferredSize(Constants.PREFSIZE);
            passwordOKbutton.setMaximumSize(Constants.MAXSIZE);
            cardPanel.add(passwordOKbutton);
            cardPanel.add(Box.createHorizontalGlue());
            // OK becomes the default button, so Enter in the password field submits.
            cardPanel.getRootPane().setDefaultButton(passwordOKbutton);
            pack();
            repaint();
            passwordField.requestFocusInWindow();
        }
    }

    final void loadSettings() {
        // Each preference has a default for the first start; the file path defaults to
        // LockCrypt\LockCrypt.lce under the folder named by the APPDATA environment variable.
        dbMode = prefs.get("setdbmode", "text");
        dbFilePath = prefs.get("setfilename", System.getenv("APPDATA") + "\\LockCrypt\\LockCrypt.lce");
        dbHost = prefs.get("setdbhost", "");
        dbUser = prefs.get("setdbuser", "");
        dbPassword = prefs.get("setdbpass", "");
        dbName = prefs.get("setdbname", "");
        firstLoad = prefs.getBoolean("setfirstload", true);
        secureClipboard = prefs.getBoolean("setsecureclipboard", true);
        // Chars are stored as ints, so 'L' is saved as 76 and cast back to 'L' here.
        viewMode = (char)prefs.getInt("setviewmode", 'L');
        sortMode = (char)prefs.getInt("setsortmode", 'N');
        sortOrder = (char)prefs.getInt("setsortorder", 'A');
        clipDelay = prefs.getInt("setsecureclipdelay", 10);
        language = prefs.get("setlang", "en_GB");
        // Loaded before anything that shows text, which all reads from bundle.
        bundle = LayoutHelper.loadBundle(language);
        System.out.println(bundle.getLocale());
        System.out.println(bundle.getLocale().getCountry());
        // Extra fonts are created for locales whose country code is "zh", "ka" or "he".
        if (bundle.getLocale().getCountry().equals("zh") || bundle.getLocale().getCountry().equals("ka") || bundle.getLocale().getCountry().equals("he")) {
            LayoutHelper.createFont(language, true);
        }
        sizeMaximized = prefs.getBoolean("setsizemaximized", false);
        windowWidth = prefs.getInt("setsizewidth", 700);
        windowHeight = prefs.getInt("setsizeheight", 500);
        windowPosition = prefs.get("setsizeposition", "100,100");
        lastExportLocation = prefs.get("setlastexportlocation", System.getenv("USERPROFILE"));
        lastDbLocation = prefs.get("setlastdblocation", System.getenv("USERPROFILE"));
        lookAndFeelName = prefs.get("setlaf", "JGoodies");
        minimizeToTray = prefs.getBoolean("setminimizetotray", true);
        firefoxEnabled = prefs.getBoolean("setenablefirefox", true);
        autotypeEnabled = prefs.getBoolean("setenableautotype", true);
        autotypeHotkey = prefs.get("setautotypehotkey", "ctrl+shift+T");
        autoLockSeconds = prefs.getInt("setautolock", 600);
        // The server setting takes effect at once, so a call from showOptions starts or stops the
        // server to match.
        if (firefoxEnabled) {
            startFirefoxServer();
        } else {
            if (firefoxServer != null && firefoxServer.isRunning()) {
                stopFirefoxServer();
            }
        }
        // The look and feel is applied last, after lookAndFeelName and language have been read.
        applyLookAndFeel();
    }

    /**
     * Starts loading and returns at once: LoadWorker runs in the background while an indeterminate
     * progress window shows, and ProgressListener follows its property changes. newFileName and
     * utf8Mode are passed to the worker unchanged.
     */
    public final void loadDatabase(String newFileName, boolean utf8Mode) {
        setAndShowProgress(bundle.getString("LOADING"));
        progressFrame.setLocationRelativeTo(this);
        progressBar.setIndeterminate(true);

        LoadWorker loadWorker = new LoadWorker(this, newFileName, utf8Mode);
        loadWorker.addPropertyChangeListener(new ProgressListener(MainFrame.this));
        loadWorker.execute();
    }

    /**
     * Runs SaveWorker in the background behind a progress window; with exitOnDone false it then
     * waits for the save before returning, and with exitOnDone true it returns straight away.
     */
    public final boolean saveDatabase(String newFileName, boolean exitOnDone, boolean utf8Mode) {
        setAndShowProgress(bundle.getString("SAVINGSETTINGS"));
        SaveWorker saveWorker = new SaveWorker(this, newFileName, utf8Mode, exitOnDone);
        saveWorker.addPropertyChangeListener(new ProgressListener(MainFrame.this));
        saveWorker.execute();
        if (!exitOnDone) {
            try {
                if (SwingUtilities.isEventDispatchThread()) {
                    // waits on the window thread while still serving its events, so the save's questions can be answered
                    SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
                    // The listener is registered before the state check and its event is delivered
                    // on the event thread, so a save that ends after the check is still seen
                    // inside the loop and exits it.
                    saveWorker.addPropertyChangeListener(e -> { if (saveWorker.getState() == SwingWorker.StateValue.DONE) loop.exit(); });
                    if (saveWorker.getState() != SwingWorker.StateValue.DONE) loop.enter();
                }
                // get() returns once the worker has finished or rethrows its failure; off the
                // event thread it blocks until then. Exceptions are ignored and true is returned.
                saveWorker.get();
            } catch (Exception ex) {}
        }
        return true;
    }

    /**
     * Adds attachNode under the first node named name, checking treenode itself, then each child,
     * then recursively each grandchild's subtree. DefaultMutableTreeNode.add first removes a node
     * from any previous parent, so attaching moves it; nothing is added when no name matches.
     */
    private boolean attachToGroup(DefaultMutableTreeNode attachNode, DefaultMutableTreeNode treenode, String name) {
        if (treenode.toString().equals(name)) {
            treenode.add(attachNode);
        } else {
            Enumeration e = treenode.children();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode dn = (DefaultMutableTreeNode) e.nextElement();
                if (dn.toString().equals(name)) {
                    dn.add(attachNode);
                    return true;
                }

                if (dn.getChildCount() > 0) {
                    Enumeration ee = dn.children();
                    while (ee.hasMoreElements()) {
                        DefaultMutableTreeNode dn2 = (DefaultMutableTreeNode) ee.nextElement();
                        boolean matched = attachToGroup(attachNode, dn2, name);
                        if (matched) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens a new small progress window titled with the message, holding a label and a bar from 0
     * to 100; messageLabel and progressBar are stored in fields, replacing earlier ones, for other
     * classes to update.
     */
    private void setAndShowProgress(String title) {
        progressFrame = new JFrame(title);
        progressFrame.setIconImage(getIconImage());
        JPanel progressPanel = new JPanel(new BorderLayout());
        progressFrame.setContentPane(progressPanel);
        messageLabel = new JLabel(title + "...");
        progressPanel.setBorder(Constants.EMPTYBORDER);
        progressPanel.add(messageLabel, BorderLayout.PAGE_START);
        progressBar = new JProgressBar(0, 100);
        progressFrame.add(progressBar, BorderLayout.CENTER);
        progressFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        progressFrame.setLocationRelativeTo(this);
        progressFrame.pack();
        progressFrame.setVisible(true);
    }

    private void applyLookAndFeel() {
        // The constructor runs off the event thread; swapping the UI of the shown window there
        // races the event thread's painting and can throw out of the constructor.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(this::applyLookAndFeel);
            } catch (Exception ex) { }
            return;
        }
        try {
            // "JGoodies" selects the Plastic 3D look with the ExperienceRoyale theme; any other
            // value is taken as a look-and-feel class name. An unsupported one falls back to the
            // system look, and other failures keep the current look.
            if (lookAndFeelName.equals("JGoodies")) {
                PlasticXPLookAndFeel.setPlasticTheme(new ExperienceRoyale());
                UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
            } else {
                UIManager.setLookAndFeel(lookAndFeelName);
            }
        } catch (UnsupportedLookAndFeelException lnfe) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ex) { }
        } catch (Exception ex) { }
        LayoutHelper.createFont(language, true);
            // Right-to-left layout is applied only for the language value "he-IL".
            if (language.equals("he-IL")) {
                applyOrientation(ComponentOrientation.RIGHT_TO_LEFT, MainFrame.this);
            }
        // Existing components are refreshed so they take the new look and fonts.
        SwingUtilities.updateComponentTreeUI(this);
    }

    /**
     * Walks root and all its descendants, setting each to right-to-left, and sets this frame's
     * orientation to co on every call.
     */
    private void applyOrientation(ComponentOrientation co, Component root) {
        setComponentOrientation(co);
        root.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                applyOrientation(co, child);
                child.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            }
        }
    }

    /**
     * Enables or disables the menu options and toolbar buttons that change the data, depending on whether the database has been unlocked.
     *
     * @param state boolean indicating whether or not the user has keyed in a master password
     */
    private void setEditingEnabled(boolean state) {
        // Reads the item and button fields filled by createMenuBar and createToolBar, so it can
        // only run after rebuildChrome, and it acts on the items of the latest rebuild.
        addMenu.setEnabled(state);
        exportMenu.setEnabled(state);
        importMenu.setEnabled(state);
        editMenu.setEnabled(state);
        searchItem.setEnabled(state);
        rollbackItem.setEnabled(state);
        saveItem.setEnabled(state);
        viewMenu.setEnabled(state);
        largeIconsItem.setEnabled(state);
        smallIconsItem.setEnabled(state);
        smallIconsItem.setEnabled(state);
        tilesViewItem.setEnabled(state);
        addButton.setEnabled(state);
        deleteButton.setEnabled(state);
        editButton.setEnabled(state);
        searchButton.setEnabled(state);
        viewButton.setEnabled(state);
        relockButton.setEnabled(state);
        syncItem.setEnabled(state);
        syncButton.setEnabled(state);
        printItem.setEnabled(state);
        printButton.setEnabled(state);
        relockItem.setEnabled(state);
        validate();
    }

    public final void lock() {
        // Locks only while a non-empty master password is set.
        if (masterPassword != null && !masterPassword.equals("")) {
            splitPane.setLeftComponent(null);
            detailPanel.removeAll();
            // Saves and waits before anything is cleared, so the current lists are written first.
            saveDatabase(null, false, true);
            setStatus("");
            // promptPassword builds the password card in the now-empty detail panel.
            promptPassword();
            validate();
            pack();
            // Cleared after the prompt is built; the lists are then emptied and the idle timer
            // stops until the next unlock resets it.
            masterPassword = null;
            setEditingEnabled(false);
            accounts.clear();
            groups.clear();
            accountTypes.clear();
            autoLocker.stopTimer();
        }
    }

    /**
     * Registers the built-in account types in the order listed, which LinkedHashMap keeps; a type
     * whose name is already in accountTypes is kept as it is, not replaced. Most names come from
     * the bundle, three are literal strings, and field names are not translated.
     */
    private void addDefaultTypes() {
        LinkedHashMap def = new LinkedHashMap();

        def.put(bundle.getString("BLANK"), new String[]{});
        def.put(bundle.getString("CONTACT"), new String[]{"First Name", "Last Name", "House Number", "Line 1", "Line 2", "Line 3", "City", "State/Province", "Post Code/ZIP", "Country", "Email Address", "Phone"});
        def.put(bundle.getString("BANKACCOUNT"), new String[]{"Bank", "Branch", "Sort Code", "Account Number", "PIN", "If Lost", "Phone", "IBAN"});
        def.put(bundle.getString("COMBINATIONLOCK"), new String[]{"Location", "Code"});
        def.put(bundle.getString("CREDITCARD"), new String[]{"Card Number", "First Name", "Last Name", "Issue", "Start Date", "Expiry Date", "PIN", "CCV", "If Lost"});
        def.put(bundle.getString("DRIVINGLICENSE"), new String[]{"Name", "Valid from", "Valid to", "Issuing Authority", "License Number", "Category"});
        def.put(bundle.getString("MEMBERSHIP"), new String[]{"Company", "Membership number", "Expires", "Phone"});
        def.put(bundle.getString("EMAILACC"), new String[]{"Login", "Password", "POP3", "SMTP", "IMAP"});
        def.put(bundle.getString("PRESCRIPTION"), new String[]{"Drug", "Dosage", "Frequency", "Brand", "Doctor", "Pharmacy", "Phone"});
        def.put("MasterCard", new String[]{"Card Number", "First Name", "Last Name", "Issue", "Start Date", "Expiry Date", "PIN", "CCV", "If Lost"});
        def.put("Maestro", new String[]{"Card Number", "First Name", "Last Name", "Issue", "Expiry Date", "PIN", "CCV", "If Lost"});
        def.put(bundle.getString("SERIAL"), new String[]{"Company", "Serial Number", "Purchased", "Email"});
        def.put("VISA", new String[]{"Card Number", "First Name", "Last Name", "Issue", "Start Date", "Expiry Date", "PIN", "CCV", "If Lost"});
        Set typeSet = def.keySet();
        Iterator typeIterator = typeSet.iterator();
        while (typeIterator.hasNext()) {
            Object newTypeObject = typeIterator.next();
            if (LayoutHelper.indexOfNamedItem(newTypeObject.toString(), accountTypes, "types") < 0) {
                accountTypes.add(new AccountType(newTypeObject.toString(), (String[])def.get(newTypeObject), true, false, true));
            }
        }
        // Finishes with the website type that the JSON login methods look for.
        addWebsiteType();
    }

    final void createSampleAccounts() {
        // The three sample groups are recreated under the root, replacing any list entries of the
        // same name.
        String[] groupList = new String[]{"Financial", "Other", "Membership"};
        String group;
        for (int i = 0; i < groupList.length; i++) {
            group = groupList[i];
            // Only the sample groups are replaced (Options restores them); the user's own groups stay
            if (LayoutHelper.indexOfName(group, groups) >= 0) {
                groups.remove(LayoutHelper.indexOfName(group, groups));
            }
            groups.add(new AccountGroup(group, "LockCrypt", true));
        }
        String demoAccount;
        String demoType;
        String demoInfo[];

        // Each array holds the type name at 0, icon at 1, group at 2, then field values from 3 in
        // the order of the type's fieldNames; "Garage Lock" fills the combination-lock type's
        // Location and Code from entries 3 and 4.
        LinkedHashMap accountList = new LinkedHashMap();
        accountList.put("Natwest Current", new String[]{bundle.getString("BANKACCOUNT"), "creditcard", "Financial", "Natwest", "London", "37-09-28", "98998998", "1234", "08451 404 404", "08451 404 404", ""});
        accountList.put("Harold Zoid", new String[]{bundle.getString("CONTACT"), "user_office", "Other", "Harold", "Zoid", "54", "Las Vegas Blvd.", "", "", "New New York", "New York", "NNY 40939", "USA", "h.zoid@lobstertainment.com", "1-555-3227"});
        accountList.put("Garage Lock", new String[]{bundle.getString("COMBINATIONLOCK"), "padlock", "Other", "Parking lot B", "55678"});
        accountList.put("First Direct Maestro", new String[]{"Maestro", "creditcard", "Financial", "675999 999999999999", "An", "Other", "1", "02/2010", "4567", "771", "0800 123 456"});
        accountList.put("MBNA MasterCard", new String[]{bundle.getString("MASTERCARD"), "creditcard", "Financial", "675999 999999999999", "An", "Other", "1", "01/2008", "02/2010", "4567", "771", "0800 123 456"});
        accountList.put("Gym Membership Card", new String[]{bundle.getString("MEMBERSHIP"), "home", "Membership", "Fitness First", "FF13579246", "01/2010", "01632 772 767"});
        accountList.put("Headache Tablets", new String[]{bundle.getString("PRESCRIPTION"), "medicine", "Other", "Sodium Benzoate", "3 tablets", "Twice daily", "Acme", "Dr Scratchansniff", "Acme Pharmacy", "555-3227"});
        accountList.put("Windows Serial", new String[]{bundle.getString("SERIAL"), "pirate", "Other", "Microsoft", "XXXXX-XXXXX-XXXXX-XXXXX-XXXXX", "02/2006", "support@m6.com"});
        accountList.put("I\u00f1t\u00ebrn\u00e2ti\u00f4n\u00e0liz\u00e6ti\u00f8n Support", new String[]{bundle.getString("SERIAL"), "flag_blue", "Other", "\u00c4\u00e4\u00e1\u00e9\u00d6\u00f6\u0151\u00f3\u00dc\u00fc\u00df", "\u0431\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", ""});
        Set loadSet = accountList.keySet();
        Iterator accountIterator = loadSet.iterator();
        long now = new Date().getTime();
        while (accountIterator.hasNext()) {
            Object object = accountIterator.next();
            demoAccount = object.toString();
            demoInfo = (String[]) accountList.get(object);
            // A sample is skipped when a tree row with its name is already visible; otherwise any
            // list entry of that name that is not in the tree, such as a deleted one, is removed
            // before the sample is added.
            if (LayoutHelper.indexOfTreeRow(demoAccount, accountTree) < 0) {
                if (LayoutHelper.indexOfName(demoAccount, accounts) >= 0) {
                    accounts.remove(LayoutHelper.indexOfName(demoAccount, accounts));
                }
                // A sample whose type is not registered is skipped, reported only when debug is
                // on.
                if (LayoutHelper.indexOfNamedItem(demoInfo[0], accountTypes, "list") >= 0) {
                    demoType = demoInfo[0];
                    AccountType curType = (AccountType)accountTypes.get(LayoutHelper.indexOfNamedItem(demoInfo[0], accountTypes, "types"));
                    String[] descriptions = curType.fieldNames;
                    LinkedHashMap demoMap = new LinkedHashMap();
                    for (int r = 0; r < descriptions.length; r++) {
                        demoMap.put(descriptions[r], demoInfo[r + 3]);
                    }
                    // Every sample gets the same timestamp for created and modified.
                    accounts.add(new Account(demoAccount, demoInfo[0], demoInfo[1], new AccountType(demoType, demoMap, true, ""), true, demoInfo[2], now, now));
                } else {
                    if (debugEnabled) {
                        System.out.println("Type not found: '" + demoInfo[0] + "'");
                    }
                }
            } else {
                if (debugEnabled) {
                    System.out.println("Account already exists with the name '" + demoAccount + "'");
                }
            }
        }
        refreshTree();
    }

    /**
     * Adds the website type once, found by its translated name. Its field names carry the prefixes
     * selectAccount understands, so the URL shows as a link and the password masked; the id
     * "__pass" is what the JSON methods filter on to find website logins.
     */
    private void addWebsiteType() {
        if (LayoutHelper.indexOfNamedItem(bundle.getString("WEBSITE").toString(), accountTypes, "list") < 0) {
            AccountType webType = new AccountType(bundle.getString("WEBSITE"), new String[]{"~}uURL", "Username", "~}*Password", "Username Field", "Password Field", "Registered Email"}, true, true, true);
            webType.setId("__pass");
            accountTypes.add(webType);
        }
    }

    /**
     * Routes a tree selection to the detail view and menu state: accounts go to selectAccount with
     * state 1, the root to state 0 and other groups to state 2. The root test comes before the
     * AccountGroup test because the root is itself an AccountGroup.
     */
    public final void onTreeSelection(DefaultMutableTreeNode selectedComponent) {
        if (selectedComponent instanceof Account) {
            Account account = (Account) selectedComponent;
            // shown on every selection: the last account shown may be selected again after a group
            if (account != null) {
                selectAccount(account);
            }
            setMenuState(1);
        } else if (selectedComponent.isRoot()) {
            setMenuState(0);
            selectGroup((AccountGroup) selectedComponent);
        } else if (selectedComponent instanceof AccountGroup) {
            setMenuState(2);
            selectGroup((AccountGroup) selectedComponent);
        }
    }

    /**
     * Shuts down any previous server, then creates and starts a new one; a failure shows error
     * #222.
     */
    final void startFirefoxServer() {
        stopFirefoxServer();
        try {
            firefoxServer = new FirefoxServer(this);
            firefoxServer.start();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, bundle.getString("ERROR") + "#222: " + bundle.getString("ERR_STARTFIREFOXSERVER"), bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Asks the server to shut down and waits up to one second for its thread to end; the field
     * keeps the old object. Failures show error #223.
     */
    final void stopFirefoxServer() {
        try {
            if (firefoxServer != null) {
                firefoxServer.shutdown();
                firefoxServer.join(1000);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, bundle.getString("ERROR") + "#223: " + bundle.getString("ERR_STOPFIREFOXSERVER"), bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns a JSON string: {"error": ...} while locked, otherwise {"matches": [...]} with one
     * entry for each live website-type account (id "__pass") whose URL rule matches pageUrl. An
     * account with an empty URL field matches every page.
     */
    public final String findMatchingAccounts(String pageUrl) {
        JSONObject returnJson = new JSONObject();
        try {
            if (masterPassword == null) {
                returnJson.put("error", "Not logged in to LockCrypt");
            } else {
                JSONArray matchList = new JSONArray();
                // A malformed pageUrl throws here, and the reply then carries only the "Could not
                // parse account" error.
                URL url = new URL(pageUrl);
                for (Account account : (ArrayList<Account>) accounts) {
                    if (account.isDeleted() || !account.getTypeId().equals("__pass")) {
                        continue;
                    }

                    String acctUrl = account.getFieldValue("URL");
                    if (acctUrl.length() != 0 && !new UrlRule(acctUrl).matches(url)) {
                        continue;
                    }

                    JSONObject currentAccount = new JSONObject();
                    // Values are URL-encoded as UTF-8 and '+' is turned back into a space, so "My
                    // Bank" arrives as "My Bank" while a literal plus is encoded as %2B and
                    // survives.
                    currentAccount.put("name", URLEncoder.encode(account.getName(), "utf8").replace('+', ' '));
                    // Accounts without a "Username Field" entry, such as logins stored by
                    // saveLoginFromJson unless the page supplied that name, send every field with
                    // its three-character "~}" prefix removed; the others send the four fixed
                    // login keys.
                    if (!account.hasField("Username Field")) {
                        String match = null;
                        JSONArray customFieldList = new JSONArray();
                        AccountType customType = account.getVault();
                        for (Object field : customType.fields.keySet()) {
                            match = field.toString();
                            JSONObject customField = new JSONObject();
                            customField.put("name", URLEncoder.encode(match.startsWith("~}") ? match.substring(3) : match, "utf8").replace('+', ' '));
                            customField.put("value", URLEncoder.encode(account.getFieldValue(match), "utf8").replace('+', ' '));
                            customFieldList.put(customField);
                        }
                        currentAccount.put("fields", customFieldList);
                    } else {
                        currentAccount.put("username", URLEncoder.encode(account.getFieldValue("Username"), "utf8").replace('+', ' '));
                        currentAccount.put("usernameID", URLEncoder.encode(account.getFieldValue("Username Field"), "utf8").replace('+', ' '));
                        currentAccount.put("password", URLEncoder.encode(account.getFieldValue("Password"), "utf8").replace('+', ' '));
                        currentAccount.put("passwordID", URLEncoder.encode(account.getFieldValue("Password Field"), "utf8").replace('+', ' '));
                        System.out.print("");
                    }
                    matchList.put(currentAccount);
                }
                returnJson.put("matches", matchList);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            try {
                returnJson.put("error", "Could not parse account");
            } catch (Exception ex) { }
        }
        return returnJson.toString();
    }

    /**
     * Answers whether a live website account already holds the proposed fields for a page.
     * requestJson carries "URL" and a "fields" array of URL-encoded name and value pairs; the
     * reply is {"exists": true or false}, possibly with "error", or only "error" while locked.
     */
    public final String checkAccountExists(JSONObject requestJson) {
        JSONObject returnJson = new JSONObject();
        try {
            if (masterPassword != null) {
                boolean matches = false;
                String originUrl = LayoutHelper.urlToLabel(requestJson.getString("URL"), false);
                JSONArray proposedFields = requestJson.getJSONArray("fields");
                for (Account account : (ArrayList<Account>) accounts) {
                    LinkedHashMap accountFields = account.getFields();
                    try {
                        // A candidate's URL must contain the page label and it must have exactly
                        // one more field than proposed, allowing for its URL field: an account
                        // with URL, Username and Password fits a request with two fields.
                        if (account.isDeleted() || !account.getTypeId().equals("__pass") || account.getFieldValue("URL").contains(originUrl) == false || proposedFields.length() != (accountFields.size() - 1)) {
                            continue;
                        }

                        boolean fieldsMatch = true;
                        for (int i = 0; i < proposedFields.length(); i++) {
                            JSONObject currentField = proposedFields.getJSONObject(i);
                            String currentName = URLDecoder.decode(currentField.getString("name").trim(), "utf8");
                            String currentValue = URLDecoder.decode(currentField.getString("value"), "utf8");
                            // Only names the account has are compared; a proposed name the account
                            // lacks is ignored rather than failing the match.
                            if (account.hasField(currentName)) {
                                if (!account.getFieldValue(currentName).equals(currentValue)) {
                                    fieldsMatch = false;
                                }
                            }
                        }
                        if (!fieldsMatch) {
                            continue;
                        }
                        matches = true;
                    } catch (Exception e) {
                        // A failure on one account records its message in the reply and checking
                        // moves on to the next account.
                        returnJson.put("error", e.getMessage());
                        continue;
                    }
                    // Reached only after a full match, so the first matching account ends the
                    // search.
                    break;
                }
                returnJson.put("exists", matches);
            } else {
                returnJson.put("error", "Not logged in to LockCrypt");
            }
        } catch (Exception e) {
            try {
                returnJson.put("error", e.getMessage());
            } catch (Exception ex) { }
        }
        return returnJson.toString();
    }

    /**
     * The reply holds "suggested", a unique account name built from the page label, and
     * "existing", the names of live website accounts whose URL rule matches the page. The URL is
     * parsed before the lock check, so a malformed one yields "{}" even while locked, and an
     * account that throws is skipped.
     */
    public final String suggestAccounts(String pageUrl) {
        JSONObject suggestJson = new JSONObject();
        URL url;
        try {
            url = new URL(pageUrl);
            if (masterPassword == null) {
                suggestJson.put("error", "Not logged in to LockCrypt");
            } else {
                String sanitizedUrl = LayoutHelper.urlToLabel(pageUrl, true);
                suggestJson.put("suggested", URLEncoder.encode(LayoutHelper.uniqueName(sanitizedUrl, accounts), "utf8").replace('+', ' '));
                JSONArray matches = new JSONArray();
                for (Account account : (ArrayList<Account>) accounts) {
                    try {
                        if (account.isDeleted() || !account.getTypeId().equals("__pass")) {
                            continue;
                        }

                        String acctUrl = account.getFieldValue("URL");
                        if (acctUrl.length() != 0 && !new UrlRule(acctUrl).matches(url)) {
                            continue;
                        }
                        matches.put(URLEncoder.encode(account.getName(), "utf8").replace('+', ' '));
                    } catch (Exception e) { }
                }
                suggestJson.put("existing", matches);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suggestJson.toString();
    }

    /**
     * Stores a login as a new website account in the root group and returns "" on success or the
     * error message. loginJson carries a URL-encoded "Name", a "URL" and a "Fields" array of name,
     * value and include entries.
     */
    public final String saveLoginFromJson(JSONObject loginJson) {
        String result = "";
        // While locked the lists are empty and the window shows the password prompt.
        if (masterPassword == null) {
            return "Not logged in to LockCrypt";
        }
        try {
            String suppliedName = URLDecoder.decode(loginJson.getString("Name"), "utf8");
            // Deleted accounts stay in the list under their names: replace the live one.
            int existingIndex = -1;
            // The last live account with this name is the one replaced: its node leaves the tree
            // and it is marked deleted before the new account is added.
            for (int i = 0; i < accounts.size(); i++) {
                if (!((Account) accounts.get(i)).isDeleted() && ((Account) accounts.get(i)).getName().equals(suppliedName)) {
                    existingIndex = i;
                }
            }
            if (existingIndex >= 0) {
                Account replacedAccount = (Account)accounts.get(existingIndex);
                LockItem replacedNode = findTreeNode(rootNode, replacedAccount);
                replacedNode.removeFromParent();
                replacedAccount.markDeleted();
            }
            LinkedHashMap fields = new LinkedHashMap();
            // The URL is stored as reduced by urlToLabel, under the link-prefixed key that
            // selectAccount shows as a link.
            fields.put("~}uURL", LayoutHelper.urlToLabel(loginJson.getString("URL"), false));
            JSONArray jsonFields = loginJson.getJSONArray("Fields");
            for (int i = 0; i < jsonFields.length(); i++) {
                JSONObject requestJson = jsonFields.getJSONObject(i);
                if (!requestJson.getBoolean("include")) {
                    continue;
                }
                String currentName = URLDecoder.decode(requestJson.getString("name").trim(), "utf8");
                // A name containing "pass" (case-sensitive) is stored masked; the trailing colon
                // is cut after prefixing, so "password:" becomes "~}*password".
                if (currentName.indexOf("pass") >= 0) {
                    currentName = "~}*" + currentName;
                }
                String currentValue = URLDecoder.decode(requestJson.getString("value"), "utf8");
                if (currentName.endsWith(":")) {
                    currentName = currentName.substring(0, currentName.length() - 1);
                }
                fields.put(currentName, currentValue);
            }
            AccountType webType = new AccountType(bundle.getString("WEBSITE"), fields, true, "");
            webType.setId("__pass");
            Date created = new Date();

            // addAccount rebuilds the tree and selects the new account.
            addAccount(new Account(suppliedName, bundle.getString("WEBSITE"), "network", webType, true, "LockCrypt", created.getTime(), created.getTime()));
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }
    
    /**
     * Imports a JSON array of logins (url, username, password, usernameID, passwordID, all
     * URL-encoded) into a dedicated group, skipping any login whose URL and username already exist
     * on a live website account. The reply holds "response" with the translated count, or "error"
     * with the exception text.
     */
    public final String importFirefoxPasswords(String logins) {
        StringBuffer sb = new StringBuffer();
        JSONObject resultJson = new JSONObject();
        int count = 0;
        try {
            if (masterPassword == null) {
                sb.append("Not logged in to LockCrypt");
            } else {
                JSONArray foundList = new JSONArray(logins);
                Date now = new Date();

                // The group is created once under the root; addGroup rebuilds the tree so it
                // exists before accounts point at it.
                if (LayoutHelper.indexOfName("Firefox Passwords", groups) < 0) {
                    addGroup(new AccountGroup("Firefox Passwords", "LockCrypt", false));
                }
                for (int i = 0; i < foundList.length(); i++) {
                    JSONObject firefoxLogin = foundList.getJSONObject(i);
                    String origin = URLDecoder.decode(firefoxLogin.getString("url"), "utf8");
                    String userText = URLDecoder.decode(firefoxLogin.getString("username"), "utf8");
                    boolean matches = false;
                    for (Account existingAccount : (ArrayList<Account>) accounts) {
                        if (existingAccount.isDeleted() || !existingAccount.getTypeId().equals("__pass")) {
                            continue;
                        }
                        String existingUrl = existingAccount.getFieldValue("URL");
                        // URLs must be equal as strings; two spellings of the same address count
                        // as different logins.
                        if (!origin.equals(existingUrl)) {
                            continue;
                        }

                        String existingUser = existingAccount.getFieldValue("Username");
                        if (existingUser != null && existingUser.equals(userText)) {
                            matches = true;
                            break;
                        }
                    }
                    if (!matches) {
                        LinkedHashMap fields = new LinkedHashMap();
                        fields.put("~}uURL", origin);
                        fields.put("Username", userText);
                        fields.put("~}*Password", URLDecoder.decode(firefoxLogin.getString("password"), "utf8"));
                        fields.put("Username Field", URLDecoder.decode(firefoxLogin.getString("usernameID")   , "utf8"));
                        fields.put("Password Field", URLDecoder.decode(firefoxLogin.getString("passwordID"), "utf8"));
                        AccountType webType = new AccountType(bundle.getString("WEBSITE"), fields, true, "");
                        webType.setId("__pass");
                        // Names are made unique from the URL label against all accounts, including
                        // those added earlier in this loop.
                        Account newAccount = new Account(LayoutHelper.uniqueName(LayoutHelper.urlToLabel(origin, true), accounts), bundle.getString("WEBSITE"), "network", webType, true, "Firefox Passwords", now.getTime(), now.getTime());
                        // Accounts are appended without a rebuild for each login; the single
                        // refreshTree at the end shows them all, and it runs even after an error,
                        // so logins added before the failure appear.
                        accounts.add(newAccount);
                        count++;
                    }
                }
                MessageFormat msg = new MessageFormat(bundle.getString("NUMEXPORTED"));
                resultJson.put("response", URLEncoder.encode(msg.format(new Object[]{Integer.valueOf(count)}), "utf8").replace('+', ' '));
            }
        } catch (Exception e) {
            sb.append(e + "\n");
        }
        if (sb.length() > 0) {
            try {
                resultJson.put("error", sb.toString());
            } catch (Exception ex) { }
        }
        refreshTree();
        return resultJson.toString();
    }

    /**
     * Lists live website accounts as {"accounts": [...]} with hostname, username, password and the
     * two form-field names, each URL-encoded with '+' turned back into spaces. Accounts whose URL
     * label is 10 characters or shorter are left out, and the error text, unlike in the other
     * methods, is URL-encoded too.
     */
    public final String exportAccountsJson() {
        StringBuffer sb = new StringBuffer();
        JSONObject resultJson = new JSONObject();
        try {
            if (masterPassword == null) {
                sb.append("Not logged in to LockCrypt");
            } else {
                JSONArray accountList = new JSONArray();
                for (Account currentAccount : (ArrayList<Account>) accounts) {
                    if (currentAccount.isDeleted() || !currentAccount.getTypeId().equals("__pass")) {
                        continue;
                    }
                    JSONObject accountJson = new JSONObject();
                    String accountURL = LayoutHelper.urlToLabel(currentAccount.getFieldValue("URL"), false);
                    if (accountURL.length() > 10) {
                        accountJson.put("hostname", URLEncoder.encode(accountURL, "utf8").replace('+', ' '));
                        accountJson.put("username", URLEncoder.encode(currentAccount.getFieldValue("Username"), "utf8").replace('+', ' '));
                        accountJson.put("password", URLEncoder.encode(currentAccount.getFieldValue("Password"), "utf8").replace('+', ' '));
                        accountJson.put("usernameField", URLEncoder.encode(currentAccount.getFieldValue("Username Field"), "utf8").replace('+', ' '));
                        accountJson.put("passwordField", URLEncoder.encode(currentAccount.getFieldValue("Password Field"), "utf8").replace('+', ' '));
                        accountList.put(accountJson);
                    }
                }
                resultJson.put("accounts", accountList);
            }
        } catch (Exception e) {
            sb.append(e + "\n");
        }
        if (sb.length() > 0) {
            try {
                resultJson.put("error", URLEncoder.encode(sb.toString(), "utf8").replace('+', ' '));
            } catch (Exception ex) { }
        }
        return resultJson.toString();
    }

    public final boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Deletes what the focused view has selected: from the tree a group, with confirmation when it
     * has content, or an account; from the group table only an account in the selected cell.
     * Nothing happens when neither has focus.
     */
    void deleteSelected() {
        if (accountTree.hasFocus()) {
            DefaultMutableTreeNode node = accountTree.getSelectedNode();
            if (!(node instanceof Account)) {
                if (node instanceof AccountGroup) {
                    removeGroup((AccountGroup) node, true);
                }
                return;
            }
            removeAccount((Account) node);
        } else if (groupTable.hasFocus()) {
            Object selectedValue = groupTable.getValueAt(groupTable.getSelectedRow(), groupTable.getSelectedColumn());
            if (selectedValue instanceof Account) {
                removeAccount((Account) selectedValue);
            }
        }
    }

    void closeApplication() {
        // When autotype ran, a shutdown message is sent to the helper on local port 1557 with a
        // 150 ms read timeout; any failure is ignored so closing continues.
        if (autoTyper != null) {
            // tell the local autotype helper to shut down
            Socket socket = null;
            try {
                socket = new Socket(InetAddress.getByName("localhost"), 1557);
                socket.setSoTimeout(150);
                PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
                writer.write("<method name=\"shutdown\" />\n");
                writer.flush();
                writer.close();
            } catch (Exception e) {
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ex) { }
                }
            }
        }
        // While locked the program exits here without saving preferences or data.
        if (masterPassword == null) {
            System.exit(0);
            return;
        }
        prefs.put("setdbmode", dbMode);
        prefs.put("setdbhost", dbHost);
        prefs.put("setdbuser", dbUser);
        prefs.put("setdbpass", dbPassword);
        prefs.put("setdbname", dbName);
        prefs.put("setlang", language);
        prefs.putInt("setviewmode", viewMode);
        prefs.putInt("setsortmode", sortMode);
        prefs.putInt("setsortorder", sortOrder);
        prefs.putInt("setsplitlocation", splitPane.getDividerLocation());
        prefs.putInt("setsecureclipdelay", clipDelay);
        prefs.putBoolean("setsecureclipboard", secureClipboard);
        prefs.putBoolean("setfirstload", false);
        // Window state is saved in the form the constructor restores: the maximised flag, the
        // size, and the position as "x,y".
        prefs.putBoolean("setsizemaximized", getExtendedState() == Frame.MAXIMIZED_BOTH);
        prefs.putInt("setsizewidth", getSize().width);
        prefs.putInt("setsizeheight", getSize().height);
        prefs.put("setsizeposition", getLocation().x + "," + getLocation().y);
        try {
            prefs.put("setlastexportlocation", lastExportLocation);
            prefs.put("setlastdblocation", lastDbLocation);
        } catch (Exception e) { }
        prefs.put("setlaf", lookAndFeelName);
        prefs.putBoolean("setminimizetotray", minimizeToTray);
        prefs.putBoolean("setenablefirefox", firefoxEnabled);
        prefs.putBoolean("setenableautotype", autotypeEnabled);
        prefs.put("setautotypehotkey", autotypeHotkey);
        // exitOnDone true makes saveDatabase return without waiting for the save.
        saveDatabase(null, true, true);
    }

    void showAccountDialog(Account account, boolean editing) {
        FrmAddAccount accountDialog = new FrmAddAccount(this, account, editing, bundle, accountTree, accountTypes, groups);
        accountDialog.setIconImage(getIconImage());
        if (accountDialog.getResult() == JOptionPane.OK_OPTION) {
            Account editedAccount = accountDialog.getAccount();
            // An existing entry with the edited name is removed first, so saving under that name
            // replaces it. When renaming, the old entry is marked deleted and its node removed:
            // renaming "Mail" to "Mail2" drops any "Mail2", hides "Mail" and adds the new "Mail2".
            if (LayoutHelper.indexOfName(editedAccount.getName(), accounts) >= 0) {
                accounts.remove(LayoutHelper.indexOfName(editedAccount.getName(), accounts));
            }
            if (editing && !account.getName().equals(editedAccount.getName())) {
                findTreeNode(rootNode, account).removeFromParent();
                ((Account) accounts.get(LayoutHelper.indexOfName(account.getName(), accounts))).markDeleted();
            }
            addAccount(editedAccount);
        }
    }

    void showGroupDialog(AccountGroup group, boolean editing) {
        FrmAddGroup groupDialog = new FrmAddGroup(this, group, groups, editing, bundle, accountTree);
        if (groupDialog.getResult() == JOptionPane.OK_OPTION) {
            String oldName = group.getName();
            String newName = groupDialog.getGroupName();
            // A group already named newName is replaced only when it is also visible in the tree.
            if (LayoutHelper.indexOfTreeRow(newName, accountTree) >= 0 && LayoutHelper.indexOfName(newName, groups) >= 0) {
                groups.remove(LayoutHelper.indexOfName(newName, groups));
            }
            addGroup(new AccountGroup(newName, groupDialog.getParentName(), true));
            // On rename the old group's node is removed and the group marked deleted, then
            // accounts and live subgroups pointing at oldName are moved to newName before the tree
            // is rebuilt.
            if (editing && !oldName.equals(newName)) {
                findTreeNode(rootNode, group).removeFromParent();
                ((AccountGroup) groups.get(LayoutHelper.indexOfName(oldName, groups))).markDeleted();
                for (Account account : (ArrayList<Account>) accounts) {
                    if (account.getGroup().equals(oldName)) {
                        account.setGroup(newName);
                    }
                }
                for (AccountGroup subgroup : (ArrayList<AccountGroup>) groups) {
                    if (oldName.equals(subgroup.getGroup()) && !subgroup.isDeleted()) {
                        subgroup.setGroup(newName);
                    }
                }
            }
            refreshTree();
        }
    }

    /**
     * Prints the accounts beneath the selected node, or beneath the root when nothing is selected,
     * once the print dialog is confirmed; an empty list shows ERR_NOACCOUNTSFOUND instead. Print
     * errors are ignored.
     */
    void printAccounts() {
        ArrayList printList = collectAccounts(accountTree.getSelectedNode() != null ? accountTree.getSelectedNode() : rootNode, new ArrayList());
        if (printList.size() > 0) {
            AccountPrinter printer = new AccountPrinter(printList, bundle);
            PrinterJob printerJob = PrinterJob.getPrinterJob();
            printerJob.setPrintable(printer);
            if (printerJob.printDialog()) {
                try {
                    printerJob.print();
                } catch (PrinterException e) { }
            }
            return;
        }
        JOptionPane.showMessageDialog(null, bundle.getString("ERR_NOACCOUNTSFOUND"), bundle.getString("WARNING"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * FrmImportExport performs the transfer; on OK, lastExportLocation is read back from the
     * stored preference, falling back to LockCrypt.xml in the USERPROFILE folder.
     */
    void importAccounts(ExportFormat format) {
        FrmImportExport transferDialog = new FrmImportExport(this, format, TransferDirection.Import, accounts, accountTypes);
        if (transferDialog.getResult() == JOptionPane.OK_OPTION) {
            lastExportLocation = prefs.get("setlastexportlocation", System.getenv("USERPROFILE") + File.separatorChar + "LockCrypt.xml");
        }
    }

    /**
     * Same as importAccounts, with the dialog in the export direction.
     */
    void exportAccounts(ExportFormat format) {
        FrmImportExport transferDialog = new FrmImportExport(this, format, TransferDirection.Export, accounts, accountTypes);
        if (transferDialog.getResult() == JOptionPane.OK_OPTION) {
            lastExportLocation = prefs.get("setlastexportlocation", System.getenv("USERPROFILE") + File.separatorChar + "LockCrypt.xml");
        }
    }

    /**
     * On Windows starts sync/LockCrypt_Sync.exe under the working directory, adding a slash only
     * when user.dir does not end with one; a launch failure shows error #216, and other systems
     * get an information message.
     */
    void launchSync() {
        if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            String userDir = System.getProperty("user.dir");
            String syncPath = userDir.endsWith("/") ? userDir + "sync/LockCrypt_Sync.exe" : userDir + "/sync/LockCrypt_Sync.exe";
            try {
                Runtime.getRuntime().exec(syncPath);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(rootFrame, bundle.getString("ERROR") + " #216: " + bundle.getString("SyncLaunchError") + ": " + syncPath + "\n" + e.getMessage(), bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(rootFrame, bundle.getString("ERR_SYNCNOTWINDOWS"), bundle.getString("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    void duplicateAccount(Account account) {
        MessageFormat copyFormat = new MessageFormat(bundle.getString("COPYFORMAT"));
        MessageFormat copyFormatMultiple = new MessageFormat(bundle.getString("COPYFORMATMULTIPLE"));
        String copyName = "";
        boolean unique = false;
        int copyNumber = 1;
        // Tries COPYFORMAT with the name first, then COPYFORMATMULTIPLE with the numbers 2, 3 and
        // so on, until a name matches no tree row; if the first two names are taken, copy number 3
        // is used.
        while (!unique) {
            if (copyNumber == 1) {
                copyName = copyFormat.format(new Object[]{account.getName()});
            } else {
                copyName = copyFormatMultiple.format(new Object[]{Integer.valueOf(copyNumber), account.getName()});
            }
            if (LayoutHelper.indexOfTreeRow(copyName, accountTree) < 0) {
                unique = true;
            }
            copyNumber++;
        }
        // The clone gets the new name and goes through addAccount, which rebuilds the tree and
        // selects it.
        Account copy = (Account) account.clone();
        copy.setName(copyName);
        addAccount(copy);
    }

    /**
     * Opens a new search window on each call; Escape runs CloseSearchAction, Enter triggers Find,
     * and the results table starts empty in the current view mode.
     */
    void showSearchWindow() {
        searchFrame = new JFrame(bundle.getString("SEARCH"));
        searchFrame.setIconImage(getIconImage());
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        CloseSearchAction closeAction = new CloseSearchAction(this);
        searchFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "ESCAPE");
        searchFrame.getRootPane().getActionMap().put("ESCAPE", closeAction);
        searchPanel = new JPanel(new BorderLayout());
        searchPanel.setBorder(Constants.EMPTYBORDER);
        searchFrame.setContentPane(searchPanel);
        JPanel findPanel = new JPanel();
        findPanel.setLayout(new BoxLayout(findPanel, BoxLayout.LINE_AXIS));
        findPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        searchPanel.add(findPanel, BorderLayout.PAGE_START);
        JLabel findLabel = new JLabel(bundle.getString("FINDTEXT"));
        findPanel.add(findLabel);
        findPanel.add(Box.createHorizontalStrut(10));
        findPanel.add(Box.createHorizontalGlue());
        searchField = new JTextField(20);
        findLabel.setLabelFor(searchField);
        findPanel.add(searchField);
        findPanel.add(Box.createHorizontalStrut(10));
        JButton findButton = new JButton(bundle.getString("FIND"));
        findButton.addActionListener(new SearchFieldListener(this));
        findButton.setMinimumSize(Constants.MINSIZE);
        findButton.setPreferredSize(Constants.PREFSIZE);
        findButton.setMaximumSize(Constants.MAXSIZE);
        findPanel.add(findButton);
        searchTable = createAccountTable(new ArrayList(), searchPanel);
        searchTable.addMouseListener(new SearchTableClickListener(this));
        searchScroll = new JScrollPane(searchTable);
        searchScroll.getVerticalScrollBar().setUnitIncrement(10);
        searchPanel.add(searchScroll, BorderLayout.CENTER);
        resultLabel = new JLabel();
        searchPanel.add(resultLabel, BorderLayout.SOUTH);
        searchFrame.getRootPane().setDefaultButton(findButton);
        searchFrame.setMinimumSize(new Dimension(400, 300));
        searchFrame.pack();
        searchFrame.setLocationRelativeTo(this);
        searchFrame.setVisible(true);
    }

    void autotypeAccount(Account account) {
        if (autoTyper != null) {
            // The account's "AutoType" field holds JSON with "config", the key sequence, and
            // "target", passed to doAutoType.
            if (account != null && account.hasField("AutoType")) {
                try {
                    JSONObject autotypeConfig = new JSONObject(account.getFieldValue("AutoType"));
                    // Backslash escapes become braced literals, so "\+" turns into "{+}" and "\%"
                    // into "{%}", and a doubled backslash becomes a single one.
                    String config = autotypeConfig.getString("config")
                            .replace("\\%", "{%}")
                            .replace("\\^", "{^}")
                            .replace("\\+", "{+}")
                            .replace("\\~", "{~}")
                            .replace("\\(", "{(}")
                            .replace("\\)", "{)}")
                            .replace("\\{", "{{}")
                            .replace("\\}", "{}}")
                            .replace("\\\\", "\\");
                    // $FieldName$ placeholders are replaced with the account's field values, whose
                    // key-syntax characters are wrapped in braces so that they are typed as they are
                    Pattern pattern = Pattern.compile("\\$.[^\\$]+\\$");
                    // The pattern needs at least two characters between the dollar signs, so
                    // "$Username$" is a placeholder while "$A$" is typed as it stands.
                    Matcher matcher = pattern.matcher(config);
                    int lastEnd = 0;
                    StringBuffer buffer = new StringBuffer();
                    // Text between matches is copied as it is; a known placeholder is replaced by
                    // its field value, so a Username of "jo+1" types as "jo{+}1", while an unknown
                    // name is typed as the bare name without dollars.
                    while (matcher.find()) {
                        buffer.append(config.substring(lastEnd, matcher.start()));
                        lastEnd = matcher.end();
                        String fieldName = config.substring(matcher.start() + 1, matcher.end() - 1);
                        if (account.hasField(fieldName)) {
                            buffer.append(account.getFieldValue(fieldName).replaceAll("[%^+~(){}]", "{$0}"));
                            continue;
                        }
                        buffer.append(fieldName);
                    }
                    // Any text after the last placeholder is appended.
                    if (lastEnd < config.length()) {
                        buffer.append(config.substring(lastEnd));
                    }
                    autoTyper.doAutoType(autotypeConfig.getString("target"), buffer.toString());
                    return;
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(rootFrame, bundle.getString("ERROR") + " #224: " + e.getLocalizedMessage(), bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            JOptionPane.showMessageDialog(rootFrame, bundle.getString("ERR_AUTOTYPENOTCONFIGURED"), bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }

    void showOptions() {
        FrmOptions optionsDialog = new FrmOptions(this, bundle, prefs, accountTypes, masterPassword, startupFile);
        if (optionsDialog.getResult() == JOptionPane.OK_OPTION) {
            // On OK the types and master password come from the dialog, and loadSettings re-reads
            // every preference, starting or stopping the server and reapplying the look.
            accountTypes = optionsDialog.getTypes();
            masterPassword = optionsDialog.getJCEKey();
            loadSettings();
            if (optionsDialog.getNeedDBRefresh()) {
                saveDatabase(null, false, true);
            }
            if (optionsDialog.getResetDefaultAccounts()) {
                createSampleAccounts();
            }
            // The chrome is rebuilt for a possibly changed language, then editing is enabled only
            // while a password is set.
            rebuildChrome();
            setEditingEnabled(masterPassword != null);
            if (autotypeEnabled && System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                if (autoTyper == null) {
                    autoTyper = new AutoTyper(this);
                }
                // The autotype helper is launched again on Windows; the hotkey is re-registered in
                // every case from the reloaded setting.
                autoTyper.launchAutoType();
            }
            registerAutotypeHotkey();
            autoLocker.updateDelay(autoLockSeconds);
        }
    }

    void showPasswordGenerator() {
        PasswordGeneratorDialog generatorFrame = new PasswordGeneratorDialog(this, bundle);
        generatorFrame.setVisible(true);
    }

    /**
     * Debug dump to standard output of each account with its group and a deleted flag, then all
     * types and groups.
     */
    void printDatabase() {
        System.out.println("---Accounts---\n");
        for (Account account : (ArrayList<Account>) accounts) {
            System.out.print(account.toString() + " (" + account.getGroup() + ")");
            if (account.isDeleted()) {
                System.out.print(" (Deleted)\n");
                continue;
            }
            System.out.print("\n");
        }
        System.out.println("---Types---\n");
        for (AccountType type : (ArrayList<AccountType>) accountTypes) {
            System.out.print(type.toString());
        }
        System.out.println("---Groups---\n");
        for (AccountGroup group : (ArrayList<AccountGroup>) groups) {
            System.out.println(group.toString());
        }
    }

    void searchAccounts(String query) {
        // The query is lowercased and split on spaces; an account matches when its lowercased
        // index key contains any one term, so "bank card" finds accounts with either word, and the
        // break counts each account once.
        String[] terms = query.toLowerCase().split(" ");
        ArrayList results = new ArrayList();
        int matchCount = 0;
        for (Account account : (ArrayList<Account>) accounts) {
            if (!account.isDeleted()) {
                String searchText = account.getIndexKey().toLowerCase();
                for (int t = 0; t < terms.length; t++) {
                    if (searchText.indexOf(terms[t]) >= 0) {
                        results.add(account);
                        matchCount++;
                        break;
                    }
                }
            }
        }
        // The table is replaced rather than updated, built in the current view mode, and the
        // window is repacked to fit.
        searchPanel.remove(searchScroll);
        searchTable = createAccountTable(results, searchPanel);
        searchTable.addMouseListener(new SearchTableClickListener(this));
        searchScroll = new JScrollPane(searchTable);
        searchScroll.getVerticalScrollBar().setUnitIncrement(10);
        searchPanel.add(searchScroll, BorderLayout.CENTER);
        if (matchCount > 0) {
            MessageFormat format = new MessageFormat(bundle.getString("MATCHESFOUND"));
            resultLabel.setText(format.format(new Object[]{Integer.valueOf(matchCount)}));
        } else {
            resultLabel.setText(bundle.getString("NOMATCHES"));
        }
        searchTable.revalidate();
        searchFrame.pack();
    }

    void handleTableClick(MouseEvent event, JTable table) {
        Point point = event.getPoint();
        // The cell under the pointer is selected first, so getSelectedRow and getSelectedColumn
        // reflect this click.
        table.changeSelection(table.rowAtPoint(point), table.columnAtPoint(point), false, false);
        Account account = null;
        Object selectedValue = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
        // Grid views store Account objects in their cells; in the list view the account is found
        // through the name in column 1.
        if (selectedValue instanceof Account) {
            account = (Account) selectedValue;
        } else {
            String accountName;
            // the list view shows the account name in column 1
            if (viewMode == 'I' && (accountName = (String) table.getValueAt(table.rowAtPoint(point), 1)) != null && !accountName.isEmpty()) {
                account = (Account) accounts.get(LayoutHelper.indexOfName(accountName, accounts));
            }
        }
        if (account != null) {
            if (event.getButton() == MouseEvent.BUTTON1) {
                // A left double-click shows the account in the main window and returns focus to
                // it.
                if (event.getClickCount() == 2) {
                    selectAccount(account);
                    requestFocus();
                    return;
                }
            } else if (SwingUtilities.isRightMouseButton(event) && !accountTree.isSelectionEmpty()) {
                // A right click, while the tree has a selection, opens a menu whose actions are
                // bound to this account.
                ImageIcon deleteIcon = new ImageIcon(getClass().getResource("images/delete_16.png"), bundle.getString("DELETE"));
                ImageIcon editIcon = new ImageIcon(getClass().getResource("images/edit_16.png"), bundle.getString("EDIT"));
                ImageIcon copyIcon = new ImageIcon(getClass().getResource("images/copy_16.png"), bundle.getString("CREATECOPY"));
                ImageIcon autotypeIcon = new ImageIcon(getClass().getResource("images/autotype_16.png"), bundle.getString("AUTOTYPE"));
                JPopupMenu tableMenu = new JPopupMenu();
                JMenuItem autoTypeMenuItem = new JMenuItem(bundle.getString("AUTOTYPE"), autotypeIcon);
                tableMenu.add(autoTypeMenuItem);
                autoTypeMenuItem.addActionListener(new TableAutotypeListener(this, account));
                JMenuItem copyMenuItem = new JMenuItem(bundle.getString("CREATECOPY"), copyIcon);
                tableMenu.add(copyMenuItem);
                copyMenuItem.addActionListener(new TableCopyListener(this, account));
                JMenuItem editMenuItem = new JMenuItem(bundle.getString("EDITACCOUNT"), editIcon);
                tableMenu.add(editMenuItem);
                editMenuItem.addActionListener(new EditEntryListener(this, account));
                JMenuItem deleteMenuItem = new JMenuItem(bundle.getString("DELACCOUNT"), deleteIcon);
                tableMenu.add(deleteMenuItem);
                deleteMenuItem.addActionListener(new TableDeleteListener(this, account));
                tableMenu.show(table, event.getX(), event.getY());
            }
        }
    }

    /**
     * Shows the selected tree node as a group when it is not an account.
     */
    void showSelectedGroup() {
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) accountTree.getLastSelectedPathComponent();
        if (!(selectedNode instanceof Account)) {
            selectGroup((AccountGroup) selectedNode);
        }
    }
}
