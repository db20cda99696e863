/*
 * Drives AutoType from end to end on an X display. The Python helper runs once as a child process,
 * and an xterm with a fixed title writes every key it gets to a temp file, so typed output can be
 * read back and compared. Each test starts the main frame on one shared database and gives it a
 * new AutoTyper. xdotool finds windows, focuses them and types keys for recording. The tests cover
 * the editor's config dialog, recording, typing with escapes and waits, the debug window list, and
 * the case where the helper is down.
 */
package com.dorlavel.lockcrypt;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dorlavel.lockcrypt.ui.DropDownButton;

/**
 * AutoType against the stand-in helper (stubs/autotype_helper.py on port 1557), typing into an
 * xterm that writes what it gets to a file. The program makes its AutoTyper and offers the
 * editor's AutoType button only on Windows: the tests take that path (the AutoTyper the start
 * makes there; os.name reads Windows while the editor's button is pressed).
 */
public class AutoTypeTest {
	private static final String TARGET = "LockCrypt AutoType target";
	/**
	 * The helper may be stopped by a test; setUp restarts it if it is no longer alive.
	 */
	private static Process helper;
	private static Process xterm;
	/**
	 * Temp file that the xterm's cat writes to; typedText reads it whole each time.
	 */
	private static File typed;
	private static File db;
	/**
	 * Each test's frame, which tearDown closes.
	 */
	private MainFrame frame;

	@BeforeClass
	public static void startHelperAndTarget() throws Exception {
		db = TestSupport.tempDatabase();
		TestSupport.createDatabase(db, true);
		startHelper();
		typed = File.createTempFile("autotype", ".txt");
		typed.deleteOnExit();
		// The lone "sh" after the script fills $0, so the file path becomes $1 and is never parsed
		// as shell text.
		xterm = new ProcessBuilder("xterm", "-T", TARGET, "-geometry", "80x8+600+700", "-e", "sh", "-c",
				"cat > \"$1\"", "sh", typed.getPath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Blocks until the xterm window is visible, so no test types into it before it exists.
		window(TARGET);
	}

	@AfterClass
	public static void stopHelperAndTarget() {
		// stop also ends descendants, which reaches the shell and cat running under xterm.
		stop(xterm);
		stop(helper);
	}

	@Before
	public void setUp() throws Exception {
		// The no-helper test stops the helper, so later tests need it started again here.
		if (!helper.isAlive()) startHelper();
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		frame.autoTyper = new AutoTyper(frame);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.close(frame);
	}

	@Test
	public void editorStoresTheDialogsConfigOnSaveAndKeepsItOnCancel() throws Exception {
		FrmAddAccount editor = openEditor("Harold Zoid");
		FrmAutoType dialog = openAutoTypeDialog(editor);
		JComboBox<?> windows = TestSupport.all(dialog, JComboBox.class).get(0);
		// The window combo box must list the xterm's title among the windows the helper reports.
		assertTrue("the helper's windows are offered", TestSupport.onEdt(() -> {
			for (int i = 0; i < windows.getItemCount(); i++)
				if (TARGET.equals(windows.getItemAt(i))) return true;
			return false;
		}));
		TestSupport.onEdt(() -> windows.setSelectedItem(TARGET));
		JPopupMenu tools = TestSupport.all(dialog, DropDownButton.class).get(0).getMenu();
		TestSupport.onEdt(() -> {
			// The field item inserts $First Name$, and {TAB} is appended by hand; together they
			// give the start of the expected config.
			TestSupport.menuItem(tools.getSubElements(), "First Name").doClick();
			dialog.txtConfig.append("{TAB}");
		});

		// the delay prompt refuses a non-number, then takes a number of milliseconds
		SwingUtilities.invokeLater(() -> TestSupport.menuItem(tools.getSubElements(), frame.bundle.getString("INSERTDELAY")).doClick());
		// The menu item is clicked through invokeLater because the modal prompt would block onEdt
		// until it closed; dialog() waits for the prompt to show.
		FrmPromptDelay delay = TestSupport.dialog(FrmPromptDelay.class);
		TestSupport.onEdt(() -> TestSupport.all(delay, JTextField.class).get(0).setText("abc"));
		SwingUtilities.invokeLater(() -> TestSupport.button(delay, frame.bundle.getString("OK")).doClick());
		// OK on "abc" opens a modal error, which closeMessage dismisses while returning its text.
		assertEquals(frame.bundle.getString("ERR_DELAYNOTNUMBER"), TestSupport.closeMessage("OK"));
		TestSupport.onEdt(() -> TestSupport.all(delay, JTextField.class).get(0).setText("300"));
		TestSupport.click(delay, frame.bundle.getString("OK"));
		// A delay of 300 is written into the config as {Wait:300}.
		assertEquals("$First Name${TAB}{Wait:300}", TestSupport.onEdt(() -> dialog.txtConfig.getText()));

		TestSupport.click(dialog, frame.bundle.getString("SAVE"));
		// a field added afterwards rebuilds the editor's fields; the new config stays
		FrmAddAccount rebuilt = editor;
		// editor is assigned again later, so this lambda captures the effectively final copy
		// rebuilt.
		SwingUtilities.invokeLater(() -> TestSupport.button(rebuilt, frame.bundle.getString("ADDFIELD")).doClick());
		FrmAddField add = TestSupport.dialog(FrmAddField.class);
		TestSupport.onEdt(() -> TestSupport.all(add, JTextField.class).get(0).setText("Nickname"));
		TestSupport.click(add, frame.bundle.getString("ADD"));
		closeEditor(editor, "SAVE");
		// The stored AutoType field is JSON with target and config keys.
		JSONObject stored = new JSONObject(account("Harold Zoid").getFieldValue("AutoType"));
		assertEquals(TARGET, stored.getString("target"));
		assertEquals("$First Name${TAB}{Wait:300}", stored.getString("config"));

		editor = openEditor("Harold Zoid");
		FrmAutoType again = openAutoTypeDialog(editor);
		assertEquals("the stored config is shown", "$First Name${TAB}{Wait:300}",
				TestSupport.onEdt(() -> again.txtConfig.getText()));
		TestSupport.onEdt(() -> again.txtConfig.setText("changed"));
		// Cancel must drop "changed", and the check below confirms the saved config is intact.
		TestSupport.click(again, frame.bundle.getString("CANCEL"));
		closeEditor(editor, "SAVE");
		assertEquals("$First Name${TAB}{Wait:300}",
				new JSONObject(account("Harold Zoid").getFieldValue("AutoType")).getString("config"));
	}

	@Test
	public void recordingFillsTheConfigWithTheKeysTypedInAnotherWindow() throws Exception {
		FrmAddAccount editor = openEditor("Harold Zoid");
		FrmAutoType dialog = openAutoTypeDialog(editor);
		// under a window manager, as a click on it would (without one the dialog takes the focus itself)
		xdotool("windowactivate", "--sync", window("^" + frame.bundle.getString("AUTOTYPE") + "$"));
		TestSupport.waitFor("the AutoType dialog to have the focus", () -> TestSupport.onEdt(() -> dialog.isFocused()));
		TestSupport.click(dialog, frame.bundle.getString("RECORDACTION"));
		Thread.sleep(700); // the helper starts watching the input
		// Text written by earlier tests stays in the file, so it is kept as a prefix for the
		// comparison.
		String before = typedText();
		focus(TARGET);
		xdotool("type", "--delay", "20", "rec+1");
		xdotool("key", "Return");
		// The xterm writing the keys plus Return's newline shows that they reached the other
		// window.
		TestSupport.waitFor("the keys in the target window", () -> typedText().equals(before + "rec+1\n"));
		TestSupport.click(dialog, frame.bundle.getString("STOPRECORDING"));
		// the helper's keys, as AutoTyper wraps them, make the whole configuration
		String config = TestSupport.onEdt(() -> dialog.txtConfig.getText());
		// Only the wrapper is checked, a non-empty {Keys:...}, since the test does not fix how the
		// helper encodes keys.
		assertTrue(config, config.startsWith("{Keys:") && config.endsWith("}") && config.length() > "{Keys:}".length());
		// Once recording stops, the button reads RECORDACTION again.
		assertEquals(frame.bundle.getString("RECORDACTION"), TestSupport.onEdt(() -> dialog.btnRecord.getText()));
		TestSupport.click(dialog, frame.bundle.getString("CANCEL"));
		closeEditor(editor, "CANCEL");
	}

	@Test
	public void autotypeTypesFieldsEscapesAndWaitIntoTheTargetWindow() throws Exception {
		Account harold = account("Harold Zoid");
		// key syntax and XML markup in a field value are typed as they are
		harold.putField("~}*Password", "p+a^s%s~(x){y} &lt;z> & <");
		harold.putField("~}!AutoType", new JSONObject().put("target", TARGET)
				.put("config", "$First Name${TAB}$Password${Wait:1500}\\+1 \\{ok\\}{ENTER}").toString());
		TestSupport.onEdt(() -> frame.selectAccount(harold));
		String before = typedText();
		TestSupport.onEdt(() -> TestSupport.menuItem(frame, frame.bundle.getString("AUTOTYPESELECTED")).doClick());
		// Expected: the first name, a tab, the password exactly as stored, then "+1 {ok}"
		// literally and the newline from ENTER; the wait types nothing.
		String line = "Harold\tp+a^s%s~(x){y} &lt;z> & <+1 {ok}\n";
		// Waits for new text ending in a newline, so the 1.5 s wait has passed before the
		// comparison.
		TestSupport.waitFor("the keys in the target window", () -> typedText().length() > before.length() && typedText().endsWith("\n"));
		// Comparing the whole file catches extra or missing characters anywhere, not only at the
		// end.
		assertEquals(before + line, typedText());
	}

	@Test
	public void findWindowsListsTheHelpersWindows() throws Exception {
		// The Debug menu is searched and clicked later on the EDT because the item opens a modal
		// dialog that dialog() then picks up.
		SwingUtilities.invokeLater(() -> {
			JMenuBar bar = frame.getJMenuBar();
			for (int m = 0; m < bar.getMenuCount(); m++)
				if ("Debug".equals(bar.getMenu(m).getText()))
					for (int i = 0; i < bar.getMenu(m).getItemCount(); i++)
						if (bar.getMenu(m).getItem(i) != null && "Find Windows".equals(bar.getMenu(m).getItem(i).getText()))
							bar.getMenu(m).getItem(i).doClick();
		});
		JDialog list = TestSupport.dialog(JDialog.class);
		assertEquals("Windows", list.getTitle());
		JComboBox<?> windows = TestSupport.all(list, JComboBox.class).get(0);
		boolean listed = TestSupport.onEdt(() -> {
			for (int i = 0; i < windows.getItemCount(); i++)
				if (TARGET.equals(windows.getItemAt(i))) return true;
			return false;
		});
		// Disposed before the assertion, so a failure does not leave the window open for later
		// tests.
		TestSupport.onEdt(list::dispose);
		assertTrue(listed);
	}

	@Test
	public void withoutTheHelperTheDialogSaysSoAndTheConfigStays() throws Exception {
		Account harold = account("Harold Zoid");
		harold.putField("~}!AutoType", "{\"target\":\"x\",\"config\":\"y\"}");
		// With the helper stopped, ping(true) must report it unreachable before the editor is
		// used.
		stop(helper);
		assertFalse(frame.autoTyper.ping(true));
		FrmAddAccount editor = openEditor("Harold Zoid");
		pressAutoTypeButton(editor);
		assertEquals(frame.bundle.getString("ERR_CONNECTAUTOTYPE"), TestSupport.closeMessage("OK"));
		// The empty EDT task lets pending events run first, so no AutoType dialog can still be
		// about to show.
		TestSupport.onEdt(() -> {});
		for (Window w : Window.getWindows())
			assertFalse("no AutoType dialog", w instanceof FrmAutoType && w.isShowing());
		closeEditor(editor, "SAVE");
		// After Save the stored field must equal the original JSON exactly.
		assertEquals("{\"target\":\"x\",\"config\":\"y\"}", account("Harold Zoid").getFieldValue("AutoType"));
	}

	// ---- helpers ----

	private static void startHelper() throws Exception {
		// The helper's output is passed through to the test's own; the port must match the one
		// AutoTyper uses.
		helper = new ProcessBuilder("python3", "stubs/autotype_helper.py", "--port", "1557")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
		// AutoTyper(null) serves only to ping here, before any frame exists.
		TestSupport.waitFor("the AutoType helper", () -> new AutoTyper(null).ping(true));
	}

	private static void stop(Process p) {
		if (p == null) return;
		// Descendants are ended first, since destroying the parent alone can leave its children
		// running.
		p.descendants().forEach(ProcessHandle::destroy);
		p.destroy();
		// Waiting for exit frees the process's port or window before the next start; an interrupt
		// is ignored.
		try { p.waitFor(); } catch (InterruptedException ignore) { }
	}

	/** Runs xdotool; its output, or null if it failed. */
	private static String xdotool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "xdotool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Output is read in full before waitFor, so a full pipe cannot stall the process.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		// Any non-zero exit gives null, which callers treat as failure or no match.
		return p.waitFor() == 0 ? out : null;
	}

	/** Gives the window with this title the keyboard focus, as a click on it would. */
	private static void focus(String title) throws Exception {
		String window = window(title);
		// If windowactivate fails, as it can without a window manager, windowfocus sets the focus
		// directly.
		if (xdotool("windowactivate", "--sync", window) == null) xdotool("windowfocus", "--sync", window);
	}

	/** The id of the shown window with a matching title. */
	private static String window(String title) throws Exception {
		AtomicReference<String> id = new AtomicReference<String>();
		TestSupport.waitFor("the window " + title, () -> {
			// Only visible windows are searched, and the title is used as a pattern.
			id.set(xdotool("search", "--onlyvisible", "--name", title));
			return id.get() != null && id.get().length() > 0;
		});
		// Several matches come back one per line, and the first id is used.
		return id.get().split("\\s+")[0];
	}

	private static String typedText() throws Exception {
		return new String(Files.readAllBytes(typed.toPath()), StandardCharsets.UTF_8);
	}

	private Account account(String name) {
		return TestSupport.account(frame, name);
	}

	/** The account editor, opened as the Edit button opens it. */
	private FrmAddAccount openEditor(String name) throws Exception {
		Account account = account(name);
		// Opened through invokeLater because the editor is modal and showAccountDialog would block
		// until it closed.
		SwingUtilities.invokeLater(() -> frame.showAccountDialog(account, true));
		return TestSupport.dialog(FrmAddAccount.class);
	}

	/** Presses the editor's Save or Cancel and waits until the main window has taken the result. */
	private void closeEditor(FrmAddAccount editor, String key) throws Exception {
		TestSupport.click(editor, frame.bundle.getString(key));
		// The empty EDT task runs after the editor's close handling, so the main window has
		// applied the result by then.
		TestSupport.onEdt(() -> {});
	}

	/** Presses the editor's AutoType button, on the Windows path it is written for. */
	private void pressAutoTypeButton(FrmAddAccount editor) {
		String os = System.getProperty("os.name");
		SwingUtilities.invokeLater(() -> {
			// os.name is changed only around the click, on the EDT, and the finally block restores
			// the real value even if the click throws.
			System.setProperty("os.name", "Windows 10");
			try {
				TestSupport.button(editor, frame.bundle.getString("CONFIGAUTOTYPE")).doClick();
			} finally {
				System.setProperty("os.name", os);
			}
		});
	}

	private FrmAutoType openAutoTypeDialog(FrmAddAccount editor) throws Exception {
		String os = System.getProperty("os.name");
		pressAutoTypeButton(editor);
		FrmAutoType dialog = TestSupport.dialog(FrmAutoType.class);
		System.setProperty("os.name", os); // the button's check is passed
		return dialog;
	}

}
