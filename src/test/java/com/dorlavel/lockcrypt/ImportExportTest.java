/*
 * Runs File > Import and File > Export end to end in each format against real files. Class setup
 * writes a source database (the sample accounts plus one custom-type account whose values hold
 * "&", "<" and ">" and whose notes span two lines) and an empty target with a different password,
 * both in one temporary folder. Tests open windows through open, which records them so tearDown
 * closes every one. transfer fills the transfer dialog, presses OK, answers a password prompt with
 * a TestSupport.reply thread and waits for the dialog to close. Round trips compare the windows
 * with assertSameData; file formats are checked by reading what was written.
 */
package com.dorlavel.lockcrypt;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dorlavel.lockcrypt.ui.CheckList;

/**
 * File > Export and File > Import as MainFrame opens them: the transfer dialog is filled in and its
 * buttons pressed, prompts are answered. The source database holds the sample accounts in three
 * groups plus an account of a custom type; the target database is new and empty.
 */
public class ImportExportTest {
	/**
	 * Differs from the source's password, so a database import must ask for the source file's own.
	 */
	private static final String TARGET_PASSWORD = "other";
	private static File source;
	private static File emptyTarget;
	/**
	 * Holds both databases and every exported file; removeFiles deletes it after the class.
	 */
	private static File folder;

	/**
	 * Each window opened through open, so tearDown closes them all, failed tests included.
	 */
	private final List<MainFrame> frames = new ArrayList<MainFrame>();

	@BeforeClass
	public static void createDatabases() throws Exception {
		folder = Files.createTempDirectory("transfer").toFile();
		source = new File(folder, "source.lce");
		TestSupport.freshPrefs();
		MainFrame first = TestSupport.firstStart(source, TestSupport.PASSWORD, true);
		TestSupport.onEdt(() -> {
			// A custom type whose name holds "&", so escaping shows in the XML, HTML and CSV
			// output.
			AccountType wifi = new AccountType("Wifi & Router", new String[] {"SSID", "~}*Key"}, true, false, true);
			first.accountTypes.add(wifi);
			LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
			values.put("SSID", "MyNet");
			values.put("~}*Key", "p&ss<word>");
			// The account's own copy of the type, holding the values and the two-line notes.
			AccountType vault = new AccountType("Wifi & Router", values, true, "line one\nline two");
			// Shares the registered type's id, so the account refers to that type.
			vault.setId(wifi.getId());
			// Fixed created and modified times in milliseconds, for the CSV and text checks.
			first.accounts.add(new Account("Home Wifi", "Wifi & Router", "default", vault, true, "Other", 1230000000000L, 1240000000000L));
			first.saveDatabase(null, false, true);
		});
		TestSupport.close(first);

		emptyTarget = new File(folder, "empty.lce");
		TestSupport.freshPrefs();
		MainFrame second = TestSupport.firstStart(emptyTarget, TARGET_PASSWORD, false);
		// Saved so an empty target file exists for copyOfEmpty to copy.
		TestSupport.onEdt(() -> second.saveDatabase(null, false, true));
		TestSupport.close(second);
	}

	@After
	public void tearDown() throws Exception {
		for (MainFrame frame : frames) TestSupport.close(frame);
	}

	@AfterClass
	public static void removeFiles() throws Exception {
		try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(folder.toPath())) {
			// Reverse order puts each file before its folder, so every folder is empty when it is
			// deleted.
			paths.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	public void xmlRoundTripKeepsAccountsGroupsAndTypesAndSavesThem() throws Exception {
		MainFrame from = open(source, TestSupport.PASSWORD);
		File xml = new File(folder, "round.xml");
		// Exported with account types ticked, so the custom type travels too.
		transfer(from, ExportFormat.XML, TransferDirection.Export, xml, true, null);
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("<title>Home Wifi</title>"));

		File target = copyOfEmpty();
		MainFrame to = open(target, TARGET_PASSWORD);
		// Imported into a fresh copy of the empty target.
		transfer(to, ExportFormat.XML, TransferDirection.Import, xml, true, null);
		assertSameData(from, to);

		// imported items are written with the next save
		TestSupport.onEdt(() -> to.saveDatabase(null, false, true));
		// Reopening the target after the save shows the import reached the file.
		assertSameData(from, open(target, TARGET_PASSWORD));
	}

	@Test
	public void encryptedXmlRoundTripUsesTheFilesOwnPassword() throws Exception {
		MainFrame from = open(source, TestSupport.PASSWORD);
		File lxe = new File(folder, "round.lxe");
		// Encrypted with a password of its own, filepw.
		transfer(from, ExportFormat.EncryptedXML, TransferDirection.Export, lxe, true, "filepw");
		// Read as ISO-8859-1 so every byte maps to one character; the entry element name must not
		// appear in plain form.
		assertFalse(new String(Files.readAllBytes(lxe.toPath()), StandardCharsets.ISO_8859_1).contains("pwentry"));

		MainFrame to = open(copyOfEmpty(), TARGET_PASSWORD);
		// The prompt is answered with the file's password, not the target's.
		transfer(to, ExportFormat.EncryptedXML, TransferDirection.Import, lxe, true, "filepw");
		assertSameData(from, to);
	}

	@Test
	public void lockCryptDatabaseRoundTripAsksForThatFilesPassword() throws Exception {
		// The database is exported under the source's master password and imported into a window
		// with another.
		roundTripDatabase(ExportFormat.LockCrypt);
	}

	@Test
	public void compatibilityDatabaseRoundTrip() throws Exception {
		roundTripDatabase(ExportFormat.LockCryptCompatibility);
	}

	@Test
	public void csvHoldsOneLinePerAccount() throws Exception {
		MainFrame from = open(source, TestSupport.PASSWORD);
		// Looked up before exporting to get the type id the CSV line holds.
		Account wifi = TestSupport.account(from, "Home Wifi");
		// Quotes in both the name and a field value, for the CSV quoting check.
		TestSupport.onEdt(() -> from.accounts.add(TestSupport.website("Quote \"A\"", "User", "say \"hi\"")));
		File csv = new File(folder, "accounts.csv");
		// Exported without account types; with them CSV is refused, as the next test shows.
		transfer(from, ExportFormat.CSV, TransferDirection.Export, csv, false, null);
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		// Columns are name, type, type id, group, icon, created, modified and notes (its newline
		// kept inside the quotes), then the fields as "name: value" entries.
		assertTrue(text, text.contains("\"Home Wifi\",\"Wifi & Router\",\"" + wifi.getTypeId() + "\",\"Other\",\"default\",\"1230000000000\",\"1240000000000\",\"line one\nline two\",\"SSID: MyNet,"));
		assertTrue(text.contains("p&ss<word>\"\n"));
		// a quote inside a value is doubled, so the value stays one column
		assertTrue(text, text.contains("\n\"Quote \"\"A\"\"\",\"Website\","));
		assertTrue(text, text.contains("\"User: say \"\"hi\"\"\"\n"));
		// Each line after the first begins with a newline and a quote; the notes' inner newline is
		// followed by "l", not a quote, so the split count equals the live account count.
		assertEquals(live(from.accounts).size(), text.split("\n\"").length);
	}

	@Test
	public void csvOfAccountsAndTypesTogetherIsRefusedAndTheDialogStaysOpen() throws Exception {
		MainFrame frame = open(source, TestSupport.PASSWORD);
		File csv = new File(folder, "both.csv");
		// CSV with account types ticked, a combination the dialog refuses.
		FrmImportExport dialog = fill(frame, ExportFormat.CSV, TransferDirection.Export, csv, true);
		AtomicReference<String> refusal = new AtomicReference<String>();
		// Presses OK on the refusal message and records its text.
		Thread answer = TestSupport.reply("OK", null, refusal);
		TestSupport.click(dialog, frame.bundle.getString("OK"));
		answer.join(20000);
		assertEquals(frame.bundle.getString("ERR_CSVONEOPTION"), refusal.get());
		assertTrue(TestSupport.onEdt(dialog::isShowing));
		// Nothing was written after the refusal.
		assertFalse(csv.exists());
		TestSupport.click(dialog, frame.bundle.getString("CANCEL"));
	}

	@Test
	public void htmlPutsTheAccountInItsGroupsTableEscaped() throws Exception {
		MainFrame from = open(source, TestSupport.PASSWORD);
		File html = new File(folder, "accounts.html");
		transfer(from, ExportFormat.HTML, TransferDirection.Export, html, false, null);
		String text = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		int group = text.indexOf("<h2>Other</h2>");
		int account = text.indexOf("<h3>Home Wifi</h3>");
		// The account heading comes after its group's heading and before the end of that group's
		// table.
		assertTrue(group >= 0 && account > group && account < text.indexOf("</table>", group));
		// "&" is escaped in table cells.
		assertTrue(text.contains("<td>Wifi &amp; Router</td>"));
		// The field label is shown without its key prefix and the value has "&", "<" and ">"
		// escaped.
		assertTrue(text.contains("<h4>Key</h4></td>\n\t\t\t<td>p&amp;ss&lt;word&gt;</td>"));
		// The notes' newline is written as it is inside the cell.
		assertTrue(text.contains("<td>line one\nline two</td>"));
	}

	@Test
	public void textWritesAnAccountBlock() throws Exception {
		MainFrame from = open(source, TestSupport.PASSWORD);
		File txt = new File(folder, "accounts.txt");
		transfer(from, ExportFormat.TXT, TransferDirection.Export, txt, false, null);
		String text = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
		// Formatted with this pattern in the JVM's default zone and locale, so the expected text
		// matches only if the export uses the same.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
		assertTrue(text, text.contains("[Home Wifi]\nGroup: Other\nType: Wifi & Router\nIcon: default\n"
				+ "Created: " + format.format(1230000000000L) + "\nModified: " + format.format(1240000000000L) + "\n"
				+ "Notes: line one\nline two\nSSID: MyNet\nKey: p&ss<word>\n\n"));
	}

	@Test
	public void onlyTheChosenAccountsAreExported() throws Exception {
		MainFrame from = open(source, TestSupport.PASSWORD);
		File xml = new File(folder, "chosen.xml");
		FrmImportExport dialog = openDialog(from, ExportFormat.XML, TransferDirection.Export);
		TestSupport.onEdt(() -> TestSupport.all(dialog, JTextField.class).get(0).setText(xml.getPath()));
		// The button's label is the bundle text followed by a space and "»".
		AbstractButton choose = TestSupport.button(dialog, from.bundle.getString("CHOOSEACCOUNTS") + " \u00BB");
		SwingUtilities.invokeLater(choose::doClick);
		FrmChooseAccounts chooser = TestSupport.dialog(FrmChooseAccounts.class);
		// Clears every box, then ticks only the two accounts to be exported.
		TestSupport.click(chooser, from.bundle.getString("SELECTNONE"));
		tick(chooser, "Home Wifi");
		tick(chooser, "Garage Lock");
		TestSupport.click(chooser, from.bundle.getString("OK"));
		pressOk(dialog, null, null);

		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		Matcher titles = Pattern.compile("<title>(.*)</title>").matcher(text);
		List<String> exported = new ArrayList<String>();
		while (titles.find()) exported.add(titles.group(1));
		// The titles come out in this order whatever the order they were ticked in.
		assertEquals(Arrays.asList("Garage Lock", "Home Wifi"), exported);
	}

	@Test
	public void wrongPasswordOnEncryptedImportIsReportedAndImportsNothing() throws Exception {
		MainFrame from = open(source, TestSupport.PASSWORD);
		File lxe = new File(folder, "wrong.lxe");
		transfer(from, ExportFormat.EncryptedXML, TransferDirection.Export, lxe, true, "filepw");

		MainFrame to = open(copyOfEmpty(), TARGET_PASSWORD);
		// Counted first to show the failed import adds no type.
		int types = to.accountTypes.size();
		FrmImportExport dialog = fill(to, ExportFormat.EncryptedXML, TransferDirection.Import, lxe, true);
		AtomicReference<String> error = new AtomicReference<String>();
		// The first reply answers the password prompt wrongly; the second records the error report
		// that follows.
		Thread prompt = TestSupport.reply("OK", "not-the-password", null);
		Thread report = TestSupport.reply("OK", null, error);
		pressOk(dialog, prompt, report);
		// The report starts with the bundle's ERROR text followed by "#21".
		assertTrue(error.get(), error.get().startsWith(to.bundle.getString("ERROR") + "#21"));
		assertTrue(to.accounts.isEmpty());
		assertTrue(to.groups.isEmpty());
		assertEquals(types, to.accountTypes.size());
	}

	@Test
	public void duplicateNameAsksBeforeReplacing() throws Exception {
		MainFrame from = open(source, TestSupport.PASSWORD);
		File xml = new File(folder, "duplicate.xml");
		transfer(from, ExportFormat.XML, TransferDirection.Export, xml, false, null);
		// The exported file is changed so the import differs from the stored account.
		String changed = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).replace(">MyNet<", ">OtherNet<");
		Files.write(xml.toPath(), changed.getBytes(StandardCharsets.UTF_8));

		int count = from.accounts.size();
		// No to all keeps the stored value, Yes to all replaces it, and the count shows the
		// account was replaced, not added.
		importAnswering(from, xml, from.bundle.getString("NOTOALL"));
		assertEquals("MyNet", TestSupport.account(from, "Home Wifi").getFieldValue("SSID"));
		importAnswering(from, xml, from.bundle.getString("YESTOALL"));
		assertEquals("OtherNet", TestSupport.account(from, "Home Wifi").getFieldValue("SSID"));
		assertEquals(count, from.accounts.size());
	}

	@Test
	public void browseRemembersTheFolderForTheNextTransfer() throws Exception {
		MainFrame frame = open(source, TestSupport.PASSWORD);
		// Canonical, so it compares equal to the stored folder even when the temporary path passes
		// through links.
		File chosenFolder = Files.createTempDirectory(folder.toPath(), "chosen").toFile().getCanonicalFile();
		FrmImportExport dialog = openDialog(frame, ExportFormat.CSV, TransferDirection.Export);
		// Clicked later because the file chooser is modal.
		SwingUtilities.invokeLater(TestSupport.button(dialog, frame.bundle.getString("BROWSE"))::doClick);
		JFileChooser chooser = chooser();
		TestSupport.onEdt(() -> {
			chooser.setSelectedFile(new File(chosenFolder, "picked.csv"));
			chooser.approveSelection();
		});
		// The dialog's path box shows the chosen file only after the chooser closes, so this polls
		// for it.
		TestSupport.waitFor("the chosen path", () -> TestSupport.onEdt(() ->
				TestSupport.all(dialog, JTextField.class).get(0).getText().equals(new File(chosenFolder, "picked.csv").getPath())));
		pressOk(dialog, null, null);
		assertTrue(new File(chosenFolder, "picked.csv").exists());
		// the dialog reported success, so MainFrame took the folder under the same key
		assertEquals(chosenFolder.getPath(), TestSupport.onEdt(() -> frame.lastExportLocation));

		FrmImportExport next = openDialog(frame, ExportFormat.TXT, TransferDirection.Export);
		// The next export dialog starts in the remembered folder with the default file name for
		// the text format.
		assertEquals(chosenFolder.getPath() + File.separator + "LockCrypt.txt",
				TestSupport.onEdt(() -> TestSupport.all(next, JTextField.class).get(0).getText()));
		TestSupport.click(next, frame.bundle.getString("CANCEL"));
	}

	@Test
	public void exportWithTheAllFilesFilterWritesText() throws Exception {
		MainFrame frame = open(source, TestSupport.PASSWORD);
		File file = new File(folder, "all-files.csv");
		FrmImportExport dialog = openDialog(frame, ExportFormat.CSV, TransferDirection.Export);
		SwingUtilities.invokeLater(TestSupport.button(dialog, frame.bundle.getString("BROWSE"))::doClick);
		JFileChooser chooser = chooser();
		TestSupport.onEdt(() -> {
			// With the accept-all filter chosen, the file written has the text layout checked
			// below, even though the dialog was opened for CSV.
			chooser.setFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		TestSupport.waitFor("the chosen path", () -> TestSupport.onEdt(() ->
				TestSupport.all(dialog, JTextField.class).get(0).getText().equals(file.getPath())));
		pressOk(dialog, null, null);
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("[Home Wifi]\nGroup: Other\n"));
	}

	// ---------------------------------------------------------------------------------------------

	private void roundTripDatabase(ExportFormat format) throws Exception {
		MainFrame from = open(source, TestSupport.PASSWORD);
		// Named after the format, so the two database tests write different files.
		File lce = new File(folder, format + ".lce");
		transfer(from, format, TransferDirection.Export, lce, false, null);

		MainFrame to = open(copyOfEmpty(), TARGET_PASSWORD);
		// the file keeps the source's master password, which the import asks for
		transfer(to, format, TransferDirection.Import, lce, false, TestSupport.PASSWORD);
		// Lets pending event-thread work after the import finish before comparing.
		TestSupport.waitForIdle(to);
		assertSameData(from, to);
	}

	private MainFrame open(File db, String password) throws Exception {
		MainFrame frame = TestSupport.start(db, password);
		frames.add(frame);
		return frame;
	}

	private static File copyOfEmpty() throws Exception {
		// A new uniquely named copy per call, so no two imports share a target.
		File copy = File.createTempFile("target", ".lce", folder);
		Files.copy(emptyTarget.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return copy;
	}

	/** File > Import or Export in the given format: the dialog as MainFrame opens it. */
	private static FrmImportExport openDialog(MainFrame frame, ExportFormat format, TransferDirection direction) throws Exception {
		// Run later because the export and import actions show the modal dialog.
		SwingUtilities.invokeLater(() -> {
			if (direction == TransferDirection.Export) frame.exportAccounts(format);
			else frame.importAccounts(format);
		});
		return TestSupport.dialog(FrmImportExport.class);
	}

	/** Opens the dialog, types the file name and ticks "Account types" if asked. */
	private static FrmImportExport fill(MainFrame frame, ExportFormat format, TransferDirection direction, File file, boolean types) throws Exception {
		FrmImportExport dialog = openDialog(frame, format, direction);
		TestSupport.onEdt(() -> {
			TestSupport.all(dialog, JTextField.class).get(0).setText(file.getPath());
			for (JCheckBox box : TestSupport.all(dialog, JCheckBox.class))
				if (box.getText().equals(frame.bundle.getString("ACCOUNTTYPES")) && box.isSelected() != types) box.doClick();
		});
		return dialog;
	}

	/** A whole transfer, which reports success; a password, if given, answers the file's prompt. */
	private static void transfer(MainFrame frame, ExportFormat format, TransferDirection direction, File file, boolean types, String password) throws Exception {
		FrmImportExport dialog = fill(frame, format, direction, file, types);
		// The reply thread is started before OK so it is waiting when the prompt appears.
		pressOk(dialog, password == null ? null : TestSupport.reply("OK", password, null), null);
		// OK_OPTION is what the dialog reports after a successful transfer.
		assertEquals(JOptionPane.OK_OPTION, dialog.getResult());
	}

	/** Presses the dialog's OK, waits for the prompts given and for the dialog to close. */
	private static void pressOk(FrmImportExport dialog, Thread prompt, Thread report) throws Exception {
		TestSupport.click(dialog, dialog.getBundle().getString("OK"));
		for (Thread t : new Thread[] {prompt, report}) {
			if (t == null) continue;
			// Each given prompt thread gets 20 seconds; one still alive means its prompt never
			// appeared.
			t.join(20000);
			assertFalse("prompt answered", t.isAlive());
		}
		TestSupport.waitFor("the transfer dialog to close", () -> !dialog.isShowing());
	}

	/** Imports the XML file into frame, answering every overwrite question with the given button. */
	private static void importAnswering(MainFrame frame, File xml, String button) throws Exception {
		FrmImportExport dialog = fill(frame, ExportFormat.XML, TransferDirection.Import, xml, false);
		AtomicReference<String> question = new AtomicReference<String>();
		Thread ask = TestSupport.reply(button, null, question);
		pressOk(dialog, ask, null);
		// The question must name an account found both in the window and in the file.
		assertTrue(question.get(), question.get().contains("First Direct Maestro"));
	}

	private static JFileChooser chooser() throws Exception {
		AtomicReference<JFileChooser> found = new AtomicReference<JFileChooser>();
		// Polls every showing dialog for a JFileChooser and takes the first one found.
		TestSupport.waitFor("the file chooser", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (JFileChooser c : TestSupport.all((Container) w, JFileChooser.class)) { found.set(c); return true; }
			return false;
		});
		return found.get();
	}

	/** Presses the mouse on the chooser's row showing that account, as a user ticks it. */
	private static void tick(FrmChooseAccounts chooser, String name) throws Exception {
		TestSupport.onEdt(() -> {
			CheckList list = TestSupport.all(chooser, CheckList.class).get(0);
			for (int i = 0; i < list.getModel().getSize(); i++) {
				Rectangle r = list.getCellBounds(i, i);
				// A synthetic press 4 pixels in from the cell's left at mid-height; the row is
				// recognised by the tooltip shown at that point.
				MouseEvent press = new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 4, r.y + r.height / 2, 1, false);
				if (name.equals(list.getToolTipText(press))) {
					// The same press is dispatched, which ticks the row as a user's click would.
					list.dispatchEvent(press);
					return;
				}
			}
			fail("no row " + name);
		});
	}

	private static List<LockItem> live(List<?> items) {
		List<LockItem> result = new ArrayList<LockItem>();
		// Items marked deleted stay in the lists, so only the others are compared.
		for (Object o : items) if (!((LockItem) o).isDeleted()) result.add((LockItem) o);
		return result;
	}

	private static Map<Object, Object> filled(Map<?, ?> fields) {
		Map<Object, Object> result = new LinkedHashMap<Object, Object>();
		// Fields with empty values are dropped, so a field stored empty on one side and missing on
		// the other still compare equal.
		for (Map.Entry<?, ?> e : fields.entrySet()) if (!"".equals(e.getValue())) result.put(e.getKey(), e.getValue());
		return result;
	}

	/** The target holds the source's accounts (fields, group, type, dates to the second), groups and types. */
	private static void assertSameData(MainFrame from, MainFrame to) throws Exception {
		TestSupport.onEdt(() -> {
			assertEquals(live(from.accounts).size(), live(to.accounts).size());
			for (LockItem item : live(from.accounts)) {
				Account a = (Account) item;
				Account b = TestSupport.account(to, a.getName());
				assertNotNull(a.getName(), b);
				String n = a.getName();
				assertEquals(n, a.getType(), b.getType());
				assertEquals(n, a.getTypeId(), b.getTypeId());
				assertEquals(n, a.getIcon(), b.getIcon());
				assertEquals(n, a.getGroup(), b.getGroup());
				assertEquals(n, a.getNotes(), b.getNotes());
				assertEquals(n, a.isShowNotes(), b.isShowNotes());
				assertEquals(n, filled(a.getFields()), filled(b.getFields()));
				// Compared in whole seconds: 1230000000000 ms divided by 1000 is 1230000000 on
				// both sides, so a format that drops milliseconds still passes.
				assertEquals(n, a.getCreated() / 1000, b.getCreated() / 1000);
				assertEquals(n, a.getModified() / 1000, b.getModified() / 1000);
				assertTrue(n + " in the tree", LayoutHelper.indexOfTreeRow(n, to.accountTree) >= 0);
			}
			Set<String> fromGroups = new HashSet<String>(), toGroups = new HashSet<String>();
			for (LockItem g : live(from.groups)) fromGroups.add(g.getName());
			for (LockItem g : live(to.groups)) toGroups.add(g.getName());
			assertEquals(fromGroups, toGroups);
			// Each source type needs a target type with the same name, fields and notes flag; the
			// target may hold more types than the source.
			for (Object o : from.accountTypes) {
				AccountType t = (AccountType) o;
				boolean same = false;
				for (Object p : to.accountTypes) {
					AccountType u = (AccountType) p;
					same |= u.getName().equals(t.getName()) && Arrays.equals(u.getFields(), t.getFields()) && u.getShowNotes() == t.getShowNotes();
				}
				assertTrue(t.getName(), same);
			}
		});
	}
}
