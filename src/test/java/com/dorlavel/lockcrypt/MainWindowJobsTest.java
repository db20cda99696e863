/*
 * JUnit 4 tests that drive a MainFrame the way a user would, then check the live account model,
 * the tree and the shown Swing components. A sample database is built once per class, and each
 * test works on its own copy through open(). Helpers run every read and write of Swing state on
 * the event dispatch thread through TestSupport.onEdt, and they find accounts and groups by name
 * in the frame's live lists. Modal dialogs are answered by threads started before the click that
 * opens them, and those threads are joined afterwards. Tests that save, close and start again on
 * the same file check what was written to disk.
 */
package com.dorlavel.lockcrypt;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window's jobs, done as a user would through its tree, menus, toolbar and tables, on a
 * database made by the setup wizard with the sample accounts (groups Financial, Membership, Other).
 */
public class MainWindowJobsTest {
	/**
	 * Written once in makeDatabase and only ever copied by open(), so changes made by one test
	 * never reach the next.
	 */
	private static File template;
	/**
	 * The current test's copy, replaced by each open(); tests that restart the frame reuse it to
	 * read back what they saved.
	 */
	private File db;
	/**
	 * Closed in tearDown; tests that restart assign the new frame here, so the last one started is
	 * the one closed.
	 */
	private MainFrame frame;

	@BeforeClass
	public static void makeDatabase() throws Exception {
		template = TestSupport.tempDatabase();
		TestSupport.createDatabase(template, true);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.close(frame);
		// Search windows, editors and message boxes can outlive the frame; disposing every window
		// still displayable keeps them from leaking into the next test.
		for (Window w : Window.getWindows())
			if (w.isDisplayable()) TestSupport.onEdt(w::dispose);
	}

	@Test
	public void selectingInTheTreeShowsDetailsWithThePasswordHiddenUntilRevealed() throws Exception {
		frame = open();
		Account site = addWebsite("My Site", "http://localhost:8999/login", "pw123");
		select(site);
		// A hidden password shows as six asterisks; "bob" is the username addWebsite stores.
		assertTrue(shownTexts().containsAll(Arrays.asList("http://localhost:8999/login", "bob", "******")));
		assertFalse(shownTexts().contains("pw123"));

		// invokeLater rather than onEdt, because the reveal opens a modal message that would block
		// the calling thread until closed; closeMessage dismisses it with OK and returns its text.
		SwingUtilities.invokeLater(() -> buttonFor(RevealPasswordListener.class, "pw123").doClick());
		assertEquals("pw123", TestSupport.closeMessage("OK"));

		// a group, then the account shown last: the tree and the details must agree again
		select(group("Other"));
		// A selected group shows no detail text panes at all.
		assertTrue(shownTexts().isEmpty());
		select(site);
		assertTrue(shownTexts().contains("bob"));
	}

	@Test
	public void copiedFieldIsClearedFromTheClipboardAfterTheDelay() throws Exception {
		frame = open();
		// The delay is cut to 1 so the clearing happens within waitFor's wait.
		frame.clipDelay = 1;
		select(account("Harold Zoid"));
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		TestSupport.onEdt(() -> buttonFor(ClipboardCopyListener.class, "Harold").doClick());
		assertEquals("Harold", clipboard.getData(DataFlavor.stringFlavor));
		// The clipboard is cleared by setting it to an empty string.
		TestSupport.waitFor("the clipboard cleared", () -> "".equals(clipboard.getData(DataFlavor.stringFlavor)));

		// something copied since then is left alone
		TestSupport.onEdt(() -> buttonFor(ClipboardCopyListener.class, "Zoid").doClick());
		// The clipboard is changed after the second copy; sleeping 1600 ms lets that copy's delay
		// pass, and the assertion expects the clearing to leave the changed contents alone.
		clipboard.setContents(new StringSelection("mine"), null);
		Thread.sleep(1600);
		assertEquals("mine", clipboard.getData(DataFlavor.stringFlavor));
	}

	@Test
	public void everyViewShowsTheSelectedGroupsAccounts() throws Exception {
		frame = open();
		select(group("Financial"));
		List<String> financial = Arrays.asList("First Direct Maestro", "MBNA MasterCard", "Natwest Current");
		// Each view rebuilds groupTable with a different layout, so the names are sorted before
		// comparing; names() reads both list models and grids of Account cells.
		for (String view : new String[] {"VIEW_LARGEICONS", "VIEW_SMALLICONS", "VIEW_LIST", "VIEW_TILES"}) {
			clickMenu(view);
			List<String> shown = TestSupport.onEdt(() -> names(frame.groupTable));
			Collections.sort(shown);
			assertEquals(view, financial, shown);
		}
		clickMenu("VIEW_LIST");
		// In list view column 4 renders the creation date; it is compared with the same MEDIUM
		// date, SHORT time format in the bundle's locale, applied to the account named in column 1
		// of row 0.
		String created = TestSupport.onEdt(() -> {
			Component c = frame.groupTable.getCellRenderer(0, 4).getTableCellRendererComponent(frame.groupTable,
					frame.groupTable.getValueAt(0, 4), false, false, 0, 4);
			return ((JLabel) c).getText();
		});
		Account first = account((String) TestSupport.onEdt(() -> frame.groupTable.getValueAt(0, 1)));
		assertEquals(java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT,
				frame.bundle.getLocale()).format(first.getDateCreated()), created);

		// a right side narrower than one tile shows the tiles in one column
		TestSupport.onEdt(() -> {
			// Leaves only 100 pixels for the right side.
			frame.splitPane.setDividerLocation(frame.splitPane.getWidth() - 100);
			frame.splitPane.validate();
		});
		clickMenu("VIEW_TILES");
		assertEquals(1, (int) TestSupport.onEdt(() -> frame.groupTable.getColumnCount()));
		List<String> shown = TestSupport.onEdt(() -> names(frame.groupTable));
		Collections.sort(shown);
		assertEquals(financial, shown);
	}

	@Test
	public void sortModesOrderTheTreeBothWays() throws Exception {
		frame = open();
		TestSupport.onEdt(() -> {
			// The second argument is the parent group's name; accounts below are put in this group
			// by sample().
			frame.groups.add(new AccountGroup("Sorting", "LockCrypt", true));
			frame.accounts.add(sample("Bravo", "Zeta", "address", 3, 1));
			frame.accounts.add(sample("alpha", "Mu", "pirate", 2, 3));
			frame.accounts.add(sample("Charlie", "Alpha", "keys", 1, 2));
			frame.refreshTree();
		});
		// Worked orders from sample(name, type, icon, created, modified): NAME puts alpha before
		// Bravo, so it ignores case; TYPE sorts Alpha, Mu, Zeta; created 1, 2, 3; modified 1, 2,
		// 3; icons address, keys, pirate.
		String[][] expected = {
				{"NAME", "alpha", "Bravo", "Charlie"},
				{"TYPE", "Charlie", "alpha", "Bravo"},
				{"DATECREATED", "Charlie", "alpha", "Bravo"},
				{"DATEMODIFIED", "Bravo", "Charlie", "alpha"},
				{"ICON", "Bravo", "Charlie", "alpha"}};
		for (String[] mode : expected) {
			// Drops the mode key at index 0, leaving the three expected names.
			List<String> ascending = Arrays.asList(mode).subList(1, 4);
			clickMenu(mode[0]);
			// The sort key is chosen first and the direction second; each mode is checked both
			// ways before the next.
			clickMenu("ASCENDING");
			assertEquals(mode[0], ascending, children("Sorting"));
			clickMenu("DESCENDING");
			List<String> descending = new ArrayList<String>(ascending);
			Collections.reverse(descending);
			assertEquals(mode[0] + " descending", descending, children("Sorting"));
		}
	}

	@Test
	public void groupTableDoubleClickShowsAndPopupCopiesEditsAndDeletesThatAccount() throws Exception {
		frame = open();
		select(group("Other"));
		// A double-click with the left button moves the tree selection to that account and shows
		// its details.
		mouse(account("Garage Lock"), MouseEvent.BUTTON1, 2);
		assertSame(account("Garage Lock"), selectedNode());
		assertTrue(shownTexts().contains("Parking lot B"));

		select(group("Other"));
		// popupItem has already closed the popup, so doClick runs the item's action directly.
		popupItem(account("Harold Zoid"), "CREATECOPY").doClick();
		assertEquals("Other", account("Copy of Harold Zoid").getGroup());

		select(group("Other"));
		JMenuItem edit = popupItem(account("Headache Tablets"), "EDITACCOUNT");
		// The editor is modal, so the click is queued and TestSupport.dialog waits for the dialog
		// to appear.
		SwingUtilities.invokeLater(edit::doClick);
		FrmAddAccount editor = TestSupport.dialog(FrmAddAccount.class);
		assertTrue(TestSupport.onEdt(() -> {
			for (JTextField f : TestSupport.all(editor, JTextField.class))
				if ("Headache Tablets".equals(f.getText())) return true;
			return false;
		}));
		// Cancel closes the editor without changing the account.
		TestSupport.click(editor, frame.bundle.getString("CANCEL"));

		select(group("Other"));
		// Only the right-clicked account is deleted; the assertions check that its neighbour in
		// the group survives.
		popupItem(account("Windows Serial"), "DELACCOUNT").doClick();
		assertNull(account("Windows Serial"));
		assertNotNull(account("Headache Tablets"));
	}

	@Test
	public void searchListsEachMatchOnceAndSelectsTheClickedResult() throws Exception {
		frame = open();
		TestSupport.click(frame, frame.bundle.getString("SEARCH"));
		// The search window can appear after the click returns, so the test polls until it exists
		// and is showing.
		TestSupport.waitFor("the search window", () -> frame.searchFrame != null && frame.searchFrame.isShowing());
		// The words are in the reverse order of the name and in lower case, and the account must
		// still be listed exactly once.
		find("zoid harold");
		assertEquals(Arrays.asList("Harold Zoid"), TestSupport.onEdt(() -> names(frame.searchTable)));
		assertEquals("1 matches found", frame.resultLabel.getText());

		TestSupport.onEdt(() -> {
			Rectangle cell = frame.searchTable.getCellRect(0, 0, true);
			// A synthetic double-click 5 pixels inside the first result cell.
			frame.searchTable.dispatchEvent(new MouseEvent(frame.searchTable, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
		});
		assertSame(account("Harold Zoid"), selectedNode());

		find("nothing-like-this");
		assertEquals(frame.bundle.getString("NOMATCHES"), frame.resultLabel.getText());
		// Escape must dispose the search window, not just hide it.
		TestSupport.escape(frame.searchFrame);
		assertFalse(frame.searchFrame.isDisplayable());
	}

	@Test
	public void copyOfAnAccountIsNamedCopyOfThenCopyTwoOf() throws Exception {
		frame = open();
		Account harold = account("Harold Zoid");
		select(harold);
		clickMenu("CREATECOPY");
		select(harold);
		clickMenu("CREATECOPY");
		Account first = account("Copy of Harold Zoid");
		// The second copy of the same account takes the numbered name and keeps the original's
		// fields and group.
		Account second = account("Copy (2) of Harold Zoid");
		assertNotNull(first);
		assertNotNull(second);
		assertEquals(harold.getFields(), second.getFields());
		assertEquals("Other", second.getGroup());
		assertTrue(children("Other").containsAll(Arrays.asList("Copy of Harold Zoid", "Copy (2) of Harold Zoid")));
	}

	@Test
	public void deletedAccountAndGroupStayDeletedAfterSaveAndReload() throws Exception {
		frame = open();
		select(account("Garage Lock"));
		// The key event below only reaches the tree once it really has focus.
		focusTree();
		TestSupport.waitFor("the tree focused", () -> TestSupport.onEdt(() -> frame.accountTree.hasFocus()));
		// Delete pressed in the tree removes the selected account.
		TestSupport.onEdt(() -> frame.accountTree.dispatchEvent(new KeyEvent(frame.accountTree, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		assertNull(account("Garage Lock"));

		// Edit > Delete group, right after an account was shown, deletes the group, not the account,
		// and only after Yes
		select(account("Harold Zoid"));
		// Selecting an account first checks that Delete group acts on the group selected now, not
		// on the account shown before.
		select(group("Membership"));
		// The confirmation is modal and blocks inside clickMenu on the event thread, so the
		// answering thread must be running before the click; join waits at most 10 seconds.
		Thread no = TestSupport.answer(frame.bundle.getString("NO"));
		clickMenu("DELGROUP");
		no.join(10000);
		assertNotNull(group("Membership"));
		assertNotNull(account("Gym Membership Card"));
		Thread yes = TestSupport.answer(frame.bundle.getString("YES"));
		clickMenu("DELGROUP");
		yes.join(10000);
		assertNull(group("Membership"));
		// Deleting a group also removes its accounts.
		assertNull(account("Gym Membership Card"));
		assertNotNull(account("Harold Zoid"));
		assertEquals(Arrays.asList("Financial", "Other"), children("LockCrypt"));

		clickMenu("SAVEDATABASE");
		// Waits for the save to finish before closing, then starts again on the same file so the
		// assertions read what was written.
		TestSupport.waitForIdle(frame);
		TestSupport.close(frame);
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		assertNull(account("Garage Lock"));
		assertNull(group("Membership"));
		assertNull(account("Gym Membership Card"));
		assertNotNull(account("Harold Zoid"));
		assertEquals(Arrays.asList("Financial", "Other"), children("LockCrypt"));
	}

	/**
	 * The loader reads a line in parts of 1000 bytes: notes that cross a part's edge with spaces and
	 * two-byte letters, and a line of exactly 1000 bytes, come back whole; a group whose parent is
	 * gone no longer stops the tree from loading.
	 */
	@Test(timeout = 90000)
	public void longLinesAndAGroupWithoutItsParentLoadBack() throws Exception {
		frame = open();
		StringBuilder notes = new StringBuilder();
		// 700 times "é " is 2100 bytes of notes in UTF-8, three bytes per step; since 1000 is not
		// a multiple of three, the part edges can fall inside a two-byte letter.
		for (int i = 0; i < 700; i++) notes.append("\u00e9 ");
		Account accented = withNotes("Accented", notes.toString());
		String padding = "";
		while (withNotes("Exact", padding).toJson(true).getBytes("UTF8").length < 1000) padding += "x";
		Account exact = withNotes("Exact", padding);
		// Confirms the loop stopped at exactly 1000 and did not pass it.
		assertEquals(1000, exact.toJson(true).getBytes("UTF8").length);
		TestSupport.onEdt(() -> {
			frame.accounts.add(accented);
			frame.accounts.add(exact);
			// The parent "Gone" does not exist, so this group has no parent to load under.
			frame.groups.add(new AccountGroup("Orphan", "Gone", true));
		});
		clickMenu("SAVEDATABASE");
		TestSupport.waitForIdle(frame);
		TestSupport.close(frame);

		frame = TestSupport.start(db, TestSupport.PASSWORD);
		assertEquals(notes.toString(), account("Accented").getNotes());
		assertEquals(padding, account("Exact").getNotes());
		assertNotNull(account("Harold Zoid"));
		assertNotNull(group("Orphan"));
		// withNotes puts accounts in the root group, so they are listed under the root beside the
		// groups.
		assertTrue(children("LockCrypt").containsAll(Arrays.asList("Financial", "Membership", "Other", "Accented", "Exact")));
	}

	/**
	 * Closing when the database can't be written: No keeps the program with its window shown again,
	 * Yes exits without the save.
	 */
	@Test
	public void closingWhenTheSaveFailsExitsOnlyAfterYes() throws Exception {
		frame = open();
		// the database's place is taken by a folder, so the save can't write there
		assertTrue(db.delete() && db.mkdir());
		// The finally block clears the process-wide security manager and removes the folder, so
		// later tests are not affected.
		AtomicBoolean exited = TestSupport.trapExit();
		try {
			AtomicReference<String> message = new AtomicReference<String>();
			// Captures the text of the message it answers with No; the message is expected to
			// contain the marker checked below.
			Thread no = TestSupport.reply("No", null, message);
			TestSupport.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			no.join(20000);
			assertTrue(message.get(), message.get().contains("#221"));
			TestSupport.waitForIdle(frame);
			assertFalse(exited.get());
			// After No the window is visible again and no exit was attempted.
			assertTrue(TestSupport.onEdt(() -> frame.isVisible()));

			Thread yes = TestSupport.reply("Yes", null, null);
			clickMenu("EXIT");
			yes.join(20000);
			TestSupport.waitFor("the exit", exited::get);
		} finally {
			System.setSecurityManager(null);
			db.delete();
		}
	}

	@Test
	public void rollbackReloadsFromDiskOnlyAfterYes() throws Exception {
		frame = open();
		select(account("Harold Zoid"));
		// The toolbar's Delete removes the selected account from memory; it is not saved.
		TestSupport.click(frame, frame.bundle.getString("DELETE"));
		assertNull(account("Harold Zoid"));

		Thread no = TestSupport.answer(frame.bundle.getString("NO"));
		clickMenu("ROLLBACK");
		no.join(10000);
		TestSupport.waitForIdle(frame);
		// No keeps the unsaved deletion.
		assertNull(account("Harold Zoid"));

		Thread yes = TestSupport.answer(frame.bundle.getString("YES"));
		clickMenu("ROLLBACK");
		yes.join(10000);
		TestSupport.waitForIdle(frame);
		// Yes reloads the saved file, which still has the account.
		assertNotNull(account("Harold Zoid"));
	}

	@Test
	public void relockSavesAndHidesEverythingUntilTheRightPasswordIsTyped() throws Exception {
		frame = open();
		select(account("Harold Zoid"));
		clickMenu("CREATECOPY");
		// Relock clears the master password and the accounts and shows a single password field in
		// place of the tree.
		clickMenu("RELOCK");
		assertNull(frame.masterPassword);
		assertTrue(frame.accounts.isEmpty());
		assertNull(frame.splitPane.getLeftComponent());
		assertEquals(1, TestSupport.onEdt(() -> TestSupport.all(frame, JPasswordField.class).size()).intValue());

		TestSupport.unlock(frame, TestSupport.PASSWORD);
		assertEquals(TestSupport.PASSWORD, frame.masterPassword);
		// The copy made before relocking is still there after unlocking, so relock saved it.
		assertNotNull(account("Copy of Harold Zoid"));
		assertSame(frame.splitPane.getLeftComponent().getClass(), javax.swing.JScrollPane.class);
	}

	@Test
	public void minimizingGoesToTheTrayWhereThereIsOneAndTheIconRestores() throws Exception {
		frame = open();
		// Minimize to tray is on by default.
		assertTrue(frame.minimizeToTray);
		TestSupport.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED)));
		if (!SystemTray.isSupported()) {
			// no tray on this desktop: the window is not hidden where no icon could bring it back
			assertTrue(TestSupport.onEdt(() -> frame.isVisible()));
			return;
		}
		assertFalse(TestSupport.onEdt(() -> frame.isVisible()));
		TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
		// Exactly one icon is added; its first action listener must show the window again and
		// remove the icon.
		assertEquals(1, icons.length);
		TestSupport.onEdt(() -> icons[0].getActionListeners()[0].actionPerformed(
				new ActionEvent(icons[0], ActionEvent.ACTION_PERFORMED, null)));
		assertTrue(TestSupport.onEdt(() -> frame.isVisible()));
		assertEquals(0, SystemTray.getSystemTray().getTrayIcons().length);
	}

	// --- helpers ---

	/** Clicks into the tree (a real click: without a window manager nothing else focuses the window). */
	private void focusTree() throws Exception {
		// The centre of the selected row in screen coordinates, for the Robot.
		java.awt.Point p = TestSupport.onEdt(() -> {
			Rectangle row = frame.accountTree.getRowBounds(frame.accountTree.getLeadSelectionRow());
			java.awt.Point s = frame.accountTree.getLocationOnScreen();
			return new java.awt.Point(s.x + row.x + row.width / 2, s.y + row.y + row.height / 2);
		});
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// Asks for focus as well, after the click has been handled.
		TestSupport.onEdt(() -> frame.accountTree.requestFocusInWindow());
	}

	/** A later start on a fresh copy of the sample database. */
	private MainFrame open() throws Exception {
		db = TestSupport.tempDatabase();
		// A fresh copy for each open(), so a test's saves never touch the template.
		Files.copy(template.toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return TestSupport.start(db, TestSupport.PASSWORD);
	}

	/** A website account in the root group with the given notes. */
	private static Account withNotes(String name, String notes) {
		// The fixed timestamps keep each call's JSON the same length apart from the notes, which
		// the padding loop depends on.
		AccountType type = new AccountType("Website", new LinkedHashMap(), true, notes);
		type.setId("__pass");
		return new Account(name, "Website", "network", type, true, "LockCrypt", 1000000000000L, 1000000000000L);
	}

	private Account sample(String name, String type, String icon, long created, long modified) {
		// Builds an account in the Sorting group; created and modified are the values the sort
		// test orders by.
		return new Account(name, type, icon, new AccountType(type, new LinkedHashMap(), true, ""), true, "Sorting", created, modified);
	}

	/** A website account in the root group, as the browser extension would save it. */
	private Account addWebsite(String name, String url, String password) throws Exception {
		return TestSupport.onEdt(() -> {
			Account a = TestSupport.website(name, "~}uURL", url, "Username", "bob", "~}*Password", password);
			frame.accounts.add(a);
			frame.refreshTree();
			return a;
		});
	}

	private Account account(String name) throws Exception {
		// Looked up on the event thread, so an account deleted by the UI reads as null.
		return TestSupport.onEdt(() -> TestSupport.account(frame, name));
	}

	private AccountGroup group(String name) throws Exception {
		return TestSupport.onEdt(() -> TestSupport.<AccountGroup>live(frame.groups, name));
	}

	/** Selects a node in the tree as the arrow keys do. */
	private void select(DefaultMutableTreeNode node) throws Exception {
		// Sets the selection directly, without a mouse click.
		TestSupport.onEdt(() -> frame.accountTree.setSelectionPath(new TreePath(node.getPath())));
	}

	private Object selectedNode() throws Exception {
		return TestSupport.onEdt(() -> frame.accountTree.getLastSelectedPathComponent());
	}

	private List<String> children(String groupName) throws Exception {
		// "LockCrypt" stands for the tree's root; any other name is looked up as a group, and an
		// unknown one gives null.
		DefaultMutableTreeNode node = groupName.equals("LockCrypt") ? frame.rootNode : group(groupName);
		return TestSupport.onEdt(() -> {
			List<String> names = new ArrayList<String>();
			for (Object child : Collections.list(node.children())) names.add(child.toString());
			return names;
		});
	}

	/** The texts of the detail pane's fields. */
	private List<String> shownTexts() throws Exception {
		return TestSupport.onEdt(() -> {
			List<String> texts = new ArrayList<String>();
			for (JTextPane p : TestSupport.all(frame.getContentPane(), JTextPane.class)) texts.add(p.getText());
			return texts;
		});
	}

	private JButton buttonFor(Class<?> listener, String command) {
		for (JButton b : TestSupport.all(frame.getContentPane(), JButton.class))
			if (command.equals(b.getActionCommand()) && listener.isInstance(b.getActionListeners()[0])) return b;
		throw new AssertionError("no button for " + command);
	}

	/** Clicks the menu bar item with the bundle text of key. */
	private void clickMenu(String key) throws Exception {
		String text = frame.bundle.getString(key);
		TestSupport.onEdt(() -> {
			JMenuItem item = TestSupport.menuItem(frame, text);
			// doClick on a disabled item does nothing, so a disabled item fails here rather than
			// silently.
			assertTrue(text + " enabled", item.isEnabled());
			item.doClick();
		});
	}

	private static List<String> names(JTable table) {
		TableModel model = table.getModel();
		List<String> names = new ArrayList<String>();
		for (int r = 0; r < model.getRowCount(); r++) {
			// List-style models hold the name in column 1; the other views place Account objects
			// in any cell of a grid.
			if (model instanceof AccountTableModel) {
				names.add((String) model.getValueAt(r, 1));
				continue;
			}
			for (int c = 0; c < model.getColumnCount(); c++)
				if (model.getValueAt(r, c) instanceof Account) names.add(((Account) model.getValueAt(r, c)).getName());
		}
		return names;
	}

	/** Clicks the account's cell in the group table. */
	private void mouse(Account account, int button, int clicks) throws Exception {
		// getCellRect needs a laid-out table, so this waits until it is showing and has a width.
		TestSupport.waitFor("the group table", () -> TestSupport.onEdt(() -> frame.groupTable.isShowing() && frame.groupTable.getWidth() > 0));
		TestSupport.onEdt(() -> {
			JTable table = frame.groupTable;
			for (int r = 0; r < table.getRowCount(); r++)
				for (int c = 0; c < table.getColumnCount(); c++)
					if (table.getValueAt(r, c) == account) {
						Rectangle cell = table.getCellRect(r, c, true);
						// For a right click both the button mask and the popup-trigger flag are
						// set, so the table's listener opens its popup.
						int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : 0;
						table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), mask,
								cell.x + cell.width / 2, cell.y + cell.height / 2, clicks, button == MouseEvent.BUTTON3, button));
						return;
					}
			fail("no cell for " + account);
		});
	}

	/** Right-clicks the account in the group table and returns the popup's item with that text. */
	private JMenuItem popupItem(Account account, String key) throws Exception {
		mouse(account, MouseEvent.BUTTON3, 1);
		return TestSupport.onEdt(() -> {
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			// The open popup is the first element of the menu selection path.
			assertTrue("a popup", path.length > 0 && path[0] instanceof JPopupMenu);
			JMenuItem item = TestSupport.menuItem(path[0].getSubElements(), frame.bundle.getString(key));
			// Closes the popup so it does not stay open after the item is returned.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return item;
		});
	}

	private void find(String text) throws Exception {
		TestSupport.onEdt(() -> frame.searchField.setText(text));
		// Clicks the search window's Find button with the new text.
		TestSupport.click(frame.searchFrame, frame.bundle.getString("FIND"));
	}
}
