package com.dorlavel.lockcrypt;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;
import java.util.ResourceBundle;

import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Static methods that span multiple classes.
 * 
 */
public final class LayoutHelper {
	/**
	 * Concatenates multiple Strings into one with a specified delimiter.
	 * 
	 * @param values specific values to join
	 * @param delimiter character to separate each value
	 * @return A single String with contents of all values and a delimiter
	 */
	public static String join(String[] values, String delimiter) {
		// An empty array gives an empty string. The delimiter goes only between values, so {a, b,
		// c} with ", " gives "a, b, c".
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i != 0)
				sb.append(delimiter);
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Tests if a specific String value exists in a String array.
	 * 
	 * @param array
	 *            array to query
	 * @param value
	 *            value for which to check
	 * @return True if the array contains the value; False otherwise.
	 */
	public static boolean containsString(String[] array, String value) {
		// Calls equals on each element, so a null element throws NullPointerException; a null
		// value just matches nothing.
		for (int i = 0; i < array.length; i++)
			if (array[i].equals(value))
				return true;
		return false;
	}

	/**
	 * Generates a 128-bit key for AES encryption based on a text input.
	 * 
	 * @param password
	 *            main encryption password
	 * @return a Generated SecretKeySpec.
	 */
	public static SecretKeySpec deriveAesKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// The key is the 16-byte MD5 digest of the password's UTF-8 bytes. The same password
		// always gives the same AES-128 key, so data stays readable only while this derivation is
		// unchanged.
		byte[] keyStart = password.getBytes("UTF-8");
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(keyStart);
		final byte[] keyData = new byte[16];
		final byte[] digested = md5.digest();
		final int count = digested.length;
		System.arraycopy(digested, 0, keyData, 0, count);
		return new SecretKeySpec(digested, "AES");
	}

	/**
	 * Loads and Returns a language ResourceBundle for a given ISO language
	 * code.
	 */
	public static ResourceBundle loadBundle(String lang) {
		ResourceBundle bundle = null;
		// A code with an underscore splits into a two-letter language and the country from index 3
		// on; for example, fr_CA gives language fr, country CA.
		if (lang.contains("_")) {
			String code = lang.substring(0, 2);
			if (code.equals("zh")) {
				// For zh, a code ending in t maps to TW and one ending in s to CN; any other
				// ending is used as the country.
				if (lang.endsWith("t"))
					bundle = ResourceBundle.getBundle("com.dorlavel.lockcrypt.lang.lang", new Locale(code, "TW"));
				else if (lang.endsWith("s"))
					bundle = ResourceBundle.getBundle("com.dorlavel.lockcrypt.lang.lang", new Locale(code, "CN"));
				else
					bundle = ResourceBundle.getBundle("com.dorlavel.lockcrypt.lang.lang", new Locale(code, lang.substring(3)));
			} else if (code.equals("he")) {
				// he maps to iw, the code Java's Locale uses for Hebrew.
				bundle = ResourceBundle.getBundle("com.dorlavel.lockcrypt.lang.lang", new Locale("iw", lang.substring(3)));
			} else
				bundle = ResourceBundle.getBundle("com.dorlavel.lockcrypt.lang.lang", new Locale(code, lang.substring(3)));
		} else if (lang.equals("ka")) {
			bundle = ResourceBundle.getBundle("com.dorlavel.lockcrypt.lang.lang", new Locale(lang));
			// Only a plain ka code applies a font to the UI defaults; every other language leaves
			// the current UI fonts alone.
			createFont(lang, true);
		} else
			bundle = ResourceBundle.getBundle("com.dorlavel.lockcrypt.lang.lang", new Locale(lang));
		return bundle;
	}

	/**
	 * Loads different default fonts based on which language is chosen and,
	 * if globalApply is set, applies the font to the UI defaults.
	 */
	public static Font createFont(String lang, boolean globalApply) {
		FontUIResource font = null;
		boolean usingLatin = true;
		// zh and iw get Arial Unicode MS, and ka gets Sylfaen. Any other code gets Arial; all
		// three are plain 12 point.
		if (lang.startsWith("zh") || lang.startsWith("iw")) {
			font = new FontUIResource("Arial Unicode MS", Font.PLAIN, 12);
			usingLatin = false;
		} else if (lang.startsWith("ka")) {
			font = new FontUIResource("Sylfaen", Font.PLAIN, 12);
			usingLatin = false;
		}
		if (font == null)
			font = new FontUIResource("Arial", Font.PLAIN, 12);
		if (globalApply) {
			UIDefaults defaults = UIManager.getDefaults();
			Enumeration<Object> e = defaults.keys();
			// In the Latin case each font default is put back as it was, so the UI fonts do not
			// change; the Arial font is only returned.
			if (usingLatin) {
				for (; e.hasMoreElements();) {
					Object key = e.nextElement();
					Object value = UIManager.get(key);
					if (value instanceof FontUIResource) {
						UIManager.put(key, value);
					}
				}
			} else {
				// Otherwise every font default is replaced, so components created after this use
				// the chosen font.
				for (; e.hasMoreElements();) {
					Object key = e.nextElement();
					Object value = UIManager.get(key);
					if (value instanceof FontUIResource)
						UIManager.put(key, font);
				}
			}
		}
		return font;
	}

	/**
	 * Opens a URL in a web browser specific to the user's OS.
	 * 
	 */
	public static void browseUrl(String url) {
		String osName = System.getProperty("os.name");
		try {
			// On Mac the Apple class is reached by reflection, so no compile-time dependency on it
			// is needed.
			if (osName.startsWith("Mac OS")) {
				Class fileMgr = Class.forName("com.apple.eio.FileManager");
				Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] { String.class });
				openURL.invoke(null, new Object[] { url });
			} else if (osName.startsWith("Windows"))
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
			else {
				String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
				String browser = null;
				// Probes each browser with which, in this order, and uses the first one found.
				// waitFor blocks until each probe ends.
				for (int count = 0; count < browsers.length && browser == null; count++)
					if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0)
						browser = browsers[count];
				if (browser == null)
					throw new Exception("Could not find web browser");
				else
					Runtime.getRuntime().exec(new String[] { browser, url });
			}
		} catch (Exception e) {
			// Every failure, including no browser found, ends in the same error dialog.
			JOptionPane.showMessageDialog(null, "There was a problem launching your browser::\n" + e.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Easy way to set GridBag constraints. The gridheight is always set to 1.
	 */
	public static void setConstraints(GridBagConstraints c, int gridy, int gridx, int gridwidth, int gridheight, int fill, int anchor, double weightx) {
		// The argument order is gridy before gridx, unlike the field order of GridBagConstraints.
		c.gridx = gridx;
		c.gridy = gridy;
		c.gridwidth = gridwidth;
		c.gridheight = 1;
		c.fill = fill;
		c.anchor = anchor;
		c.weightx = weightx;
	}

	/**
	 * Returns the index of a desired LockItem name in a group; returns -1 if
	 * not found.
	 */
	public static int indexOfName(String name, ArrayList items) {
		// Exact, case-sensitive match; the first item with that name wins. Every element must be a
		// LockItem.
		int count = items.size();
		for (int i = 0; i < count; i++)
			if (((LockItem) items.get(i)).getName().equals(name))
				return i;
		return -1;
	}

	/**
	 * Returns the row index of the desired name of a LockItem; returns -1 if
	 * not found.
	 */
	public static int indexOfTreeRow(String rowname, AccountTree tree) {
		// Compares the toString of each row's last path component; the first match wins.
		for (int i = 0; i < tree.getRowCount(); i++)
			if (tree.getPathForRow(i).getLastPathComponent().toString().equals(rowname))
				return i;
		return -1;
	}

	/**
	 * Returns the index of a desired AccountType name in a group; returns -1 if
	 * not found.
	 */
	public static int indexOfNamedItem(String typeName, ArrayList items, String type) {
		// Only the type "list" skips deleted types; any other value, such as "visible", also
		// matches deleted ones.
		if (type.equals("list")) {
			int count = items.size();
			for (int i = 0; i < count; i++)
				if ((((AccountType) items.get(i)).getName().equals(typeName)) && !(((AccountType) items.get(i)).isDeleted)) // deleted account types are skipped
					return i;
		} else {
			int count = items.size();
			for (int i = 0; i < count; i++)
				if (((AccountType) items.get(i)).getName().equals(typeName))
					return i;
		}
		return -1;
	}

	/**
	 * Returns a String that is unique in an ArrayList
	 */
	public static String uniqueName(String text, ArrayList comparisonList) {
		// Appends a space and the lowest free number. If Mail and Mail 1 exist, Mail gives Mail 2.
		if (indexOfName(text, comparisonList) < 0)
			return text;
		else {
			String newName = text;
			boolean isUnique = false;
			int index = 1;
			while (!isUnique) {
				if (indexOfName(text + " " + index, comparisonList) < 0) {
					newName = text + " " + index;
					isUnique = true;
				} else
					index++;
			}
			return newName;
		}
	}

	/**
	 * Returns a random 6-character String that starts with a letter. The
	 * isChild parameter is not used.
	 */
	public static String randomId(boolean isChild) {
		StringBuffer sb = new StringBuffer();
		Random rnd = new Random();
		String chars = "ABCEDFGHIJKLMNOPQRSTUVWXYZ0123456789~_-";
		String cap = "ABCEDFGHIJKLMNOPQRSTUVWXYZ";
		// The first character comes from capital letters only; the other five come from letters,
		// digits and ~_-.
		sb.append(cap.charAt(rnd.nextInt(cap.length() - 1)));
		for (int i = 1; i < 6; i++)
			sb.append(chars.charAt(rnd.nextInt(chars.length() - 1)));
		return sb.toString();
	}

	/**
	 * Converts a URL into a shortened String, such as "Google.com" from
	 * "http://www.google.com".
	 */
	public static String urlToLabel(String oldUrl, boolean nameOnly) {
		final StringBuffer sb = new StringBuffer();
		try {
			String fullUrl = oldUrl;
			URL url = new URL(fullUrl);
			String protocol = url.getProtocol().toLowerCase();
			String host = url.getHost();
			String file = null;
			if (nameOnly) {
				if (protocol.equals("file")) {
					file = url.getFile();
					int q = file.indexOf("?");
					// The query is cut only when something follows the ?, so a trailing ? stays in
					// the name.
					if ((q >= 0) && (file.length() - 1 > q))
						file = file.substring(0, q);
					// If the path ends in a slash there is no last segment, and the whole path is
					// kept.
					int s = file.lastIndexOf("/") + 1;
					if (s == file.length())
						sb.append(file);
					else
						sb.append(file.substring(s));
				} else {
					if (host.startsWith("www.")) {
						sb.append(host.substring(4, 5).toUpperCase()).append(host.substring(5));
					} else {
						sb.append(host.substring(0, 1).toUpperCase()).append(host.substring(1));
					}
				}
			} else {
				sb.append(protocol).append("://");
				if (protocol.equals("file")) {
					sb.append(url.getPath());
				} else {
					sb.append(url.getHost());
				}
			}
		} catch (Exception e) {
			// Any exception, such as a malformed URL or an empty host, returns the input
			// unchanged.
			sb.append(oldUrl);
		}
		return sb.toString();
	}

	/**
	 * Returns the directory (with a trailing slash) that the program is running
	 */
	public static String getAppDirectory() {
		// Strips the file: prefix, keeping the leading slash only where the separator is /. For
		// example, file:/opt/lc/LockCrypt.jar gives /opt/lc/ and file:/C:/lc/LockCrypt.jar gives
		// C:/lc/ on Windows.
		String directory = LockCrypt.class.getProtectionDomain().getCodeSource().getLocation().toString();
		directory = directory.replace("\\file:\\", "").replace("file://", "").replace("file:/", File.separatorChar == '/' ? "/" : "");
		int i = directory.indexOf("LockCrypt.jar");
		// When the code source is not LockCrypt.jar, the location is returned as stripped, without
		// cutting.
		if (i >= 0)
			directory = directory.substring(0, directory.lastIndexOf("LockCrypt.jar"));
		return directory;
	}
}
