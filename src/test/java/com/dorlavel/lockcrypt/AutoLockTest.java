/*
 * Checks auto-lock from end to end. The X11 idle source must count up while nothing happens and
 * start again after a synthetic mouse move. A main window must also clear its accounts and master
 * password once idle, both after an unlock and after the first-start wizard. Preferences set the
 * lock delay before the frame starts, and tearDown closes each test's frame.
 */
package com.dorlavel.lockcrypt;

import static org.junit.Assert.*;

import java.awt.Robot;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JPasswordField;

import org.junit.After;
import org.junit.Test;

import com.dorlavel.lockcrypt.idle.X11IdleSource;

/** Auto-lock: the X server's idle time, and the main window locking itself when nobody types. */
public class AutoLockTest {
	private MainFrame frame;

	@After
	public void tearDown() throws Exception {
		TestSupport.close(frame);
	}

	@Test
	public void x11IdleTimeGrowsAndStartsAgainAfterInput() throws Exception {
		X11IdleSource source = new X11IdleSource();
		Robot robot = new Robot();
		robot.mouseMove(100, 100);
		// The pause lets the X server register the move before the first reading.
		Thread.sleep(200);
		int first = source.getIdleMillis();
		Thread.sleep(1500);
		int later = source.getIdleMillis();
		// 1.5 s of sleep must add at least 1 s of idle time, which leaves room for timing slack.
		assertTrue("idle time grows: " + first + " -> " + later, later - first >= 1000);

		robot.mouseMove(300, 300);
		Thread.sleep(200);
		int afterInput = source.getIdleMillis();
		// The second move resets the counter, so a reading taken 200 ms later must be under 1 s.
		assertTrue("idle time starts again after input: " + later + " -> " + afterInput, afterInput < 1000);
	}

	@Test
	public void idleWindowLocksAndLocksAgainAfterUnlocking() throws Exception {
		File db = TestSupport.tempDatabase();
		TestSupport.createDatabase(db, true);
		Preferences prefs = Preferences.userNodeForPackage(MainFrame.class);
		// The smallest delay the Options allow: the 10 s check locks once the user is idle over 1 s.
		prefs.putInt("setautolock", 11);
		// Flushed before the frame starts so the delay is already stored when it is read.
		prefs.flush();
		frame = TestSupport.start(db, TestSupport.PASSWORD);
		assertFalse(frame.accounts.isEmpty());

		TestSupport.waitFor("the window to lock", this::locked);
		assertTrue(frame.accounts.isEmpty());

		TestSupport.unlock(frame, TestSupport.PASSWORD);
		assertEquals(TestSupport.PASSWORD, frame.masterPassword);
		assertFalse(frame.accounts.isEmpty());
		TestSupport.waitFor("the window to lock again", this::locked);
	}

	@Test
	public void idleWindowLocksAfterTheSetupWizard() throws Exception {
		Preferences prefs = TestSupport.freshPrefs();
		prefs.putInt("setautolock", 11);
		prefs.flush();
		frame = TestSupport.firstStart(TestSupport.tempDatabase(), TestSupport.PASSWORD, false);
		TestSupport.waitFor("the window to lock", this::locked);
	}

	private boolean locked() throws Exception {
		// Locked means no master password and exactly one password field in the frame; the check
		// runs on the EDT.
		return TestSupport.onEdt(() -> frame.masterPassword == null
				&& TestSupport.all(frame, JPasswordField.class).size() == 1);
	}
}
