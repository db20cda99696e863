/*
 * Drives the program's local browser-extension server end to end over a real socket. A class-level
 * setup builds one template database with two website accounts and one non-website account that
 * shares a URL, then turns the browser option on in the preferences. Each test copies that
 * template, starts an unlocked main window (which opens the server) and talks to it through send,
 * one connection per message. The tests cover each message type (PING, REQUEST, NAMEENQUIRY, SAVE,
 * CHECKIFEXISTS, EXPORT, IMPORT) and check the JSON answer, and some also check the window's tree
 * or restart on the saved file. tearDown stops the server before closing the window so the next
 * start can bind the port again.
 */
package com.dorlavel.lockcrypt;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JPasswordField;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The browser-extension server as the program starts it (the browser option on): a client writes one
 * JSON message ended by byte 23 to localhost:1556 and reads the one answer. Needs port 1556 free.
 */
public class BrowserServerTest {
	/**
	 * Built once by createDatabase and never opened by a test; each test works on a copy, so a
	 * SAVE or IMPORT in one test cannot leak into another.
	 */
	private static File template;
	/**
	 * The per-test copy of template; the save test reopens this same file to prove its change was
	 * written.
	 */
	private File db;
	private MainFrame frame;

	/** A database with the sample accounts, two website accounts and another account with a URL. */
	@BeforeClass
	public static void createDatabase() throws Exception {
		// a taken port would stop every start at the program's modal bind-error message
		new ServerSocket(1556, 2, InetAddress.getByName("localhost")).close();
		template = TestSupport.tempDatabase();
		TestSupport.freshPrefs();
		MainFrame first = TestSupport.firstStart(template, TestSupport.PASSWORD, true);
		// The account list is changed and the database saved on the event thread, the same thread
		// the window's own edits run on.
		TestSupport.onEdt(() -> {
			// Its fields are named Username and Password, with the two form-field names beside
			// them, so a REQUEST answer reports them as flat keys rather than as a field list.
			first.accounts.add(TestSupport.website("Example Mail", "~}uURL", "http://mail.example.com", "Username", "ann",
				"~}*Password", "pw1", "Username Field", "user", "Password Field", "pass"));
			// Its fields are not named Username and Password, so its REQUEST answer lists them in
			// stored order instead; its URL also carries a path, which the matching tests rely on.
			first.accounts.add(TestSupport.website("Example Forum", "~}uURL", "http://forum.example.com/login.php", "Login", "bob",
				"~}*Secret", "s2"));
			// A non-website account with the same URL as the first; the REQUEST, NAMEENQUIRY and
			// EXPORT tests expect it to be left out, so only website-type accounts count.
			LinkedHashMap<String, String> other = new LinkedHashMap<String, String>();
			other.put("~}uURL", "http://mail.example.com");
			first.accounts.add(new Account("Mail Note", "Blank", "default", new AccountType("Blank", other, true, ""),
				true, "LockCrypt", 0L, 0L));
			// Writes all three accounts into the template file before the window is closed.
			first.saveDatabase(null, false, true);
		});
		// Lets pending event-thread work, the save included, finish before the window closes.
		TestSupport.waitForIdle(first);
		TestSupport.close(first);
		// The browser option is set only after the template window has closed, so it takes effect
		// at every later start; flush writes it out before any test starts a window.
		Preferences prefs = Preferences.userNodeForPackage(MainFrame.class);
		prefs.putBoolean("setenablefirefox", true);
		prefs.flush();
	}

	@Before
	public void startUnlocked() throws Exception {
		// A fresh copy for each test, opened and unlocked with the shared password.
		db = TestSupport.tempDatabase();
		Files.copy(template.toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		frame = TestSupport.start(db, TestSupport.PASSWORD);
	}

	@After
	public void tearDown() throws Exception {
		// Stops the server before closing so the port is free for the next start; the null check
		// covers a start that failed before frame was set.
		if (frame != null) TestSupport.onEdt(frame::stopFirefoxServer);
		TestSupport.close(frame);
	}

	/** Writes the message and byte 23, returns all the server answers. */
	private static String send(String message) throws Exception {
		// One connection per message: the server reads up to byte 23 and answers, and the loop
		// below reads until the server closes the stream.
		try (Socket socket = new Socket("127.0.0.1", 1556)) {
			// A server that answers but keeps the socket open makes the read fail after 20 seconds
			// instead of hanging the test.
			socket.setSoTimeout(20000);
			OutputStream out = socket.getOutputStream();
			out.write(message.getBytes(StandardCharsets.UTF_8));
			// Byte 23 ends the message; without it the server would go on waiting for more input.
			out.write(23);
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// Reads byte by byte until end of stream, so the whole answer is returned, not just
			// the first packet.
			for (int b; (b = in.read()) != -1;) answer.write(b);
			return answer.toString("UTF-8");
		}
	}

	/**
	 * Field and account names in array order, so tests can assert the order the server sent.
	 */
	private static List<String> names(JSONArray list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) names.add(list.getJSONObject(i).getString("name"));
		return names;
	}

	/**
	 * Labels of the rows the tree currently shows, top to bottom, read on the event thread;
	 * children of collapsed nodes are not counted by getRowCount.
	 */
	private List<String> treeRows() throws Exception {
		return TestSupport.onEdt(() -> {
			List<String> rows = new ArrayList<String>();
			for (int r = 0; r < frame.accountTree.getRowCount(); r++)
				rows.add(frame.accountTree.getPathForRow(r).getLastPathComponent().toString());
			return rows;
		});
	}

	@Test
	public void pingIsAnsweredWithPong() throws Exception {
		// PING gets the bare text PONG, not a JSON object.
		assertEquals("PONG", send("{\"type\":\"PING\"}"));
	}

	@Test
	public void requestGivesTheMatchingWebsiteAccountsEvenForAnEmptyPath() throws Exception {
		// The request URL has no path, like the stored one; only the website account matches, not
		// the non-website account with the same URL.
		JSONArray mail = new JSONObject(send("{\"type\":\"REQUEST\",\"URL\":\"http://mail.example.com\"}")).getJSONArray("matches");
		assertEquals(1, mail.length());
		// Because the account has Username and Password fields plus the two form-field names, each
		// appears as its own key in the match.
		JSONObject ann = mail.getJSONObject(0);
		assertEquals("Example Mail", ann.getString("name"));
		assertEquals("ann", ann.getString("username"));
		assertEquals("pw1", ann.getString("password"));
		assertEquals("user", ann.getString("usernameID"));
		assertEquals("pass", ann.getString("passwordID"));

		// The query string is ignored when matching; this account's fields come back as a list,
		// the URL first, then the others in stored order.
		JSONArray forum = new JSONObject(send("{\"type\":\"REQUEST\",\"URL\":\"http://forum.example.com/login.php?x=1\"}")).getJSONArray("matches");
		assertEquals(1, forum.length());
		JSONArray fields = forum.getJSONObject(0).getJSONArray("fields");
		assertEquals(Arrays.asList("URL", "Login", "Secret"), names(fields));
		assertEquals("bob", fields.getJSONObject(1).getString("value"));
		assertEquals("s2", fields.getJSONObject(2).getString("value"));

		// Same host but another path gives no match, so matching goes beyond the host.
		assertEquals(0, new JSONObject(send("{\"type\":\"REQUEST\",\"URL\":\"http://forum.example.com/other.php\"}")).getJSONArray("matches").length());
	}

	@Test
	public void nameEnquiryGivesAFreeNameAndTheSitesAccounts() throws Exception {
		// The suggested name is the host with its first letter capitalised ("mail.example.com"
		// becomes "Mail.example.com"), and existing holds only the website account on that host.
		JSONObject answer = new JSONObject(send("{\"type\":\"NAMEENQUIRY\",\"URL\":\"http://mail.example.com/inbox\"}"));
		assertEquals("Mail.example.com", answer.getString("suggested"));
		assertEquals("[\"Example Mail\"]", answer.getJSONArray("existing").toString());
	}

	@Test
	public void saveStoresOrReplacesTheAccountShowsItAndItIsSaved() throws Exception {
		// stored, replaced, then replaced while the Shop replaced first is still in the list, deleted
		for (String user : new String[] {"carl", "dora", "eve"})
			assertEquals("", send("{\"type\":\"SAVE\",\"Name\":\"Shop\",\"URL\":\"https://shop.example.org/login\",\"Fields\":["
				+ "{\"name\":\"Username\",\"value\":\"" + user + "\",\"include\":true},"
				+ "{\"name\":\"Remember\",\"value\":\"on\",\"include\":false}]}"));
		// Three SAVEs under one name must leave a single Shop row: equal first and last index
		// means at most one, and contains means at least one.
		List<String> rows = treeRows();
		assertEquals("one Shop in the tree", rows.indexOf("Shop"), rows.lastIndexOf("Shop"));
		assertTrue(rows.contains("Shop"));

		// Saves to disk, then stops the server before closing so the restarted window can bind the
		// port.
		TestSupport.onEdt(() -> frame.saveDatabase(null, false, true));
		TestSupport.waitForIdle(frame);
		TestSupport.onEdt(frame::stopFirefoxServer);
		TestSupport.close(frame);
		frame = TestSupport.start(db, TestSupport.PASSWORD);

		// After the restart the account is read back from the file: the field sent with include
		// false was not stored, and the last SAVE's user replaced the earlier ones.
		JSONArray shop = new JSONObject(send("{\"type\":\"REQUEST\",\"URL\":\"https://shop.example.org/\"}")).getJSONArray("matches");
		assertEquals(1, shop.length());
		JSONArray fields = shop.getJSONObject(0).getJSONArray("fields");
		assertEquals(Arrays.asList("URL", "Username"), names(fields));
		assertEquals("eve", fields.getJSONObject(1).getString("value"));
	}

	@Test
	public void checkIfExistsComparesTheProposedFields() throws Exception {
		// The proposal's URL has a path the stored account lacks and its field values equal the
		// stored ones, and the account is still reported as existing.
		String same = "{\"type\":\"CHECKIFEXISTS\",\"URL\":\"http://mail.example.com/login\",\"fields\":["
			+ "{\"name\":\"Username\",\"value\":\"ann\"},{\"name\":\"Password\",\"value\":\"pw1\"},"
			+ "{\"name\":\"Username Field\",\"value\":\"user\"},{\"name\":\"Password Field\",\"value\":\"pass\"}]}";
		assertTrue(new JSONObject(send(same)).getBoolean("exists"));
		// Changing only the password value makes exists false, so the field values take part in
		// the comparison.
		assertFalse(new JSONObject(send(same.replace("pw1", "new"))).getBoolean("exists"));
	}

	@Test
	public void exportGivesTheWebsiteAccountsOnly() throws Exception {
		// Only the two website accounts are exported; the non-website account with a URL is left
		// out.
		JSONArray accounts = new JSONObject(send("{\"type\":\"EXPORT\"}")).getJSONArray("accounts");
		assertEquals(2, accounts.length());
		// The order of the two accounts is not asserted, so the mail account is picked by its
		// username.
		JSONObject mail = accounts.getJSONObject(0).getString("username").equals("ann") ? accounts.getJSONObject(0) : accounts.getJSONObject(1);
		// The hostname is the stored URL percent-encoded, ":" as %3A and each "/" as %2F.
		assertEquals("http%3A%2F%2Fmail.example.com", mail.getString("hostname"));
		assertEquals("pw1", mail.getString("password"));
		assertEquals("user", mail.getString("usernameField"));
		assertEquals("pass", mail.getString("passwordField"));
	}

	@Test
	public void importCreatesTheNewLoginsAndCountsThem() throws Exception {
		// A login the database does not hold yet; the second one equals the stored mail account
		// field for field, so only the first is counted.
		String login = "{\"url\":\"https://news.example.net\",\"username\":\"fred\",\"password\":\"pw3\","
			+ "\"usernameID\":\"u\",\"passwordID\":\"p\"}";
		String known = "{\"url\":\"http://mail.example.com\",\"username\":\"ann\",\"password\":\"pw1\","
			+ "\"usernameID\":\"user\",\"passwordID\":\"pass\"}";
		JSONObject answer = new JSONObject(send("{\"type\":\"IMPORT\",\"accounts\":[" + login + "," + known + "]}"));
		assertEquals("1 passwords transferred", answer.getString("response"));
		List<String> rows = treeRows();
		// The new account is named after the capitalised host and shown as the row right after its
		// import group's row.
		assertEquals(rows.indexOf("Firefox Passwords") + 1, rows.indexOf("News.example.net"));

		// The imported login is served by REQUEST at once, without a save or restart.
		JSONArray news = new JSONObject(send("{\"type\":\"REQUEST\",\"URL\":\"https://news.example.net/\"}")).getJSONArray("matches");
		assertEquals("fred", news.getJSONObject(0).getString("username"));
		// the logins as the text of a JSON array; all known now
		JSONObject again = new JSONObject(send("{\"type\":\"IMPORT\",\"accounts\":" + JSONObject.quote("[" + login + "]") + "}"));
		// The login is now known, so the second import transfers none, even with the list given as
		// a string of JSON text.
		assertEquals("0 passwords transferred", again.getString("response"));
	}

	@Test
	public void whileLockedOnlyPingIsServed() throws Exception {
		// Locks the window and waits until the lock has been applied before sending.
		TestSupport.onEdt(frame::lock);
		TestSupport.waitForIdle(frame);
		// Each data message except SAVE is refused with this JSON error while locked.
		String notLoggedIn = "{\"error\":\"Not logged in to LockCrypt\"}";
		assertEquals(notLoggedIn, send("{\"type\":\"REQUEST\",\"URL\":\"http://mail.example.com\"}"));
		assertEquals(notLoggedIn, send("{\"type\":\"NAMEENQUIRY\",\"URL\":\"http://mail.example.com\"}"));
		assertEquals(notLoggedIn, send("{\"type\":\"CHECKIFEXISTS\",\"URL\":\"http://mail.example.com\",\"fields\":[]}"));
		assertEquals(notLoggedIn, send("{\"type\":\"EXPORT\"}"));
		assertEquals(notLoggedIn, send("{\"type\":\"IMPORT\",\"accounts\":[]}"));
		// SAVE is refused with the bare text, matching its plain-text answer on success.
		assertEquals("Not logged in to LockCrypt",
			send("{\"type\":\"SAVE\",\"Name\":\"Shop\",\"URL\":\"https://shop.example.org/\",\"Fields\":[]}"));
		// No account was added by the refused SAVE, and the locked window's list stays empty.
		assertTrue(frame.accounts.isEmpty());
		// The messages did not disturb the unlock prompt: exactly one password box is still
		// showing.
		assertEquals("the password prompt stays", 1,
			(int) TestSupport.onEdt(() -> TestSupport.all(frame, JPasswordField.class).size()));
		assertEquals("PONG", send("{\"type\":\"PING\"}"));

		// After unlocking with the same password, requests are answered again.
		TestSupport.unlock(frame, TestSupport.PASSWORD);
		assertEquals(1, new JSONObject(send("{\"type\":\"REQUEST\",\"URL\":\"http://mail.example.com\"}")).getJSONArray("matches").length());
	}

	@Test
	public void malformedMessagesGetTheErrorAnswer() throws Exception {
		// Text that is not JSON and a REQUEST without its URL both get this prefixed answer, and
		// the server still answers the PING that follows.
		assertTrue(send("no json").startsWith("Malformed JSON received: "));
		assertTrue(send("{\"type\":\"REQUEST\"}").startsWith("Malformed JSON received: "));
		assertEquals("PONG", send("{\"type\":\"PING\"}"));
	}

	@Test
	public void stopClosesThePortAndStartOpensItAgain() throws Exception {
		// Menu items are found by their visible labels, the same way a user picks them.
		TestSupport.onEdt(() -> TestSupport.menuItem(frame, "Stop Firefox server").doClick());
		assertRefused();
		TestSupport.onEdt(() -> TestSupport.menuItem(frame, "Start Firefox Server").doClick());
		assertEquals("PONG", send("{\"type\":\"PING\"}"));

		// Options: the browser option off, then on again
		frame.prefs.putBoolean("setenablefirefox", false);
		TestSupport.onEdt(frame::loadSettings);
		assertRefused();
		frame.prefs.putBoolean("setenablefirefox", true);
		TestSupport.onEdt(frame::loadSettings);
		assertEquals("PONG", send("{\"type\":\"PING\"}"));
	}

	/**
	 * With nothing listening, connecting throws ConnectException; any answer means the port is
	 * still open and the test fails.
	 */
	private static void assertRefused() throws Exception {
		try {
			send("{\"type\":\"PING\"}");
			fail("port 1556 still open");
		} catch (ConnectException expected) {
		}
	}
}
