package com.dorlavel.lockcrypt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Drives the program as a user would, under a real (virtual) display: the setup wizard, the
 * password prompt, buttons of modal dialogs.
 */
final class TestSupport {
	static final String PASSWORD = "secret";

	private TestSupport() {}

	/** The program's preferences, cleared, with the servers and the auto-lock off. */
	static Preferences freshPrefs() throws Exception {
		// The node of MainFrame's package holds the program's settings, and clear drops every key
		// there.
		Preferences prefs = Preferences.userNodeForPackage(MainFrame.class);
		prefs.clear();
		prefs.putBoolean("setenablefirefox", false);
		prefs.putBoolean("setenableautotype", false);
		prefs.putInt("setautolock", 0);
		// Written to the store so that a window started next reads these values.
		prefs.flush();
		return prefs;
	}

	/** Stops System.exit until the security manager is set back to null; the flag tells whether the program tried it. */
	static AtomicBoolean trapExit() {
		AtomicBoolean exited = new AtomicBoolean();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes; only exit is stopped.
			@Override public void checkPermission(Permission p) {}
			@Override public void checkPermission(Permission p, Object context) {}
			@Override public void checkExit(int status) {
				exited.set(true);
				// The throw makes System.exit end with this exception in the caller instead of
				// stopping the JVM.
				throw new SecurityException("exit " + status);
			}
		});
		return exited;
	}

	static File tempDatabase() throws Exception {
		File db = File.createTempFile("lockcrypt", ".lce");
		// Only the path is kept. The file is removed so that its appearing later shows the program
		// wrote it.
		db.delete();
		// Whatever gets written there is removed when the JVM exits.
		db.deleteOnExit();
		return db;
	}

	static void onEdt(Runnable r) throws Exception {
		// Must not be called on the window thread, since invokeAndWait throws an Error there.
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> ref = new AtomicReference<T>();
		AtomicReference<Exception> err = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			// Exceptions from c are caught on the window thread and rethrown on the caller's
			// thread unwrapped.
			try { ref.set(c.call()); } catch (Exception e) { err.set(e); }
		});
		if (err.get() != null) throw err.get();
		return ref.get();
	}

	interface Check { boolean ok() throws Exception; }

	static void waitFor(String what, Check check) throws Exception {
		// Waits 20 s, polling every 50 ms. The check runs on the calling thread, so Swing state is
		// read through onEdt.
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** All components of the given type below c. */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Walks depth first in component order. c itself is not included, nor are windows it owns.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** The texts of the labels below c. */
	static List<String> labelTexts(Container c) {
		List<String> texts = new ArrayList<String>();
		for (JLabel l : all(c, JLabel.class)) texts.add(l.getText());
		return texts;
	}

	/** Runs r later on the window thread (a modal dialog it opens leaves the caller free). */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()) && b.isShowing()) return b;
		throw new AssertionError("no button " + text);
	}

	static void click(Container c, String text) throws Exception {
		// A doClick that opens a modal dialog blocks here until that dialog closes, so open such
		// dialogs with later instead.
		onEdt(() -> button(c, text).doClick());
	}

	/** The showing modal dialog of the given class (or any dialog if type is JDialog). */
	static <T extends JDialog> T dialog(Class<T> type) throws Exception {
		AtomicReference<T> ref = new AtomicReference<T>();
		waitFor(type.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) { ref.set(type.cast(w)); return true; }
			return false;
		});
		return ref.get();
	}

	/** Presses Escape through the window's own key binding. */
	static void escape(RootPaneContainer w) throws Exception {
		onEdt(() -> {
			Object key = w.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
					.get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
			// If Escape has no binding, the action is null and the call throws.
			w.getRootPane().getActionMap().get(key).actionPerformed(new ActionEvent(w, 0, "ESCAPE"));
		});
	}

	/** The showing message box (a JOptionPane's dialog). */
	static JDialog optionPane() throws Exception {
		AtomicReference<JDialog> ref = new AtomicReference<JDialog>();
		waitFor("a message", () -> onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, JOptionPane.class).isEmpty()) {
					ref.set((JDialog) w);
					return true;
				}
			return false;
		}));
		return ref.get();
	}

	/** Waits for the next message box, presses the button of that text and returns its message. */
	static Object closeMessage(String button) throws Exception {
		JDialog dialog = optionPane();
		Object message = onEdt(() -> all(dialog, JOptionPane.class).get(0).getMessage());
		click(dialog, button);
		// Waiting for it to close keeps the next optionPane call from finding this same box.
		waitFor("the message to close", () -> !dialog.isShowing());
		return message;
	}

	/** The window's live (not deleted) account of that name, or null. */
	static Account account(MainFrame frame, String name) {
		return live(frame.accounts, name);
	}

	/** The live (not deleted) account or group of that name in items, or null. */
	@SuppressWarnings("unchecked")
	static <T extends LockItem> T live(List<?> items, String name) {
		for (Object o : items)
			if (!((LockItem) o).isDeleted() && ((LockItem) o).getName().equals(name)) return (T) o;
		return null;
	}

	/** A new account of the Website type in the root group, with the given field names and values. */
	static Account website(String name, String... fields) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// fields alternate name and value, so ("Username", "alice") makes one field. An odd count
		// throws. A repeated name keeps its first position but takes the last value.
		for (int i = 0; i < fields.length; i += 2) map.put(fields[i], fields[i + 1]);
		AccountType type = new AccountType("Website", map, true, "");
		type.setId("__pass");
		long now = new Date().getTime();
		return new Account(name, "Website", "network", type, true, "LockCrypt", now, now);
	}

	/** The main window's menu item with that text, in any of its menus. */
	static JMenuItem menuItem(MainFrame frame, String text) {
		JMenuItem item = menuItem(frame.getJMenuBar().getSubElements(), text);
		if (item == null) throw new AssertionError("no menu item " + text);
		return item;
	}

	/** The menu item below elements (a menu bar's or a popup's) with that text, or null. */
	static JMenuItem menuItem(MenuElement[] elements, String text) {
		for (MenuElement e : elements) {
			// A JMenu is never returned but is still searched, so a menu sharing an item's text
			// does not hide the item.
			if (e instanceof JMenuItem && !(e instanceof JMenu) && text.equals(((JMenuItem) e).getText())) return (JMenuItem) e;
			JMenuItem found = menuItem(e.getSubElements(), text);
			if (found != null) return found;
		}
		return null;
	}

	/** In the background, waits for the next dialog with a button of that text and presses it. */
	static Thread answer(String buttonText) {
		Thread t = new Thread(() -> {
			try {
				waitFor("a dialog with " + buttonText, () -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing())
							for (AbstractButton b : all((Container) w, AbstractButton.class))
								if (buttonText.equals(b.getText()) && b.isShowing()) {
									// invokeLater so that a modal dialog opened by the button
									// cannot hold this thread.
									SwingUtilities.invokeLater(b::doClick);
									return true;
								}
					return false;
				});
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		// A daemon thread, so a dialog that never comes does not keep the JVM up. The timeout
		// fails only this thread, so callers join it and check isAlive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * In the background, waits for a message box (a JOptionPane in a dialog); with a password, only
	 * for one with a password field, which gets the password. Presses the button and keeps the text.
	 */
	static Thread reply(String buttonText, String password, AtomicReference<String> message) {
		Thread t = new Thread(() -> {
			try {
				AtomicReference<JOptionPane> found = new AtomicReference<JOptionPane>();
				waitFor("a message box with " + buttonText, () -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing())
							for (JOptionPane pane : all((Container) w, JOptionPane.class))
								if ((password != null) != all(pane, JPasswordField.class).isEmpty()) found.set(pane);
					return found.get() != null;
				});
				JOptionPane pane = found.get();
				if (message != null) message.set(String.valueOf(pane.getMessage()));
				// a box shown from a worker thread resets its value once its "shown" event arrives;
				// a click before that would count as closing it
				Thread.sleep(300);
				onEdt(() -> {
					if (password != null) all(pane, JPasswordField.class).get(0).setText(password);
					for (AbstractButton b : all(pane, AbstractButton.class))
						if (buttonText.equals(b.getText())) b.doClick();
				});
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * First start: the program shows the setup wizard; this fills it in (English, the password
	 * twice, a text file at db, sample accounts or not) and returns the main window.
	 */
	static MainFrame firstStart(File db, String password, boolean samples) throws Exception {
		// The frame can come back before the file is on disk.
		MainFrame frame = firstStart(password, samples, wizard -> wizard.dbFileField.setText(db.getPath()));
		waitFor("the database file", () -> db.exists());
		return frame;
	}

	/** First start as above, with the wizard's storage page filled in by storage; args as on the command line. */
	static MainFrame firstStart(String password, boolean samples, Consumer<SetupDialog> storage, String... args) throws Exception {
		AtomicReference<MainFrame> frame = new AtomicReference<MainFrame>();
		// The constructor shows the modal wizard and does not return until it closes, so it runs
		// on its own thread.
		Thread start = new Thread(() -> frame.set(new MainFrame(args)));
		start.setDaemon(true);
		start.start();
		SetupDialog wizard = dialog(SetupDialog.class);
		// languageTable stays null until the wizard's pages are built.
		waitFor("the wizard's pages", () -> onEdt(() -> wizard.languageTable != null));
		onEdt(() -> {
			// Selects the en_GB cell wherever it stands in the table.
			for (int r = 0; r < wizard.languageTable.getRowCount(); r++)
				for (int c = 0; c < wizard.languageTable.getColumnCount(); c++)
					if ("en_GB".equals(wizard.languageTable.getValueAt(r, c)))
						wizard.languageTable.changeSelection(r, c, false, false);
		});
		// The pages come in this order: language, passwords, storage, sample accounts.
		click(wizard, "Next");
		onEdt(() -> {
			wizard.passwordField.setText(password);
			wizard.confirmPasswordField.setText(password);
		});
		click(wizard, "Next");
		onEdt(() -> storage.accept(wizard));
		click(wizard, "Next");
		// The first check box in the wizard sets whether samples are added.
		onEdt(() -> all(wizard, JCheckBox.class).get(0).setSelected(samples));
		click(wizard, "Finish");
		// If the constructor has not finished within 20 s, null is returned.
		start.join(20000);
		return frame.get();
	}

	/** A database made by a first start and saved (the wizard saves before adding the types). */
	static void createDatabase(File db, boolean samples) throws Exception {
		freshPrefs();
		MainFrame first = firstStart(db, PASSWORD, samples);
		// Saving again writes what the wizard added after its own save.
		onEdt(() -> first.saveDatabase(null, false, true));
		close(first);
	}

	/** A later start: the password prompt in the main window; the password is typed and OK pressed. */
	static MainFrame start(File db, String password) throws Exception {
		MainFrame frame = onEdt(() -> new MainFrame(new String[] {db.getPath()}));
		unlock(frame, password);
		return frame;
	}

	/** Types the password into the window's prompt and presses OK, then waits for the loading. */
	static void unlock(MainFrame frame, String password) throws Exception {
		// Exactly one password field means the prompt is up.
		waitFor("the password prompt", () -> onEdt(() -> all(frame, JPasswordField.class).size() == 1));
		onEdt(() -> all(frame, JPasswordField.class).get(0).setText(password));
		click(frame, frame.bundle.getString("OK"));
		waitForIdle(frame);
	}

	/** Waits until the progress window of a load or save is gone. */
	static void waitForIdle(MainFrame frame) throws Exception {
		waitFor("loading", () -> onEdt(() -> frame.progressFrame == null || !frame.progressFrame.isDisplayable()));
		// An empty task lets events already queued behind the load run first.
		onEdt(() -> {});
	}

	static void close(MainFrame frame) throws Exception {
		// A null frame, left by a start that failed, is skipped.
		if (frame != null) onEdt(frame::dispose);
	}
}
