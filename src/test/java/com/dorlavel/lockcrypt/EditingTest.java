/*
 * Drives account and group editing through the main window's real controls and dialogs and checks
 * both the window's lists and its tree. Each test starts from new preferences and a new database
 * with the sample accounts. Buttons that open a modal dialog are clicked through later so the test
 * thread is not blocked; the dialog is then found with dialog, filled in on the event thread, and
 * closed with its own buttons or Escape. Helpers find controls by the bundle text they show and
 * tree rows by their labels. tearDown disposes any dialog a failed test left open before closing
 * the window.
 */
package com.dorlavel.lockcrypt;

import static com.dorlavel.lockcrypt.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Account and group editing as the main window opens it: the account editor (FrmAddAccount) from
 * the toolbar, menus and popups, the group dialog (FrmAddGroup), and drag and drop in the tree.
 * Each test starts on a new database with the sample accounts.
 */
public class EditingTest {
	/**
	 * The window for the current test, made new by setUp.
	 */
	private MainFrame frame;

	@Before
	public void setUp() throws Exception {
		freshPrefs();
		// A new temporary database for every test, so edits never carry over.
		frame = firstStart(tempDatabase(), PASSWORD, true);
	}

	@After
	public void tearDown() throws Exception {
		// A test that fails midway can leave a modal dialog up; every JDialog is disposed before
		// the window is closed.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog) w.dispose();
		});
		close(frame);
	}

	@Test
	public void toolbarAddSavesTheAccountUnderItsGroupWithAGeneratedPassword() throws Exception {
		// Clicked through later because the editor is modal and would otherwise hold this thread
		// until it closed.
		later(() -> toolbar("ADD").doClick());
		FrmAddAccount editor = dialog(FrmAddAccount.class);
		// Layout check: the add-field button's bounds must not overlap the panel holding the
		// "ICON:" caption label.
		assertFalse("the add-field button and the icon caption have rows of their own", onEdt(() -> button(editor, text("ADDFIELD")).getBounds()
				.intersects(all(editor, JLabel.class).stream().filter(l -> (text("ICON") + ":").equals(l.getText())).findFirst().get().getParent().getBounds())));
		onEdt(() -> {
			nameBox(editor).setText("Shop");
			// The first combo is the group and the second the account type; choosing the website
			// type gives the editor its Password and URL rows.
			combos(editor).get(0).setSelectedItem("Financial");
			combos(editor).get(1).setSelectedItem(text("WEBSITE"));
		});
		JTextField password = onEdt(() -> field(editor, "Password"));
		// The first button in the password row opens the generator.
		later(() -> all(password.getParent(), JButton.class).get(0).doClick());
		PasswordGeneratorDialog generator = dialog(PasswordGeneratorDialog.class);
		click(generator, text("PWGEN_GENERATE"));
		click(generator, text("OK"));
		// The box is filled only once the generator has closed, so this polls until it holds the 8
		// characters the test expects.
		waitFor("the generated password", () -> onEdt(() -> password.getText().length() == 8));
		String generated = onEdt(() -> password.getText());
		// The strength label shows calculateBitStrength of the same text followed by " bits".
		assertTrue("strength bar follows the password", onEdt(() -> labelTexts(editor).contains(
				PWStrengthChecker.calculateBitStrength(generated) + " bits")));
		onEdt(() -> {
			field(editor, "URL").setText("https://shop.example");
			// The icon table holds icon names in its cells; the cell holding "network" is
			// selected.
			JTable icons = all(editor, JTable.class).get(0);
			for (int r = 0; r < icons.getRowCount(); r++)
				for (int c = 0; c < icons.getColumnCount(); c++)
					if ("network".equals(icons.getValueAt(r, c))) icons.changeSelection(r, c, false, false);
		});
		click(editor, text("ADD"));
		// Lets the code that opened the editor finish adding the account before it is checked.
		settle();

		Account shop = account("Shop");
		assertEquals("Financial", shop.getGroup());
		// The generated password is stored under the website type's password key.
		assertEquals(generated, shop.getFields().get("~}*Password"));
		assertEquals("https://shop.example", shop.getFields().get("~}uURL"));
		assertEquals("network", shop.getIcon());
		// The tree places the new account under its chosen group.
		assertEquals("Financial", onEdt(() -> parentRow("Shop")));
	}

	@Test
	public void anEmptyOrDuplicateNameIsRefusedAndCancelAddsNothing() throws Exception {
		// Counted first to show that Cancel adds nothing.
		int before = frame.accounts.size();
		later(() -> toolbar("ADD").doClick());
		FrmAddAccount editor = dialog(FrmAddAccount.class);
		// The thread presses OK on the next message box; its ending within ten seconds shows the
		// refusal message was shown.
		Thread refused = answer(text("OK"));
		click(editor, text("ADD"));
		refused.join(10000);
		assertFalse("empty name refused", refused.isAlive());
		// The name of an existing sample account, so the duplicate check is reached.
		onEdt(() -> nameBox(editor).setText("Garage Lock"));
		refused = answer(text("OK"));
		click(editor, text("ADD"));
		refused.join(10000);
		assertFalse("duplicate name refused", refused.isAlive());
		// After a refusal the editor stays open for correction.
		assertTrue(editor.isShowing());
		click(editor, text("CANCEL"));
		// Cancel disposes the editor.
		assertFalse(editor.isDisplayable());
		assertEquals(before, frame.accounts.size());
	}

	@Test
	public void toolbarEditSavesARenamedAccountInPlaceOfTheOld() throws Exception {
		select("Garage Lock");
		later(() -> toolbar("EDIT").doClick());
		FrmAddAccount editor = dialog(FrmAddAccount.class);
		onEdt(() -> {
			nameBox(editor).setText("Bike Lock");
			field(editor, "Code").setText("1111");
		});
		click(editor, text("SAVE"));
		settle();

		// The renamed account replaces the old one and is not saved as a copy beside it.
		assertNull(account("Garage Lock"));
		assertEquals("1111", account("Bike Lock").getFieldValue("Code"));
		// The rename keeps the account in its group, Other.
		assertEquals("Other", onEdt(() -> parentRow("Bike Lock")));
		// The tree has no row left under the old name.
		assertEquals(-1, (int) onEdt(() -> LayoutHelper.indexOfTreeRow("Garage Lock", frame.accountTree)));
	}

	@Test
	public void fieldMenuMarksRenamesAddsAndDeletesFields() throws Exception {
		select("Natwest Current");
		later(() -> menuItem(frame, text("EDITACCOUNT")).doClick());
		FrmAddAccount editor = dialog(FrmAddAccount.class);
		onEdt(() -> {
			// Notes typed before the field rows are rebuilt must survive the rebuilds; the last
			// assertion checks this.
			all(editor, JTextArea.class).get(0).setText("typed before the fields change");
			// Marking changes the key stored for a field while its menu still shows the plain
			// name, so the later deletes find the row by that name.
			fieldMenu(editor, "PIN").setSelectedItem(text("MARKASPASSWORD"));
			fieldMenu(editor, "Phone").setSelectedItem(text("PHONENUMBER"));
			fieldMenu(editor, "IBAN").setSelectedItem(text("MARKASURL"));
			fieldMenu(editor, "Sort Code").setSelectedItem(text("MARKASURL"));
			// the menu shows the plain name; the marked fields must go all the same
			fieldMenu(editor, "PIN").setSelectedItem(text("DELFIELD"));
			fieldMenu(editor, "Phone").setSelectedItem(text("DELFIELD"));
			fieldMenu(editor, "IBAN").setSelectedItem(text("DELFIELD"));
		});
		// a field saved under its own name is no duplicate
		later(() -> fieldMenu(editor, "Bank").setSelectedItem(text("RENAMEFIELD")));
		FrmAddField same = dialog(FrmAddField.class);
		click(same, text("SAVE"));
		// The dialog closed, so the unchanged name was accepted.
		assertFalse(onEdt(() -> same.isDisplayable()));
		// Renaming Branch to Town keeps its value, London, as the assertions below show.
		later(() -> fieldMenu(editor, "Branch").setSelectedItem(text("RENAMEFIELD")));
		FrmAddField rename = dialog(FrmAddField.class);
		onEdt(() -> all(rename, JTextField.class).get(0).setText("Town"));
		click(rename, text("SAVE"));
		// The add-field button opens the same field dialog, this time with an ADD button.
		later(() -> button(editor, text("ADDFIELD")).doClick());
		FrmAddField add = dialog(FrmAddField.class);
		onEdt(() -> all(add, JTextField.class).get(0).setText("Swift"));
		click(add, text("ADD"));
		// The new row appears only after the dialog closes, so this polls for it.
		waitFor("the new field", () -> onEdt(() -> field(editor, "Swift") != null));
		onEdt(() -> field(editor, "Swift").setText("NWBKGB2L"));
		click(editor, text("SAVE"));
		settle();

		LinkedHashMap fields = account("Natwest Current").getFields();
		// The deleted fields are gone, Town keeps Branch's place, Sort Code stays under its marked
		// key, and Swift is appended last.
		assertEquals("[Bank, Town, ~}uSort Code, Account Number, If Lost, Swift]", fields.keySet().toString());
		assertEquals("London", fields.get("Town"));
		assertEquals("37-09-28", fields.get("~}uSort Code"));
		assertEquals("NWBKGB2L", fields.get("Swift"));
		assertEquals("typed before the fields change", account("Natwest Current").getNotes());
	}

	@Test
	public void anEditCanKeepItsOwnNameButNotTakeAnothers() throws Exception {
		select("Garage Lock");
		later(() -> toolbar("EDIT").doClick());
		FrmAddAccount editor = dialog(FrmAddAccount.class);
		onEdt(() -> nameBox(editor).setText("Harold Zoid"));
		Thread refused = answer(text("OK"));
		click(editor, text("SAVE"));
		refused.join(10000);
		// Taking another account's name is refused and the editor stays open.
		assertFalse("another account's name refused", refused.isAlive());
		assertTrue(editor.isShowing());
		// Saving under the account's own name goes through: the duplicate check skips the account
		// being edited.
		onEdt(() -> nameBox(editor).setText("Garage Lock"));
		click(editor, text("SAVE"));
		settle();
		assertFalse(editor.isDisplayable());

		// Renaming a group to the name of another existing group is refused the same way.
		popup("Financial", "RENAME");
		FrmAddGroup rename = dialog(FrmAddGroup.class);
		onEdt(() -> all(rename, JTextField.class).get(0).setText("Membership"));
		refused = answer(text("OK"));
		click(rename, text("SAVE"));
		refused.join(10000);
		assertFalse("another group's name refused", refused.isAlive());
		// Escape closes the rename dialog without applying anything.
		escape(rename);
		settle();
		// Exactly one account holds the refused name, so the first refusal left no copy behind.
		assertEquals(1, frame.accounts.stream().filter(a -> ((Account) a).getName().equals("Harold Zoid")).count());
		assertNotNull(group("Financial"));
		// The group whose name was tried is still under the root, unchanged.
		assertEquals("LockCrypt", group("Membership").getGroup());
	}

	@Test
	public void cancelAndEscapeLeaveTheAccountAndItsTypeUnchanged() throws Exception {
		Account natwest = account("Natwest Current");
		// Snapshots as strings, since the editor must work on copies and leave these objects as
		// they were.
		String fieldsBefore = natwest.getFields().toString();
		// The bank type is found by its bundle name among the window's types.
		AccountType bankType = (AccountType) frame.accountTypes.get(
				LayoutHelper.indexOfNamedItem(text("BANKACCOUNT"), frame.accountTypes, "types"));
		String typeBefore = bankType.getFieldMap().toString();

		// The edit listener is called directly with this account, as the window calls it.
		later(() -> new EditEntryListener(frame, natwest).actionPerformed(null));
		FrmAddAccount editor = dialog(FrmAddAccount.class);
		onEdt(() -> {
			nameBox(editor).setText("Changed");
			field(editor, "Bank").setText("changed");
			fieldMenu(editor, "PIN").setSelectedItem(text("MARKASPASSWORD"));
			fieldMenu(editor, "IBAN").setSelectedItem(text("DELFIELD"));
		});
		// Escape discards every change made above.
		escape(editor);
		assertFalse(editor.isDisplayable());

		later(() -> toolbar("ADD").doClick());
		FrmAddAccount adding = dialog(FrmAddAccount.class);
		onEdt(() -> {
			nameBox(adding).setText("New bank");
			// Choosing the bank type in a new account's editor and then deleting and remarking
			// rows must not alter the shared type.
			combos(adding).get(1).setSelectedItem(text("BANKACCOUNT"));
			fieldMenu(adding, "Branch").setSelectedItem(text("DELFIELD"));
			fieldMenu(adding, "PIN").setSelectedItem(text("PHONENUMBER"));
		});
		click(adding, text("CANCEL"));
		settle();

		// The same object with the same fields, and the type's field map unchanged.
		assertSame(natwest, account("Natwest Current"));
		assertEquals(fieldsBefore, natwest.getFields().toString());
		assertEquals(typeBefore, bankType.getFieldMap().toString());
		assertNull(account("Changed"));
		assertNull(account("New bank"));
	}

	@Test
	public void addGroupAndAddSubgroupKeepTheSelectedGroup() throws Exception {
		// Add Group from the menu with nothing chosen puts the group under the root, as asserted
		// below.
		later(() -> menuItem(frame, text("ADDGROUP")).doClick());
		FrmAddGroup add = dialog(FrmAddGroup.class);
		onEdt(() -> all(add, JTextField.class).get(0).setText("Work"));
		click(add, text("ADD"));
		settle();

		// The subgroup dialog opened from a group's popup has that group chosen as parent.
		popup("Work", "ADDSUBGROUP");
		FrmAddGroup sub = dialog(FrmAddGroup.class);
		assertEquals("Work", onEdt(() -> combos(sub).get(0).getSelectedItem()));
		onEdt(() -> all(sub, JTextField.class).get(0).setText("Projects"));
		click(sub, text("ADD"));
		settle();

		assertEquals("LockCrypt", group("Work").getGroup());
		assertEquals("Work", group("Projects").getGroup());
		// The tree shows the subgroup beneath its parent.
		assertEquals("Work", onEdt(() -> parentRow("Projects")));
	}

	@Test
	public void renamingAGroupMovesItsAccountsAndSavingItUnchangedKeepsIt() throws Exception {
		// Edit > Edit, right after an account was shown, edits the selected group
		select("Natwest Current");
		// Selecting the group after an account makes Edit open the group dialog, not the account
		// editor.
		select("Financial");
		later(() -> menuItem(frame, text("EDIT")).doClick());
		FrmAddGroup same = dialog(FrmAddGroup.class);
		// Saving with the same name must not count as a duplicate of itself or drop the group.
		click(same, text("SAVE"));
		settle();
		assertNotNull("saved without a new name", group("Financial"));
		assertEquals("Financial", onEdt(() -> parentRow("Natwest Current")));

		popup("Financial", "RENAME");
		FrmAddGroup rename = dialog(FrmAddGroup.class);
		onEdt(() -> all(rename, JTextField.class).get(0).setText("Money"));
		click(rename, text("SAVE"));
		settle();
		// After the rename the old group is gone and its accounts name the new one, in the data
		// and in the tree.
		assertNull(group("Financial"));
		assertEquals("Money", account("Natwest Current").getGroup());
		assertEquals("Money", onEdt(() -> parentRow("MBNA MasterCard")));
	}

	@Test
	public void newAccountInGroupGoesIntoTheSelectedGroup() throws Exception {
		// Add Account from a group's popup opens the editor with that group chosen.
		popup("Membership", "ADDACCOUNT");
		FrmAddAccount editor = dialog(FrmAddAccount.class);
		assertEquals("Membership", onEdt(() -> combos(editor).get(0).getSelectedItem()));
		onEdt(() -> nameBox(editor).setText("Library"));
		click(editor, text("ADD"));
		settle();

		assertEquals("Membership", account("Library").getGroup());
		// Adding an account leaves the group itself in place.
		assertNotNull(group("Membership"));
		assertEquals("Membership", onEdt(() -> parentRow("Library")));
	}

	@Test
	public void aGroupBeingEditedAndItsSubgroupsAreNotOfferedAsItsParent() throws Exception {
		// Gives the group a subgroup, Cards, so the parent list can be checked for it.
		popup("Financial", "ADDSUBGROUP");
		FrmAddGroup sub = dialog(FrmAddGroup.class);
		onEdt(() -> all(sub, JTextField.class).get(0).setText("Cards"));
		click(sub, text("ADD"));
		settle();

		popup("Financial", "RENAME");
		FrmAddGroup edit = dialog(FrmAddGroup.class);
		List<Object> parents = onEdt(() -> {
			List<Object> items = new ArrayList<Object>();
			for (int i = 0; i < combos(edit).get(0).getItemCount(); i++) items.add(combos(edit).get(0).getItemAt(i));
			return items;
		});
		// The parent choices for the edited group are exactly these three, in this order; neither
		// the group nor its subgroup is offered.
		assertEquals(Arrays.asList("LockCrypt", "Other", "Membership"), parents);
		escape(edit);
	}

	@Test
	public void selectingTheRootDisablesEditAndDelete() throws Exception {
		// With a group selected both toolbar buttons are enabled.
		select("Financial");
		assertTrue(onEdt(() -> toolbar("EDIT").isEnabled() && toolbar("DELETE").isEnabled()));
		select("LockCrypt");
		// With the root selected, Edit and Delete are off in the toolbar and in the menu alike.
		assertFalse(onEdt(() -> toolbar("EDIT").isEnabled() || toolbar("DELETE").isEnabled()
				|| menuItem(frame, text("EDIT")).isEnabled() || menuItem(frame, text("DELETE")).isEnabled()));
	}

	@Test
	public void dragAndDropMovesAccountsAndGroupsWithoutRenaming() throws Exception {
		// An account dropped on a group, an account dropped on an account, and a group dropped on
		// a group.
		drop("Garage Lock", "Financial");
		drop("Harold Zoid", "Gym Membership Card");
		drop("Membership", "Other");

		assertEquals("Financial", account("Garage Lock").getGroup());
		// An account dropped on another account goes into that account's group.
		assertEquals("Membership", account("Harold Zoid").getGroup());
		assertEquals("Other", group("Membership").getGroup());
		assertEquals("Financial", onEdt(() -> parentRow("Garage Lock")));
		assertEquals("Membership", onEdt(() -> parentRow("Harold Zoid")));
		// The tree shows each moved item under its new parent, keeping its name.
		assertEquals("Other", onEdt(() -> parentRow("Membership")));
	}

	// ---- helpers

	/**
	 * Lets the code that opened a modal dialog run on after the dialog closed (it goes on when the
	 * event that closed the dialog is done).
	 */
	private static void settle() throws Exception {
		// Each onEdt waits its turn in the event queue, so the second empty task runs after work
		// the first one found queued.
		onEdt(() -> {});
		onEdt(() -> {});
	}

	private String text(String key) {
		// Labels come from the window's own bundle, so they match what the controls show.
		return frame.bundle.getString(key);
	}

	private AbstractButton toolbar(String key) {
		// Buttons are looked up in the window's first toolbar by their label.
		return button(all(frame, JToolBar.class).get(0), text(key));
	}

	private Account account(String name) {
		return TestSupport.account(frame, name);
	}

	private AccountGroup group(String name) {
		return live(frame.groups, name);
	}

	/**
	 * Searches only the rows the tree shows and throws an AssertionError naming the missing row,
	 * so the test fails with that name.
	 */
	private int row(String name) {
		for (int i = 0; i < frame.accountTree.getRowCount(); i++)
			if (frame.accountTree.getPathForRow(i).getLastPathComponent().toString().equals(name)) return i;
		throw new AssertionError("no tree row " + name);
	}

	private String parentRow(String name) {
		// The parent is the label of the second-to-last component of the row's path.
		TreePath path = frame.accountTree.getPathForRow(row(name));
		return path.getParentPath().getLastPathComponent().toString();
	}

	private void select(String name) throws Exception {
		onEdt(() -> frame.accountTree.setSelectionRow(row(name)));
	}

	/** Right-click menu of a tree row, as TreeClickListener builds it; the item runs later. */
	private void popup(String rowName, String key) throws Exception {
		select(rowName);
		// Builds the same popup the right-click listener builds for the selected row.
		JPopupMenu menu = onEdt(() -> frame.createTreePopupMenu());
		for (JMenuItem item : all(menu, JMenuItem.class))
			if (item.getText().equals(text(key))) {
				// Clicked through later, since the item may open a modal dialog.
				later(item::doClick);
				return;
			}
		// Reached only when no item has the key's text.
		fail("no popup item " + key);
	}

	/** A drop as AccountTree receives it: the dragged node is the selection. */
	private void drop(String source, String target) throws Exception {
		onEdt(() -> {
			AccountTree tree = frame.accountTree;
			// The tree takes the current selection as the dragged node.
			tree.setSelectionRow(row(source));
			Rectangle r = tree.getRowBounds(row(target));
			// The drop point is the centre of the target row's bounds, with move as both the drop
			// action and the source actions.
			tree.drop(new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(),
					new Point(r.x + r.width / 2, r.y + r.height / 2), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
		});
	}

	private static List<JComboBox> combos(JDialog d) {
		return all(d, JComboBox.class);
	}

	private static JTextField nameBox(JDialog d) {
		// The name box is the first text field that all returns for the dialog.
		return all(d, JTextField.class).get(0);
	}

	/** The menu of a field row of the account editor (its first entry is the field's name). */
	private static JComboBox fieldMenu(JDialog d, String name) {
		for (JComboBox c : combos(d))
			if (c.getItemCount() == 6 && name.equals(c.getItemAt(0))) return c;
		throw new AssertionError("no field " + name);
	}

	/** The value box of a field row, or null if the editor has no such field. */
	private static JTextField field(JDialog d, String name) {
		// The value box is the first JTextField that all lists after the field's menu.
		List<Component> all = all(d, Component.class);
		for (int i = 0; i < all.size(); i++)
			if (all.get(i) instanceof JComboBox && ((JComboBox) all.get(i)).getItemCount() == 6
					&& name.equals(((JComboBox) all.get(i)).getItemAt(0)))
				for (int j = i + 1; j < all.size(); j++)
					if (all.get(j) instanceof JTextField) return (JTextField) all.get(j);
		// Null lets callers poll for a row that has not been added yet.
		return null;
	}
}
