/*
 * Tests starting the program: a first start runs the setup wizard and writes a database, and later
 * starts open it through the password prompt in the main window, which refuses a wrong password.
 * Each test starts its own window, and tearDown disposes it.
 */
package com.dorlavel.lockcrypt;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** First start through the setup wizard, then later starts through the password prompt. */
public class StartTest {
	private MainFrame frame;

	@After
	public void tearDown() throws Exception {
		TestSupport.close(frame);
	}

	@Test
	public void setupWritesDatabaseAndTheRightPasswordOpensIt() throws Exception {
		TestSupport.freshPrefs();
		File db = TestSupport.tempDatabase();
		MainFrame first = TestSupport.firstStart(db, TestSupport.PASSWORD, true);
		int samples = first.accounts.size();
		assertTrue("sample accounts", samples > 0);
		// Saved before closing so that the second start reads the sample accounts back and the
		// counts match.
		TestSupport.onEdt(() -> first.saveDatabase(null, false, true));
		TestSupport.close(first);

		frame = TestSupport.start(db, TestSupport.PASSWORD);
		assertEquals(samples, frame.accounts.size());
		assertTrue(TestSupport.onEdt(() -> frame.accountTree.getRowCount() > 1));
	}

	@Test
	public void firstStartGivenAnExistingFileWritesTheWizardsFileAndLeavesThatOne() throws Exception {
		File existing = TestSupport.tempDatabase();
		TestSupport.createDatabase(existing, true);
		byte[] before = Files.readAllBytes(existing.toPath());
		TestSupport.freshPrefs();
		File chosen = TestSupport.tempDatabase();
		// The existing file is passed as the command-line argument while the wizard is pointed at
		// another file.
		frame = TestSupport.firstStart(TestSupport.PASSWORD, false, wizard -> wizard.dbFileField.setText(chosen.getPath()), existing.getPath());
		TestSupport.waitFor("the wizard's file", chosen::exists);
		// The existing file's bytes must stay identical.
		assertArrayEquals(before, Files.readAllBytes(existing.toPath()));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		File db = TestSupport.tempDatabase();
		TestSupport.createDatabase(db, false);

		frame = TestSupport.onEdt(() -> new MainFrame(new String[] {db.getPath()}));
		// Started before OK is pressed, because click waits on the event thread, which the modal
		// error box holds until this thread presses its OK.
		Thread error = TestSupport.answer("OK");
		TestSupport.onEdt(() -> TestSupport.all(frame, javax.swing.JPasswordField.class).get(0).setText("wrong"));
		TestSupport.click(frame, frame.bundle.getString("OK"));
		error.join(10000);
		assertFalse("error shown", error.isAlive());
		// After a refusal no password is kept and nothing is loaded; the same window then accepts
		// the right password.
		assertNull(frame.masterPassword);
		assertTrue(frame.accounts.isEmpty());

		TestSupport.unlock(frame, TestSupport.PASSWORD);
		assertEquals(TestSupport.PASSWORD, frame.masterPassword);
		assertFalse(frame.accountTypes.isEmpty());
	}
}
