/*
 * Parses a URL pattern into parts with one regular expression and stores each absent part as "*".
 * matches then tests a real URL against the pattern's protocol, host and path using simple
 * wildcards: a leading "*" means ends-with, a trailing "*" means starts-with, and both mean
 * contains. User, password, port, query and ref are parsed and printed by toString but play no
 * part in matching. toString rebuilds the pattern text and omits "*" parts.
 */
package com.dorlavel.lockcrypt;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlRule implements Serializable {
	private String protocol;
	private String userName;
	private String password;
	private String host;
	private String directory;
	private String fileName;
	private String query;
	private String ref;
	private int port = -1;
	
	public UrlRule(String input) {
		// ^(?:(?![^:@]+:[^:@/]*@)([^:/?#.]+):)?(?://)?((?:(([^:@]*):?([^:@]*))?@)?([^:/?#]*)(?::(\d*))?)(((/(?:[^?#](?![^?#/]*\.[^?#/.]+(?:[?#]|$)))*/?)?([^?#/]*))(?:\?([^#]*))?(?:#(.*))?)
		
		// source, protocol, authority, userInfo, user, password, host, port, relative, path, directory, file, query, ref
		HashMap regVal = new HashMap(14);
		// The fourteen labels follow the regular expression's capture groups in order, with group
		// 0 being the whole match.
		String[] regLabels = {"source", "protocol", "authority", "userInfo", "user", "password", "host", "port", "relative", "path", "directory", "file", "query", "ref"};
		String value = "";
		
		Pattern p = Pattern.compile("^(?:(?![^:@]+:[^:@/]*@)([^:/?#.]+):)?(?://)?((?:(([^:@]*):?([^:@]*))?@)?([^:/?#]*)(?::(\\d*))?)(((/(?:[^?#](?![^?#/]*\\.[^?#/.]+(?:[?#]|$)))*/?)?([^?#/]*))(?:\\?([^#]*))?(?:#(.*))?)");
		Matcher m = p.matcher(input);
		
		if (m.find()) {
			for (int idx = 0; idx < 14; ++idx) {
				try { value = m.group(idx); }
				catch (Exception ex) { value = "*"; }
				
				// Empty or missing groups are stored as "*", which stands for "any part" here and
				// in toString.
				if (value != null && value.length() > 0)
					regVal.put(regLabels[idx], value);
				else
					regVal.put(regLabels[idx], "*");
			}
		}
		
		protocol = (String) regVal.get("protocol");
		userName = (String) regVal.get("user");
		password = (String) regVal.get("password");
		host = (String) regVal.get("host");
		directory = (String) regVal.get("directory");
		fileName = (String) regVal.get("file");
		query = (String) regVal.get("query");
		ref = (String) regVal.get("ref");
		
		value = (String) regVal.get("port");
		
		// A port that is present but too large for an int, such as 99999999999, fails to parse and
		// leaves port at -1.
		if (!value.equals("*")) {
			try { port = Integer.parseInt((String) regVal.get("port")); }
			catch (NumberFormatException ex) { }
		}
	}
	
	private String getPath() {
		return directory + fileName;
	}
	
	public final boolean matches(URL url) {
		String tmpPath;
		boolean result = false;
		
		// The path is compared only after both protocol and host match.
		if (matchesPattern(protocol, url.getProtocol()) && matchesPattern(host, url.getHost())) {
			tmpPath = url.getPath();
			
			boolean dir = false, file = false;
			
			// With no real directory, only the file part is compared, against the path minus its
			// leading slash. For example, "/login.php" is tested as "login.php"; an empty path as "".
			if (directory.equals("/") || directory.equals("*")) {
				if (matchesPattern(fileName, tmpPath.length() > 0 ? tmpPath.substring(1) : tmpPath))
					file = true;
			}
			else if (matchesPattern(getPath(), tmpPath))
				dir = true;
			
			if (dir || file)
				result = true;
		}
		
		return result;
	}
	
	private static boolean matchesPattern(String source, String candidate) {
		boolean result = false;
		int length = source.length();
		
		if (source.equalsIgnoreCase(candidate))
			result = true;
		else if (source.charAt(0) == '*') {
			if (length == 1)
				result = true;
			else if (source.charAt(length - 1) == '*' && length > 2 && candidate.contains(source.substring(1, length - 1).toLowerCase()))
				result = true;
			else if (length > 1 && candidate.endsWith(source.substring(1).toLowerCase()))
				result = true;
		}
		else if (source.charAt(length - 1) == '*') {
			if (candidate.startsWith(source.substring(0, length - 1).toLowerCase()))
				result = true;
		}
		
		return result;
	}
	
	public final String toString() {
		String ret = (protocol.equals("*") ? "" : protocol + "://");
		// With no user and no password both parts are "*", so no user info is printed; a user
		// "bob" without a password gives "bob@".
		String userInfo = userName + (password.equals("*") ? "" : ":" + password);
		
		ret += (userInfo.equals("*") ? "" : userInfo + "@");
		// The host is printed as stored, even when it is "*".
		ret += host;
		ret += (port == -1 ? "" : ":" + port);
		ret += (directory.equals("*") ? "" : directory) + (fileName.equals("*") ? "" : fileName);
		ret += (query.equals("*") ? "" : "?" + query);
		ret += (ref.equals("*") ? "" : "#" + ref);
		
		return ret;
	}
}
