/*
 * Exercises printing, the About dialog, the help and synchronize menu items and the hidden debug
 * menu of a running MainFrame; each test unlocks a fresh window on one database built once with
 * sample accounts. Modal dialogs are opened with invokeLater so the test thread stays free to find
 * and press their buttons, while reads and direct actions go through invokeAndWait. The print test
 * installs an in-memory PostScript printer and parses the text drawn into it, and the debug tests
 * capture standard output or read the JSON shown by the URL test.
 */
package com.dorlavel.lockcrypt;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Printing, the About box, help and synchronize on this desktop, and the debug menu. */
public class PrintAndDebugTest {
	/**
	 * Shared by every test of the class; made once by database() with sample accounts.
	 */
	private static File db;
	private MainFrame frame;

	@BeforeClass
	public static void database() throws Exception {
		// tempDatabase returns a path whose file has been deleted, so the first start in
		// createDatabase writes it anew.
		db = TestSupport.tempDatabase();
		TestSupport.createDatabase(db, true);
	}

	@After
	public void tearDown() throws Exception {
		// Runs after each test, failed ones included; a frame left null by an early failure is
		// skipped by close.
		TestSupport.close(frame);
	}

	@Test
	public void afterSortingPrintShowsEveryAccountAsABlock() throws Exception {
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		StreamPrinter printer = new StreamPrinter();
		// Registered lookups are searched along with the platform's, so the print dialog lists
		// this in-memory service by name.
		PrintServiceLookup.registerServiceProvider(printer);
		TestSupport.onEdt(() -> {
			Account bank = account("Natwest Current");
			// The constructor copies the fields, so the extra "~}!AutoType" entry goes only into
			// the new vault.
			LinkedHashMap fields = new LinkedHashMap(bank.getFields());
			fields.put("~}!AutoType", "{TAB}hidden config");
			// The last argument's text comes back in the printout under "Notes:", split at "_N_"
			// into the two indented lines asserted below.
			bank.setVault(new AccountType(bank.getType(), fields, true, "Branch manager_N_Mr Smith"));
			// The printed block is still expected to contain "PIN: 1234" after this call.
			bank.hideField("PIN");
		});
		// View > Sort by reloads the tree and leaves nothing selected
		JMenuItem sort = item(frame.bundle.getString("DATECREATED"));
		TestSupport.onEdt(() -> sort.doClick());
		assertNull(TestSupport.onEdt(() -> frame.accountTree.getSelectedNode()));

		// File > Print; in the print dialog the printer is chosen and Print pressed.
		SwingUtilities.invokeLater(item(frame.bundle.getString("PRINT"))::doClick);
		JDialog dialog = TestSupport.dialog(JDialog.class);
		String name = printer.service.getName();
		// Selects the printer in whichever combo box of the dialog lists its name; if none does,
		// the assertion fails and reports the name.
		assertTrue(name, TestSupport.onEdt(() -> {
			for (JComboBox names : TestSupport.all(dialog, JComboBox.class))
				if (((DefaultComboBoxModel) names.getModel()).getIndexOf(name) >= 0) {
					names.setSelectedItem(name);
					return true;
				}
			return false;
		}));
		TestSupport.click(dialog, "Print");
		// "%%EOF" ends the PostScript output, so the stream is complete before it is parsed;
		// ISO-8859-1 maps each byte to one char unchanged.
		TestSupport.waitFor("the printout", () -> printer.out.toString("ISO-8859-1").contains("%%EOF"));
		String ps = printer.out.toString("ISO-8859-1");

		List<String> text = new ArrayList<String>();
		// Each drawn string appears as a hex string followed by three numbers and S; the group
		// captures the hex digits.
		Matcher m = Pattern.compile("<([0-9a-fA-F]*)> [-0-9.]+ [-0-9.]+ [-0-9.]+ S").matcher(ps);
		while (m.find()) {
			String hex = m.group(1);
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			if (bytes.length > 0) text.add(new String(bytes, StandardCharsets.ISO_8859_1));
		}
		// Every account in the list must appear as a drawn line of its own.
		for (Object o : frame.accounts)
			assertTrue(((Account) o).getName(), text.contains(((Account) o).getName()));
		// indexOfSubList needs these lines consecutively and in this order, so each account prints
		// as one block of type, group and fields with nothing between; "IBAN: " shows that an
		// empty field still gets its line.
		assertTrue(text.toString(), Collections.indexOfSubList(text, Arrays.asList(
				"Garage Lock", "Type: Combination lock", "Group: Other", "Location: Parking lot B", "Code: 55678")) >= 0);
		assertTrue(text.toString(), Collections.indexOfSubList(text, Arrays.asList(
				"Natwest Current", "Type: Bank account", "Group: Financial", "Bank: Natwest", "Branch: London",
				"Sort Code: 37-09-28", "Account Number: 98998998", "PIN: 1234", "If Lost: 08451 404 404",
				"Phone: 08451 404 404", "IBAN: ", "Notes:", "    Branch manager", "    Mr Smith")) >= 0);
		// Splitting at "%%Page: " leaves the prologue in element 0, so pages.length - 1 is the
		// page count and more than two elements means at least two pages, each of which must draw
		// some text.
		String[] pages = ps.split("%%Page: ");
		assertTrue("several pages: " + (pages.length - 1), pages.length > 2);
		for (int i = 1; i < pages.length; i++)
			assertTrue("text on page " + i, Pattern.compile("<[0-9a-fA-F]+> [-0-9.]+ [-0-9.]+ [-0-9.]+ S").matcher(pages[i]).find());
	}

	@Test
	public void urlTestShowsTheAccountsMatchingTheUrl() throws Exception {
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		TestSupport.onEdt(() -> {
			// Added to the list without saving, one account per host, so the URL test has two to
			// tell apart.
			frame.accounts.add(TestSupport.website("Example Mail", "~}uURL", "http://mail.example.com/", "Username", "alice", "~}*Password", "pa55", "Username Field", "user", "Password Field", "pass"));
			frame.accounts.add(TestSupport.website("Shop", "~}uURL", "http://shop.example.org/", "Username", "bob", "~}*Password", "pa55", "Username Field", "user", "Password Field", "pass"));
			frame.refreshTree();
		});
		toggleDebugMenu();

		// The message shown is JSON whose "matches" array lists the accounts for the URL; here a
		// path below an account's URL on the same host matches only that account.
		JSONArray matches = new JSONObject(testUrl("http://mail.example.com/inbox")).getJSONArray("matches");
		assertEquals(1, matches.length());
		assertEquals("Example Mail", matches.getJSONObject(0).getString("name"));
		assertEquals("alice", matches.getJSONObject(0).getString("username"));
		assertEquals("pa55", matches.getJSONObject(0).getString("password"));

		// A host that no account uses gives an empty array.
		assertEquals(0, new JSONObject(testUrl("http://elsewhere.example.net/")).getJSONArray("matches").length());
	}

	@Test
	public void debugMenuDumpsAndReloadsTheDatabase() throws Exception {
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		// The count as saved, compared again after Load database drops the unsaved account.
		int saved = frame.accounts.size();
		assertFalse(frame.debugMenu.isVisible());
		toggleDebugMenu();
		assertTrue(frame.debugMenu.isVisible());

		PrintStream stdout = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		// Print DB and Print Settings write to System.out, so it is swapped for a buffer and
		// restored in finally even if a click throws.
		System.setOut(new PrintStream(dump, true, "UTF-8"));
		JMenuItem printDb = item("Print DB"), printSettings = item("Print Settings");
		try {
			TestSupport.onEdt(() -> {
				printDb.doClick();
				printSettings.doClick();
			});
		} finally {
			System.setOut(stdout);
		}
		String printed = dump.toString("UTF-8");
		assertTrue(printed, printed.contains("---Accounts---") && printed.contains("Garage Lock (Other)"));
		// The settings dump names the open database's path after "setFileName: ".
		assertTrue(printed, printed.contains("setFileName: " + db.getPath()));

		// Load database reads the file again: an account added since the last save is gone.
		JMenuItem load = item("Load database");
		TestSupport.onEdt(() -> {
			frame.accounts.add(TestSupport.website("Unsaved", "~}uURL", "http://unsaved.example.com/", "Username", "carol", "~}*Password", "pa55", "Username Field", "user", "Password Field", "pass"));
			load.doClick();
		});
		// The load shows a progress window, so the count is checked only once that window is gone.
		TestSupport.waitForIdle(frame);
		assertEquals(saved, frame.accounts.size());
		assertNull(account("Unsaved"));

		// The same key binding hides the menu again.
		toggleDebugMenu();
		assertFalse(frame.debugMenu.isVisible());
	}

	@Test
	public void aboutShowsTheVersionAndSwapsThePortrait() throws Exception {
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		JMenuItem about = item(frame.bundle.getString("ABOUT"));
		SwingUtilities.invokeLater(about::doClick);
		AboutDialog dialog = TestSupport.dialog(AboutDialog.class);
		// The label must read exactly the localized VERSION text, a space and Constants.LC_VER.
		String version = frame.bundle.getString("VERSION") + " " + Constants.LC_VER;
		JLabel label = TestSupport.onEdt(() -> {
			for (JLabel l : TestSupport.all(dialog, JLabel.class))
				if (version.equals(l.getText())) return l;
			return null;
		});
		assertNotNull(version, label);

		Icon before = label.getIcon();
		// A single click at (5, 5) delivered straight to the label; assertNotSame compares
		// identity, so any new Icon object passes.
		TestSupport.onEdt(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 1, false)));
		assertNotSame(before, label.getIcon());

		TestSupport.click(dialog, frame.bundle.getString("CLOSE"));
		// Not displayable means the Close button disposed the dialog rather than only hiding it.
		assertFalse(dialog.isDisplayable());
	}

	@Test
	public void helpAndSynchronizeTellWhyTheyCannotRunHere() throws Exception {
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		// The help item shows a message instead of help; it must contain both "#213" and the
		// not-found text.
		String help = message(item(frame.bundle.getString("LCHELP")));
		assertTrue(help, help.contains("#213") && help.contains(frame.bundle.getString("ERR_HELPNOTFOUND")));
		// Synchronize shows only the not-Windows message.
		assertEquals(frame.bundle.getString("ERR_SYNCNOTWINDOWS"), message(item(frame.bundle.getString("SYNCHRONIZE"))));
	}

	/** The printer: PostScript into memory, offered to the print dialog. */
	private static final class StreamPrinter extends PrintServiceLookup {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * Index 0 throws if the runtime has no stream factory from PAGEABLE to
		 * application/postscript.
		 */
		final StreamPrintService service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);

		public PrintService getDefaultPrintService() { return service; }
		public PrintService[] getPrintServices() { return new PrintService[] {service}; }
		/**
		 * The flavor and attributes are ignored so that the dialog's filtered lookup still finds
		 * the service.
		 */
		public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) { return getPrintServices(); }
		public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
			return new MultiDocPrintService[0];
		}
	}

	private Account account(String name) {
		return TestSupport.account(frame, name);
	}

	/** Ctrl+Shift+D, through the action the window binds to it. */
	private void toggleDebugMenu() throws Exception {
		TestSupport.onEdt(() -> {
			KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
			// Runs the action bound in the root pane's WHEN_IN_FOCUSED_WINDOW map directly, so no
			// focus or real key press is needed.
			Object name = frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(key);
			frame.getRootPane().getActionMap().get(name).actionPerformed(new ActionEvent(frame, 0, "D"));
		});
	}

	/** The menu item with that text, in any menu of the window. */
	private JMenuItem item(String text) throws Exception {
		return TestSupport.onEdt(() -> TestSupport.menuItem(frame, text));
	}

	/** Debug > Test URL matches: types the URL into the prompt and returns what is shown. */
	private String testUrl(String url) throws Exception {
		JMenuItem item = item("Test URL matches");
		SwingUtilities.invokeLater(item::doClick);
		// Waits for the dialog holding a JOptionPane; its first text field takes the URL.
		JDialog prompt = TestSupport.optionPane();
		TestSupport.onEdt(() -> TestSupport.all(prompt, JTextField.class).get(0).setText(url));
		TestSupport.click(prompt, "OK");
		// The result message is awaited only after the prompt has closed, so optionPane cannot
		// find the prompt again.
		TestSupport.waitFor("the prompt to close", () -> !prompt.isShowing());
		// closeMessage returns the JOptionPane's message object, and valueOf turns it into the
		// JSON text.
		return String.valueOf(TestSupport.closeMessage("OK"));
	}

	/** Chooses the menu item and returns the text of the message it shows, closing it. */
	private String message(JMenuItem item) throws Exception {
		// invokeLater keeps the test thread free while the modal message is up; closeMessage then
		// finds and closes it.
		SwingUtilities.invokeLater(item::doClick);
		return String.valueOf(TestSupport.closeMessage("OK"));
	}
}
