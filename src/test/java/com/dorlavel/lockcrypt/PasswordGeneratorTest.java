/*
 * Starts one main window for the whole class on fresh preferences and a temporary database, opens
 * the password generator from the toolbar or the Tools menu, sets its check boxes, spinner and
 * format field on the event thread, and reads the passwords back from its list model. After each
 * test every open JDialog is disposed, so the next test does not meet a dialog left over from the
 * last one. The strength scores, bands and bit counts come straight from PWStrengthChecker and are
 * compared with the dialog's labels and with fixed values.
 */
package com.dorlavel.lockcrypt;

import static com.dorlavel.lockcrypt.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JToolBar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The password generator as the main window opens it (toolbar and Tools menu): length, the six
 * character sets, the special format and its help, the list, entropy, Copy, OK and Escape; and the
 * strength rating it shares with the account editor (PWStrengthChecker).
 */
public class PasswordGeneratorTest {
	/**
	 * Shared by all tests; each test opens its own generator from this one window.
	 */
	private static MainFrame frame;
	private static ResourceBundle bundle;

	@BeforeClass
	public static void start() throws Exception {
		freshPrefs();
		frame = firstStart(tempDatabase(), PASSWORD, false);
		bundle = frame.bundle;
	}

	@AfterClass
	public static void stop() throws Exception {
		close(frame);
	}

	@After
	public void closeDialogs() throws Exception {
		// Also runs after a failed test, so a generator or help dialog that test left open is
		// disposed too.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog) w.dispose();
		});
	}

	@Test
	public void toolbarGeneratorListsSelectsCopiesAndReturnsAPassword() throws Exception {
		PasswordGeneratorDialog gen = open();
		onEdt(() -> gen.lengthSpinner.setValue(12));
		generate(gen);
		generate(gen);
		// Each Generate adds one password to the list; the default sets are upper case, lower case
		// and digits, hence the [A-Za-z0-9]{12} pattern.
		assertEquals(2, (int) onEdt(() -> gen.passwordListModel.getSize()));
		for (String p : passwords(gen))
			assertTrue(p, p.matches("[A-Za-z0-9]{12}"));

		String first = passwords(gen).get(0);
		onEdt(() -> gen.passwordList.setSelectedIndex(0));
		// The strength label is built as strength + "% - " + band text, and the bits label as the
		// bit strength + " bits".
		int strength = PWStrengthChecker.checkStrength(first);
		assertEquals(strength + "% - " + PWStrengthChecker.getStrengthDescription(strength, bundle),
				onEdt(() -> gen.selectedEntropyLabel.getText()));
		assertEquals(PWStrengthChecker.calculateBitStrength(first) + " bits", onEdt(() -> gen.selectedEntropyBitsLabel.getText()));

		click(gen, bundle.getString("COPY"));
		assertEquals(first, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		click(gen, bundle.getString("OK"));
		// OK disposes the dialog and leaves the selected password as its result; Escape below
		// leaves an empty string instead.
		assertFalse(gen.isDisplayable());
		assertEquals(first, gen.getPassword());
	}

	@Test
	public void escapeClosesTheMenuGeneratorWithoutAPassword() throws Exception {
		later(() -> menuItem(frame, bundle.getString("PWGEN")).doClick());
		PasswordGeneratorDialog gen = dialog(PasswordGeneratorDialog.class);
		generate(gen);
		escape(gen);
		assertFalse(gen.isDisplayable());
		assertEquals("", gen.getPassword());
	}

	@Test
	public void aCharacterSetAloneGivesOnlyItsCharacters() throws Exception {
		PasswordGeneratorDialog gen = open();
		onEdt(() -> {
			// Only the special set stays ticked; 60 characters make a stray character from any
			// other set very likely to show.
			for (JCheckBox b : sets(gen)) b.setSelected(b == gen.specialBox);
			gen.lengthSpinner.setValue(60);
		});
		generate(gen);
		String p = passwords(gen).get(0);
		assertEquals(60, p.length());
		for (char c : p.toCharArray())
			assertTrue(p, gen.specialChars.indexOf(c) >= 0);
	}

	@Test
	public void formatLettersFixTheirPositions() throws Exception {
		PasswordGeneratorDialog gen = open();
		onEdt(() -> {
			for (JCheckBox b : sets(gen)) b.setSelected(true);
			gen.lengthSpinner.setValue(10);
			gen.specialFormatBox.doClick();
			gen.formatField.setText("CbcdesX*");
		});
		assertTrue("format field editable", gen.formatField.isEnabled());
		assertEquals(Color.WHITE, gen.formatField.getBackground());
		String all = gen.uppercaseChars + gen.lowercaseChars + gen.digitChars + gen.specialChars + gen.bracketChars + gen.extendedChars;
		// With the format "CbcdesX*" and a length of 10, positions 0 to 5 map to upper case,
		// brackets, lower case, digits, extended and special; X, *, and the two places past the
		// format's end may take any ticked character.
		String[] pools = { gen.uppercaseChars, gen.bracketChars, gen.lowercaseChars, gen.digitChars, gen.extendedChars, gen.specialChars, all, all, all, all };
		// Twenty runs lower the chance of a pass by luck; each run appends to the list, so run n
		// is read at index n.
		for (int n = 0; n < 20; n++) {
			generate(gen);
			String p = passwords(gen).get(n);
			assertEquals(10, p.length());
			for (int i = 0; i < p.length(); i++)
				assertTrue(p + " at " + i, pools[i].indexOf(p.charAt(i)) >= 0);
		}
	}

	@Test
	public void aFormatLetterOfAnUntickedSetTakesAnyCharacterAndNeverHangs() throws Exception {
		// the generator as the toolbar builds it, not shown: each Generate runs in its own thread,
		// so that one that never ends fails the test instead of blocking the run
		PasswordGeneratorDialog gen = onEdt(() -> new PasswordGeneratorDialog(frame, bundle));
		onEdt(() -> {
			for (JCheckBox b : sets(gen)) b.setSelected(b == gen.uppercaseBox || b == gen.digitsBox);
			gen.lengthSpinner.setValue(3);
			gen.specialFormatBox.doClick();
			gen.formatField.setText("sdC");
		});
		String pool = gen.uppercaseChars + gen.digitChars;
		for (int n = 0; n < 20; n++) {
			// GenerateListener runs directly on a daemon thread, so a draw that never ends cannot
			// keep the JVM alive.
			Thread generate = new Thread(() -> new GenerateListener(gen).actionPerformed(null));
			generate.setDaemon(true);
			generate.start();
			generate.join(5000);
			assertFalse("Generate never ends", generate.isAlive());
			String p = passwords(gen).get(n);
			assertEquals(3, p.length());
			// With "sdC" and only upper case and digits ticked, s (an unticked set) draws from
			// upper case plus digits, d from digits and C from upper case.
			assertTrue(p, pool.indexOf(p.charAt(0)) >= 0);
			assertTrue(p, gen.digitChars.indexOf(p.charAt(1)) >= 0);
			assertTrue(p, gen.uppercaseChars.indexOf(p.charAt(2)) >= 0);
		}
	}

	@Test
	public void nothingIsGeneratedWhenNoSetOrFormatLetterCanBeDrawn() throws Exception {
		PasswordGeneratorDialog gen = open();
		onEdt(() -> {
			for (JCheckBox b : sets(gen)) b.setSelected(false);
		});
		// With no set ticked and no format, Generate reports ERR_PWGEN_NOELIGIBLE; the queued
		// click leaves this thread free to close that message.
		later(() -> generateButton(gen).doClick());
		assertEquals(bundle.getString("ERR_PWGEN_NOELIGIBLE"), closeMessage("OK"));

		onEdt(() -> {
			gen.uppercaseBox.setSelected(true);
			gen.specialFormatBox.doClick();
			gen.formatField.setText("sd");
		});
		later(() -> generateButton(gen).doClick());
		assertEquals(bundle.getString("ERR_PWGEN_NOELIGIBLEFORMAT"), closeMessage("OK"));
		// '*' draws from the checked sets, so with none checked it is refused too
		onEdt(() -> {
			gen.uppercaseBox.setSelected(false);
			gen.formatField.setText("*");
		});
		later(() -> generateButton(gen).doClick());
		assertEquals(bundle.getString("ERR_PWGEN_NOELIGIBLEFORMAT"), closeMessage("OK"));
		// None of the three refused runs added a password to the list.
		assertEquals(0, (int) onEdt(() -> gen.passwordListModel.getSize()));
	}

	@Test
	public void infoButtonsOpenTheFormatHelpAndTheEntropyNote() throws Exception {
		PasswordGeneratorDialog gen = open();
		// The help buttons have no text to search for, so they are found by the class of their
		// listener.
		later(() -> buttonWith(gen, InfoActionListener.class).doClick());
		PasswordFormatDialog help = dialog(PasswordFormatDialog.class);
		click(help, bundle.getString("OK"));
		assertFalse(help.isDisplayable());

		later(() -> buttonWith(gen, AnalysisInfoListener.class).doClick());
		assertEquals(bundle.getString("PWGEN_ANALYSISINFO"), closeMessage("OK"));
		assertTrue(gen.isShowing());
	}

	@Test
	public void maximumEntropyFollowsLengthAndSets() throws Exception {
		PasswordGeneratorDialog gen = open();
		// the defaults: 62 characters (upper, lower, digits), length 8
		assertTrue(labels(gen).toString(), labels(gen).contains("33% - " + bundle.getString("PW_WEAK")));
		// The figures match length × log2(62), rounded: 8 × 5.95 ≈ 47.6 gives 48, and 16 × 5.95 ≈
		// 95.3 gives 95.
		assertTrue(labels(gen).contains("48 bits"));
		onEdt(() -> gen.lengthSpinner.setValue(16));
		assertTrue(labels(gen).toString(), labels(gen).contains("95 bits"));
		onEdt(() -> {
			for (JCheckBox b : sets(gen)) b.setSelected(true);
		});
		assertTrue(labels(gen).toString(), labels(gen).contains("100% - " + bundle.getString("PW_VERYSTRONG")));
		assertTrue(labels(gen).contains("120 bits"));
	}

	@Test
	public void strengthAndBitsOfKnownPasswords() throws Exception {
		// one password in each band
		String[] passwords = { "abc", "passw0rd", "Password1", "Tr0ub4dor", "Tr0ub4dor&3xyz" };
		// Each score lies in the band at the same index, from PW_VERYWEAK to PW_VERYSTRONG.
		int[] scores = { 4, 28, 46, 62, 100 };
		String[] bands = { "PW_VERYWEAK", "PW_WEAK", "PW_GOOD", "PW_STRONG", "PW_VERYSTRONG" };
		for (int i = 0; i < passwords.length; i++) {
			assertEquals(passwords[i], scores[i], PWStrengthChecker.checkStrength(passwords[i]));
			assertEquals(passwords[i], bundle.getString(bands[i]), PWStrengthChecker.getStrengthDescription(scores[i], bundle));
		}
		assertEquals(87, PWStrengthChecker.calculateBitStrength("Tr0ub4dor&3xyz"));
		// the last triples of the alphabet and of the digits are sequences like the first
		assertEquals(PWStrengthChecker.checkStrength("abc"), PWStrengthChecker.checkStrength("xyz"));
		assertEquals(PWStrengthChecker.checkStrength("123"), PWStrengthChecker.checkStrength("890"));
	}

	// ---- helpers

	/** The generator as the toolbar opens it. */
	private static PasswordGeneratorDialog open() throws Exception {
		// The generator's toolbar button is found by its PWGEN text on the first toolbar of the
		// window.
		later(() -> button(all(frame, JToolBar.class).get(0), bundle.getString("PWGEN")).doClick());
		return dialog(PasswordGeneratorDialog.class);
	}

	private static JButton generateButton(PasswordGeneratorDialog gen) {
		// Matches the button whose text is the PWGEN_GENERATE string; the test fails if no button
		// has that text.
		for (JButton b : all(gen, JButton.class))
			if (bundle.getString("PWGEN_GENERATE").equals(b.getText())) return b;
		throw new AssertionError("no Generate button");
	}

	private static void generate(PasswordGeneratorDialog gen) throws Exception {
		onEdt(() -> generateButton(gen).doClick());
	}

	private static List<String> passwords(PasswordGeneratorDialog gen) throws Exception {
		// The list model is read on the event thread and copied, so the result does not change if
		// later runs add passwords.
		return onEdt(() -> {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < gen.passwordListModel.getSize(); i++) list.add((String) gen.passwordListModel.get(i));
			return list;
		});
	}

	private static JCheckBox[] sets(PasswordGeneratorDialog gen) {
		// The six set boxes in a fixed order, used to tick or clear all of them at once.
		return new JCheckBox[] { gen.uppercaseBox, gen.lowercaseBox, gen.digitsBox, gen.specialBox, gen.bracketsBox, gen.extendedBox };
	}

	private static List<String> labels(PasswordGeneratorDialog gen) throws Exception {
		return onEdt(() -> labelTexts(gen));
	}

	private static JButton buttonWith(PasswordGeneratorDialog gen, Class<? extends ActionListener> type) {
		// Returns the first button, in component order, that has a listener of the given class.
		for (JButton b : all(gen, JButton.class))
			for (ActionListener l : b.getActionListeners())
				if (type.isInstance(l)) return b;
		throw new AssertionError("no button with " + type.getSimpleName());
	}

}
