package com.dorlavel.lockcrypt;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * MySQL storage mode against a real server. The connection comes from the system properties
 * lockcrypt.db.host/name/user/password or the environment LOCKCRYPT_DB_HOST/NAME/USER/PASSWORD,
 * by default localhost, lockcrypt, lockcrypt, lockcrypt.
 */
public class MySqlStorageTest {
	/**
	 * Each setting is read once, when the class loads. A system property wins over the
	 * environment, and an empty value falls back to the default.
	 */
	private static final String HOST = setting("host", "localhost");
	private static final String NAME = setting("name", "lockcrypt");
	private static final String USER = setting("user", "lockcrypt");
	private static final String PASS = setting("password", "lockcrypt");

	private final List<MainFrame> frames = new ArrayList<MainFrame>();

	@Before
	public void emptyServer() throws Exception {
		// No schema is created here. The database NAME must already exist on the server, and USER
		// must be allowed to drop tables in it.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + "/" + NAME, USER, PASS);
				Statement st = c.createStatement()) {
			// Dropping the four tables before every test makes each test a first run against an
			// empty server, whatever an earlier test saved.
			st.executeUpdate("DROP TABLE IF EXISTS `settings`, `types`, `groups`, `accounts`");
		}
	}

	@After
	public void tearDown() throws Exception {
		// Every frame a test opened is closed here, including frames left open when an assertion
		// failed.
		for (MainFrame f : frames) TestSupport.close(f);
	}

	/**
	 * Setup with MySQL, import a .lce file, save, restart; delete an account loaded from the
	 * server, save, restart: the imported groups and accounts come back, the deleted one does not,
	 * and the website type keeps its id "__pass".
	 */
	@Test
	public void saveAndReloadKeepsTypeIdsDeletionsAndImportedItems() throws Exception {
		File lce = TestSupport.tempDatabase();
		TestSupport.createDatabase(lce, true); // a text database with the sample accounts

		// The first argument is the master password. The second is the server password typed into
		// the wizard.
		MainFrame first = firstStartMySql(TestSupport.PASSWORD, PASS);
		assertEquals("__pass", websiteType(first).getId());
		importFile(first, lce, TestSupport.PASSWORD);
		int imported = first.accounts.size();
		assertTrue("imported accounts", imported > 1);
		TestSupport.onEdt(() -> first.saveDatabase(null, false, true));
		TestSupport.close(first);

		MainFrame second = startMySql(TestSupport.PASSWORD);
		assertEquals("imported accounts stored", imported, second.accounts.size());
		assertEquals("imported groups stored", 3, second.groups.size());
		// The account is looked up in the second frame, so the deletion applies to a row loaded
		// from the server, not to one just imported.
		Account gone = account(second, "Garage Lock");
		TestSupport.onEdt(() -> {
			second.accountTree.setSelectionPath(new TreePath(gone.getPath()));
			second.removeAccount(gone);
		});
		TestSupport.onEdt(() -> second.saveDatabase(null, false, true));
		TestSupport.close(second);

		MainFrame third = startMySql(TestSupport.PASSWORD);
		// Exactly one fewer: the save must drop the deleted row and must not duplicate the others.
		assertEquals(imported - 1, third.accounts.size());
		assertNull("deleted account", TestSupport.account(third, "Garage Lock"));
		Account kept = account(third, "Harold Zoid");
		assertTrue("account shown in its group",
				TestSupport.onEdt(() -> kept.getParent() != null && "Other".equals(kept.getParent().toString())));
		assertEquals("__pass", websiteType(third).getId());
		assertEquals(TestSupport.PASSWORD, third.masterPassword);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		MainFrame first = firstStartMySql(TestSupport.PASSWORD, PASS);
		TestSupport.onEdt(() -> first.saveDatabase(null, false, true)); // the wizard saves before adding the types
		TestSupport.close(first);

		MainFrame frame = openMySql();
		// The reply thread is started before the click, so the error message is answered while the
		// click is handled.
		Thread error = TestSupport.answer("OK");
		TestSupport.onEdt(() -> TestSupport.all(frame, JPasswordField.class).get(0).setText("wrong"));
		TestSupport.click(frame, frame.bundle.getString("OK"));
		error.join(10000);
		assertFalse("error shown", error.isAlive());
		// A refused password leaves nothing loaded: no master password and no account types.
		assertNull(frame.masterPassword);
		assertTrue(frame.accountTypes.isEmpty());

		// The same prompt then accepts the right password, so a failed attempt does not end it.
		TestSupport.unlock(frame, TestSupport.PASSWORD);
		assertEquals(TestSupport.PASSWORD, frame.masterPassword);
		assertFalse(frame.accountTypes.isEmpty());
	}

	/** File > Save that can't reach the server asks to switch to a file; No keeps MySQL and the window answers again. */
	@Test(timeout = 120000)
	public void saveThatCannotConnectAsksAndTheWindowAnswersMeanwhile() throws Exception {
		// The wizard's own save cannot connect with the wrong server password; answering No there
		// keeps MySQL mode.
		Thread wizardSave = TestSupport.answer("No");
		MainFrame frame = firstStartMySql(TestSupport.PASSWORD, "wrong");
		wizardSave.join(20000);
		// Posted with invokeLater, so this thread stays free to close the error the click brings
		// up.
		SwingUtilities.invokeLater(() -> TestSupport.menuItem(frame, frame.bundle.getString("SAVEDATABASE")).doClick());
		assertEquals(frame.bundle.getString("ERR_DBCONNECT"), TestSupport.closeMessage("No"));
		// After No, the window must still handle events; the assertions below run only once it is
		// idle.
		TestSupport.waitForIdle(frame);
		assertEquals("mysql", Preferences.userNodeForPackage(MainFrame.class).get("setdbmode", ""));
		assertTrue(TestSupport.onEdt(() -> frame.accountTree.isShowing()));
	}

	/** Closing while the server can't be reached keeps the program, whether it stays on MySQL (No) or switches to a file (Yes). */
	@Test(timeout = 120000)
	public void closeThatCannotConnectKeepsTheProgram() throws Exception {
		Thread wizardSave = TestSupport.answer("No");
		MainFrame frame = firstStartMySql(TestSupport.PASSWORD, "wrong");
		wizardSave.join(20000);
		// The finally block removes the security manager even when an assertion fails, so later
		// tests are not left with it.
		AtomicBoolean exited = TestSupport.trapExit();
		try {
			// The order matters. No keeps MySQL, so the second Exit again fails to connect; Yes
			// then switches to a file, checked as "text" below.
			for (String answer : new String[] {"No", "Yes"}) {
				AtomicReference<String> message = new AtomicReference<String>();
				Thread reply = TestSupport.reply(answer, null, message);
				TestSupport.onEdt(() -> TestSupport.menuItem(frame, frame.bundle.getString("EXIT")).doClick());
				reply.join(20000);
				assertEquals(frame.bundle.getString("ERR_DBCONNECT"), message.get());
				TestSupport.waitForIdle(frame);
				assertFalse(answer, exited.get());
				assertTrue(TestSupport.onEdt(() -> frame.isVisible()));
			}
			assertEquals("text", frame.dbMode);
		} finally {
			System.setSecurityManager(null);
		}
	}

	/**
	 * The key is lower case for the property and upper case for the environment, e.g. "password"
	 * gives LOCKCRYPT_DB_PASSWORD.
	 */
	private static String setting(String key, String def) {
		String v = System.getProperty("lockcrypt.db." + key);
		if (v == null) v = System.getenv("LOCKCRYPT_DB_" + key.toUpperCase());
		return v == null || v.isEmpty() ? def : v;
	}

	/** First start with fresh preferences: the setup wizard with storage mode MySQL, no samples. */
	private MainFrame firstStartMySql(String password, String dbPassword) throws Exception {
		// With fresh preferences, MainFrame starts the setup wizard instead of the password
		// prompt.
		TestSupport.freshPrefs();
		MainFrame frame = TestSupport.firstStart(password, false, wizard -> {
			wizard.dbModeCombo.setSelectedItem("MySQL");
			field(wizard, "DBHOST").setText(HOST);
			field(wizard, "DBUSER").setText(USER);
			field(wizard, "DBPASS").setText(dbPassword);
			field(wizard, "DBDATABASE").setText(NAME);
		});
		assertNotNull("main window", frame);
		frames.add(frame);
		assertEquals("mysql", Preferences.userNodeForPackage(MainFrame.class).get("setdbmode", ""));
		// the wizard's save closes its progress window a little later, whichever window is current then
		TestSupport.waitForIdle(frame);
		return frame;
	}

	/** The showing text field the wizard labels with the given bundle key. */
	private static JTextComponent field(SetupDialog wizard, String key) {
		String text = wizard.bundle.getString(key);
		for (JLabel l : TestSupport.all(wizard, JLabel.class))
			if (text.equals(l.getText()) && l.isShowing()) return (JTextComponent) l.getLabelFor();
		throw new AssertionError("no field " + key);
	}

	/** A later start in MySQL mode: the password prompt, then the load from the server. */
	private MainFrame startMySql(String password) throws Exception {
		MainFrame frame = openMySql();
		TestSupport.unlock(frame, password);
		return frame;
	}

	/** A later start: the main window with its password prompt (fails, not hangs, on a wizard). */
	private MainFrame openMySql() throws Exception {
		AtomicReference<MainFrame> frame = new AtomicReference<MainFrame>();
		// If a wizard comes up instead of the prompt, the constructor does not return in time. The
		// daemon thread is then left behind and the assertion below fails.
		Thread start = new Thread(() -> {
			try {
				frame.set(TestSupport.onEdt(() -> new MainFrame(new String[0])));
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		start.setDaemon(true);
		start.start();
		start.join(20000);
		assertNotNull("the password prompt, not the setup wizard", frame.get());
		frames.add(frame.get());
		return frame.get();
	}

	/** File > Import of a .lce file as the import dialog runs it, answering its password prompt. */
	private static void importFile(MainFrame frame, File lce, String password) throws Exception {
		// The reply thread is started before loadDatabase so it can answer the import's password
		// prompt.
		Thread prompt = TestSupport.reply("OK", password, null);
		String path = lce.getCanonicalPath();
		TestSupport.onEdt(() -> frame.loadDatabase(path, true));
		prompt.join(20000);
		TestSupport.waitForIdle(frame);
	}

	private static AccountType websiteType(MainFrame frame) {
		// Compared by the localized name from the frame's own bundle.
		for (AccountType t : (ArrayList<AccountType>) frame.accountTypes)
			if (t.getName().equals(frame.bundle.getString("WEBSITE"))) return t;
		throw new AssertionError("no website type");
	}

	private static Account account(MainFrame frame, String name) {
		Account a = TestSupport.account(frame, name);
		assertNotNull(name, a);
		return a;
	}
}
