/*
 * Drives the Options dialog, the account editor and Clear all data through their real Swing
 * components, then checks the main window's live state and, after a close and a restart on the
 * same temporary database file, what was saved. Each test builds its own database with TestSupport
 * and keeps the running window in the shared field frame, replacing it when it restarts. Dialogs
 * are opened with invokeLater so the test thread stays free to wait for them with
 * TestSupport.dialog and to answer the messages they show. Private fields of the password tab and
 * the idle monitor are reached by reflection.
 */
package com.dorlavel.lockcrypt;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

import com.dorlavel.lockcrypt.idle.IdleMonitor;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;

/** Options (account types, preferences, master password) and Clear all data, as a user runs them. */
public class OptionsTest {
	/**
	 * Tests that restart close the old window themselves and store the new one here; tearDown
	 * closes only the window held last.
	 */
	private MainFrame frame;

	@After
	public void tearDown() throws Exception {
		TestSupport.close(frame);
	}

	@Test
	public void typeEditAndDeleteAreSeenInTheAccountsAndSaved() throws Exception {
		File db = TestSupport.tempDatabase();
		TestSupport.createDatabase(db, true);
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		FrmOptions options = openOptions();

		// A new type may not take the name of an existing one.
		SwingUtilities.invokeLater(options.btnAddType::doClick);
		// The Add click was queued with invokeLater, so the test thread is free to wait here for
		// the dialog the click opens.
		FrmAddType added = TestSupport.dialog(FrmAddType.class);
		TestSupport.onEdt(() -> {
			TestSupport.all(added, JTextField.class).get(0).setText("Blank");
			TestSupport.all(added, JTextArea.class).get(0).setText("Foo");
		});
		SwingUtilities.invokeLater(() -> TestSupport.button(added, "OK").doClick());
		TestSupport.closeMessage("OK"); // the name is taken
		// The refused OK must leave the add dialog open; Cancel then closes it without adding a
		// type.
		assertTrue(TestSupport.onEdt(() -> added.isShowing()));
		TestSupport.click(added, "Cancel");

		// Edit "Bank account": new name, one more field. Delete "Combination lock".
		TestSupport.onEdt(() -> options.typeList.setSelectedValue("Bank account", true));
		SwingUtilities.invokeLater(options.btnEditType::doClick);
		FrmAddType edited = TestSupport.dialog(FrmAddType.class);
		TestSupport.onEdt(() -> {
			TestSupport.all(edited, JTextField.class).get(0).setText("Bank");
			JTextArea fields = TestSupport.all(edited, JTextArea.class).get(0);
			fields.setText(fields.getText() + "\nSwift");
		});
		TestSupport.click(edited, "OK");
		TestSupport.onEdt(() -> {
			options.typeList.setSelectedValue("Combination lock", true);
			options.btnRemoveType.doClick();
		});
		TestSupport.click(options, "OK");
		// The test polls until the renamed type is live and then lets the event queue drain, so
		// every change OK applied is in place before the checks.
		TestSupport.waitFor("the new types", () -> TestSupport.onEdt(() -> liveType("Bank") != null));
		TestSupport.waitForIdle(frame);

		// liveType skips types flagged isDeleted, so the old names may still be in accountTypes
		// while no live type answers to them.
		assertNull(liveType("Bank account"));
		assertNull(liveType("Combination lock"));
		assertTrue(java.util.Arrays.asList(liveType("Bank").getFields()).contains("Swift"));

		// A new account offers the new type (with its fields), not the deleted ones.
		List<String> offered = typesOffered(new Account(), false);
		assertTrue(offered.contains("Bank"));
		assertFalse(offered.contains("Combination lock"));
		assertFalse(offered.contains("Bank account"));
		// An account of a deleted type keeps it and its values.
		Account garage = account("Garage Lock");
		// Index 0 of typesOffered is the editor's selected item, so this shows the account still
		// selects its deleted type.
		assertEquals("Combination lock", typesOffered(garage, true).get(0));
		assertEquals("55678", garage.getFieldValue("Code"));

		TestSupport.close(frame);
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		assertTrue(java.util.Arrays.asList(liveType("Bank").getFields()).contains("Swift"));
		assertNull(liveType("Combination lock"));
		// After the restart the account still carries the old type name "Bank account" together
		// with its field value, even though that type was renamed to "Bank".
		assertEquals("Bank account", account("Natwest Current").getType());
		assertEquals("98998998", account("Natwest Current").getFieldValue("Account Number"));
	}

	@Test
	public void restoreDefaultsBringBackTypesAndSamplesAndKeepOwnGroups() throws Exception {
		File db = TestSupport.tempDatabase();
		TestSupport.createDatabase(db, false);
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		// A group and an account of the user's own are put straight into the window's lists;
		// restoring the defaults must leave both in the tree.
		long now = System.currentTimeMillis();
		TestSupport.onEdt(() -> {
			frame.groups.add(new AccountGroup("Mine", "LockCrypt", true));
			frame.accounts.add(new Account("MyAcc", "Blank", "default", new AccountType("Blank", new LinkedHashMap(), true, ""), true, "Mine", now, now));
			frame.refreshTree();
		});

		FrmOptions options = openOptions();
		TestSupport.onEdt(() -> {
			options.typeList.setSelectedValue("VISA", true);
			options.btnRemoveType.doClick();
		});
		assertFalse(TestSupport.onEdt(() -> options.typeListModel.contains("VISA")));
		// Restore default types puts VISA back into the dialog's list model before OK is pressed;
		// the sample accounts only appear in the tree after OK.
		TestSupport.click(options, frame.bundle.getString("RESTOREDEFAULTTYPES"));
		assertTrue(TestSupport.onEdt(() -> options.typeListModel.contains("VISA")));
		TestSupport.click(options, frame.bundle.getString("RESTOREDEFAULTACCOUNTS"));
		TestSupport.click(options, "OK");
		TestSupport.waitFor("the sample accounts", () -> TestSupport.onEdt(() -> LayoutHelper.indexOfTreeRow("Garage Lock", frame.accountTree) >= 0));
		TestSupport.waitForIdle(frame);

		assertNotNull(liveType("VISA"));
		assertTrue(TestSupport.onEdt(() -> LayoutHelper.indexOfTreeRow("Mine", frame.accountTree) >= 0));
		assertTrue(TestSupport.onEdt(() -> LayoutHelper.indexOfTreeRow("MyAcc", frame.accountTree) >= 0));
	}

	@Test
	public void masterPasswordChangeReencryptsTheDatabase() throws Exception {
		File db = TestSupport.tempDatabase();
		TestSupport.createDatabase(db, true);
		frame = TestSupport.start(db, TestSupport.PASSWORD);

		// Two different passwords are refused: the password stays as it was, and Options stay open.
		FrmOptions again = openOptions();
		// The two fields differ, so OK shows a message; the click is queued so the test thread can
		// close that message.
		setNewPassword(again, "newpass", "other");
		SwingUtilities.invokeLater(() -> TestSupport.button(again, "OK").doClick());
		TestSupport.closeMessage("OK"); // the mismatch is reported
		TestSupport.waitForIdle(frame);
		assertTrue(TestSupport.onEdt(() -> again.isShowing()));
		assertEquals(TestSupport.PASSWORD, frame.masterPassword);

		// The same dialog, now with matching passwords; the restart with "newpass" and the same
		// account count show the file was written with the new password.
		setNewPassword(again, "newpass", "newpass");
		TestSupport.click(again, "OK");
		TestSupport.waitFor("the new password", () -> TestSupport.onEdt(() -> "newpass".equals(frame.masterPassword)));
		TestSupport.waitForIdle(frame);
		int accounts = frame.accounts.size();
		TestSupport.close(frame);

		frame = TestSupport.start(db, "newpass");
		assertEquals("newpass", frame.masterPassword);
		assertEquals(accounts, frame.accounts.size());
	}

	@Test
	public void settingsTakeEffectAndAreReadBackAtTheNextStart() throws Exception {
		File db = TestSupport.tempDatabase();
		TestSupport.createDatabase(db, false);
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		Preferences prefs = frame.prefs;

		// Escape (and Cancel) change nothing, not even a deleted type.
		FrmOptions escaped = openOptions();
		TestSupport.onEdt(() -> {
			escaped.spnSecureClipDelay.setValue(7);
			escaped.typeList.setSelectedValue("VISA", true);
			escaped.btnRemoveType.doClick();
		});
		TestSupport.escape(escaped);
		FrmOptions cancelled = openOptions();
		TestSupport.onEdt(() -> cancelled.spnSecureClipDelay.setValue(7));
		TestSupport.click(cancelled, "Cancel");
		// An empty onEdt call lets Cancel's queued handling finish before the checks below.
		TestSupport.onEdt(() -> {});
		// 10 is the clip delay of the freshly created database; neither Escape nor Cancel stored
		// the 7 typed into the spinner.
		assertEquals(10, prefs.getInt("setsecureclipdelay", -1));
		assertEquals(10, frame.clipDelay);
		assertNotNull(liveType("VISA"));

		FrmOptions options = openOptions();
		TestSupport.onEdt(() -> {
			options.spnSecureClipDelay.setValue(7);
			options.chkSecureClipboard.setSelected(false);
			options.chkAutoLock.setSelected(true);
			options.spnLockDelay.setValue(120);
			// Each combo is found by an item it holds: the look-and-feel combo lists a "JGoodies"
			// entry and the language combo lists en_GB.
			combo(options, "JGoodies").setSelectedItem(frame.bundle.getString("CROSSPLATFORM"));
			combo(options, "en_GB").setSelectedItem("de_DE");
		});
		TestSupport.click(options, "OK");
		TestSupport.waitFor("the new settings", () -> TestSupport.onEdt(() -> frame.clipDelay == 7));
		TestSupport.waitForIdle(frame);
		assertFalse(frame.secureClipboard);
		assertEquals("de_DE", frame.language);
		assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
		// The idle monitor got the new delay (less its 10 s polling interval) and runs.
		assertEquals(110000, idleField("delayMillis"));
		assertTrue(((Timer) idleField("timer")).isRunning());

		TestSupport.close(frame);
		// The look and feel is set back to Plastic3D before the restart, so the cross-platform
		// check after the restart can only pass through the saved preference.
		UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		assertEquals(7, frame.clipDelay);
		assertFalse(frame.secureClipboard);
		assertEquals(120, frame.autoLockSeconds);
		assertEquals("de_DE", frame.language);
		assertEquals("OK", frame.bundle.getString("OK"));
		assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
	}

	@Test
	public void clearAllDataRemovesPreferencesAndDatabase() throws Exception {
		File db = TestSupport.tempDatabase();
		TestSupport.createDatabase(db, false);
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		JMenuItem clear = TestSupport.menuItem(frame, frame.bundle.getString("CLEARPREFS"));

		// The listener ends with System.exit; here the exit is stopped so what it cleared can be seen.
		AtomicBoolean exited = TestSupport.trapExit();
		try {
			Thread yes = TestSupport.answer("Yes");
			// The trapped System.exit comes out of doClick as a SecurityException; catching it
			// inside the event-thread call lets onEdt return normally.
			TestSupport.onEdt(() -> {
				try {
					clear.doClick();
				} catch (SecurityException stopped) {
				}
			});
			yes.join(10000);
		} finally {
			// The security manager installed by trapExit is removed even when the click fails.
			System.setSecurityManager(null);
		}
		assertTrue("the program exits", exited.get());
		assertFalse("database deleted", db.exists());
		assertEquals(0, Preferences.userNodeForPackage(MainFrame.class).keys().length);
		assertNull(frame.masterPassword);
		TestSupport.close(frame);

		// The next start is a first start (servers kept off for the test).
		TestSupport.freshPrefs();
		// With the preferences cleared, the next start runs the setup wizard, which creates the
		// deleted database file again.
		frame = TestSupport.firstStart(db, TestSupport.PASSWORD, false);
		assertTrue(db.exists());
	}

	@Test
	public void okWhileLockedKeepsTheLockedWindowsMenusOff() throws Exception {
		File db = TestSupport.tempDatabase();
		TestSupport.createDatabase(db, false);
		// The window gets the database path but is never unlocked, so Options is opened and
		// confirmed while it is locked.
		frame = TestSupport.onEdt(() -> new MainFrame(new String[] {db.getPath()}));
		TestSupport.click(openOptions(), "OK");
		TestSupport.waitForIdle(frame);
		// The || makes the assertion fail if either Save or the toolbar's Add is enabled.
		assertFalse(TestSupport.onEdt(() -> TestSupport.menuItem(frame, frame.bundle.getString("SAVEDATABASE")).isEnabled()
				|| TestSupport.button(TestSupport.all(frame, JToolBar.class).get(0), frame.bundle.getString("ADD")).isEnabled()));
	}

	@Test
	public void anotherLanguageFallsBackToTheShippedBundleAndMatchesTheStorageChoice() throws Exception {
		// The setup wizard offers the en_GB text-file item and "MySQL", and MainFrame compares the
		// choice with the chosen language's bundle.
		ResourceBundle bundle = LayoutHelper.loadBundle("de_DE");
		// The de_DE bundle returns the same TXTFILE text as en_GB, so the storage choice made in
		// the wizard still matches.
		assertEquals(LayoutHelper.loadBundle("en_GB").getString("TXTFILE"), bundle.getString("TXTFILE"));
		assertEquals("MySQL", bundle.getString("MYSQL"));
	}

	private FrmOptions openOptions() throws Exception {
		// showOptions is queued rather than run here, so this thread can wait for the FrmOptions
		// dialog it opens.
		SwingUtilities.invokeLater(frame::showOptions);
		return TestSupport.dialog(FrmOptions.class);
	}

	/** Types the new password into the two fields of the Password tab (they show the current one). */
	private void setNewPassword(FrmOptions options, String first, String second) throws Exception {
		// txtPassword receives first and txtPassword2 receives second; both fields are private, so
		// they are set by reflection on the event thread.
		TestSupport.onEdt(() -> {
			for (String name : new String[] {"txtPassword", "txtPassword2"}) {
				Field field = FrmOptions.class.getDeclaredField(name);
				field.setAccessible(true);
				((JPasswordField) field.get(options)).setText(name.equals("txtPassword") ? first : second);
			}
			return null;
		});
	}

	private JComboBox combo(FrmOptions options, Object item) {
		// Returns the first combo, in component order, that holds an item equal to item; the test
		// fails if no combo does.
		for (JComboBox c : TestSupport.all(options, JComboBox.class))
			for (int i = 0; i < c.getItemCount(); i++)
				if (item.equals(c.getItemAt(i))) return c;
		throw new AssertionError("no combo with " + item);
	}

	private AccountType liveType(String name) {
		// A linear search by name that returns null when no entry with that name is live, also
		// when every entry with that name is flagged isDeleted.
		for (Object o : frame.accountTypes) {
			AccountType t = (AccountType) o;
			if (t.getName().equals(name) && !t.isDeleted) return t;
		}
		return null;
	}

	private Account account(String name) {
		return TestSupport.account(frame, name);
	}

	/** Opens the account editor, reads its type list (selected type first) and cancels. */
	private List<String> typesOffered(Account account, boolean editing) throws Exception {
		SwingUtilities.invokeLater(() -> frame.showAccountDialog(account, editing));
		FrmAddAccount editor = TestSupport.dialog(FrmAddAccount.class);
		List<String> names = TestSupport.onEdt(() -> {
			// The type list is taken to be the second JComboBox found in the editor.
			JComboBox types = TestSupport.all(editor, JComboBox.class).get(1);
			List<String> l = new ArrayList<String>();
			// The selected item comes first and is listed again at its own place among the items,
			// so an editor showing types A and B with A selected gives [A, A, B].
			l.add(types.getSelectedItem().toString());
			for (int i = 0; i < types.getItemCount(); i++) l.add(types.getItemAt(i).toString());
			return l;
		});
		TestSupport.click(editor, frame.bundle.getString("CANCEL"));
		return names;
	}

	private Object idleField(String name) throws Exception {
		// Reads a private IdleMonitor field from the window's autoLocker.
		Field f = IdleMonitor.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(frame.autoLocker);
	}
}
