/*
 * Drives a separate autotype helper process through short TCP exchanges on localhost port 1557.
 * Each public call opens a fresh socket, writes one newline-terminated XML method element, and
 * then either closes at once or reads the helper's reply until the stream ends. ping compares a
 * raw text reply with "pong", while findWindows and getAction parse XML replies with DOCTYPE
 * declarations disallowed. launchAutoType pings first, so a helper that already answers is not
 * started again. Failures go to error dialogs built from the owner's frame and resource bundle,
 * which is the only state the class keeps.
 */
package com.dorlavel.lockcrypt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//autotype
public final class AutoTyper
{
	/**
	 * Supplies the parent frame for dialogs and the bundle for localized messages in every method.
	 */
	private DialogOwner owner;

	//constructor
	public AutoTyper(DialogOwner owner)
	{
		this.owner = owner;
	}

	//try to launch the autotype helper app
	public final void launchAutoType()
	{
		// A silent ping is used so that finding no running helper raises no dialog before the
		// launch.
		if (this.ping(true)) return;
		String exe = System.getProperty("user.dir");
		if (exe.endsWith("/")) exe += "/LockCrypt-AutoType.exe";
		else exe += "/LockCrypt-AutoType.exe";
		try
		{
			// On success this returns without waiting for the helper to start listening, so an
			// immediate call may still fail to connect.
			Runtime.getRuntime().exec(exe);
			return;
		} catch (Exception e) {
			try
			{
				// Fallback launch path, tried only when the first exec throws.
				Runtime.getRuntime().exec("C:\\Users\\DevUser\\Documents\\Coding\\LockCrypt-AutoType\\LockCrypt-AutoType\\bin\\Release\\LockCrypt-AutoType.exe");
			} catch (Exception e1) {
				System.out.println(this.owner.getBundle().getString("ERROR") + " #204: " + this.owner.getBundle().getString("ERR_LAUNCHAUTOTYPE") + ": " + exe + "\n" + e.getMessage());
			}
		}
	}

	//check if autotype is running
	public final boolean ping(boolean silent)
	{
		Socket srvSocket = null;
		boolean result = false;
		try
		{
			srvSocket = new Socket(InetAddress.getByName("localhost"), 1557);
			// The 150 ms timeout applies only to reads, so a helper that stays silent ends in
			// SocketTimeoutException and a false result.
			srvSocket.setSoTimeout(150);
			PrintWriter out = new PrintWriter(srvSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(srvSocket.getInputStream()));
			out.write("<method name=\"ping\"/>\n");
			out.flush();
			StringBuffer buffer = new StringBuffer();
			int x;
			// Reads until end of stream, so the reply counts only once the helper closes its side;
			// the whole text must be exactly "pong", with no trailing newline.
			while ((x = in.read()) != -1) 
			{
				buffer.append((char) x);
			}
			if (buffer.toString().equals("pong")) result = true;
			out.close();
			in.close();
		} catch (Exception e) { } 
		finally
		{
			if (srvSocket != null) try { srvSocket.close(); } catch (Exception ex) { }
		}
		// silent only suppresses this dialog; the returned value is the same either way.
		if (!result && !silent) JOptionPane.showMessageDialog(this.owner.getFrame(), this.owner.getBundle().getString("ERR_CONNECTAUTOTYPE"), this.owner.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		return result;
	}

	//tell the helper app to find all the open windows and return a list of them
	public final String[] findWindows()
	{
		Socket srvSocket = null;
		ArrayList<String> windows = new ArrayList<String>();
		try
		{
			srvSocket = new Socket(InetAddress.getByName("localhost"), 1557);
			srvSocket.setSoTimeout(150);
			PrintWriter out = new PrintWriter(srvSocket.getOutputStream(), true);
			int numWins;
			out.write("<method name=\"findwindows\"/>\n");
		    out.flush();
			Document doc;
			NodeList listOfWindows;
			Node node;
			NamedNodeMap attributes;
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// parse blocks until the helper closes the stream or the read timeout fires, so the
			// helper must send one complete document and then close.
			doc = docBuilder.parse(srvSocket.getInputStream());  
			doc.getDocumentElement().normalize();
			listOfWindows = doc.getElementsByTagName("window");
			numWins = listOfWindows.getLength();
			for(int i = 0; i < numWins; i++)
			{
				node = listOfWindows.item(i);
				attributes = node.getAttributes();
				// Only the first attribute's value is taken as the window name, and window
				// elements without attributes are skipped.
				if (attributes.getLength() > 0) windows.add(attributes.item(0).getNodeValue());
			}
			out.close();
		} catch (SocketTimeoutException ex) {
			JOptionPane.showMessageDialog(this.owner.getFrame(), this.owner.getBundle().getString("ERR_CONNECTAUTOTYPE"), this.owner.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this.owner.getFrame(), this.owner.getBundle().getString("ERR_CONNECTAUTOTYPE") + ":\n" + ex.getLocalizedMessage(), this.owner.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		} finally
		{
			if (srvSocket != null) try { srvSocket.close(); } catch (Exception ex) { }
		}
		// Never returns null: on any failure the dialog is shown and the array holds only the
		// names collected before it, which is none when parsing fails.
		String[] result = new String[windows.size()];
		for (int i = 0; i < result.length; i++) result[i] = windows.get(i);
		return result;
	}

	//tell the helper app to start recording mouse and keyboard input
	public final void recordAction()
	{
		Socket srvSocket = null;
		try
		{
			srvSocket = new Socket(InetAddress.getByName("localhost"), 1557);
			srvSocket.setSoTimeout(150);
			PrintWriter out = new PrintWriter(srvSocket.getOutputStream(), true);
			// Nothing is read back, so the only failures seen here come from connecting or
			// writing.
			out.write("<method name=\"recordaction\"/>\n");
			out.flush();
		} catch (SocketTimeoutException ex) {
			JOptionPane.showMessageDialog(this.owner.getFrame(), this.owner.getBundle().getString("ERR_CONNECTAUTOTYPE"), this.owner.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this.owner.getFrame(), this.owner.getBundle().getString("ERR_CONNECTAUTOTYPE") + ":\n" + ex.getLocalizedMessage(), this.owner.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		} finally
		{
			if (srvSocket != null) try { srvSocket.close(); } catch (Exception ex) { }
		}
	}

	//tell the helper app to send a list of the user's actions
	public final String getAction()
	{
		StringBuffer sb = new StringBuffer();
		Socket srvSocket = null;
		try
		{
			srvSocket = new Socket(InetAddress.getByName("localhost"), 1557);
			srvSocket.setSoTimeout(150);
			PrintWriter out = new PrintWriter(srvSocket.getOutputStream(), true);
			out.write("<method name=\"getaction\"/>\n");
			out.flush();
			Document doc;
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.parse(srvSocket.getInputStream());  
			doc.getDocumentElement().normalize();
			NodeList listOfNodes = doc.getElementsByTagName("action");
			NodeList listOfErrors = doc.getElementsByTagName("error");
			int numNodes = listOfNodes.getLength();
			int numErrors = listOfErrors.getLength();
			// An error element ends the call before any action is read; its text becomes the
			// dialog message and an empty string is returned.
			if (numErrors > 0) throw new Exception(listOfErrors.item(0).getTextContent());
			for(int i = 0; i < numNodes; i++)
			{
				Node node = listOfNodes.item(i);
				NamedNodeMap attributes = node.getAttributes();
				if (attributes.getLength() > 0)
				{
					// Lowercasing makes the match case-insensitive: an attribute value "LeftClick"
					// with text "100,200" gives the token "{MouseClick:L,100,200}", and tokens are
					// appended in document order.
					String at = attributes.item(0).getNodeValue().toLowerCase();
					if (at.equals("keys"))
						sb.append("{Keys:" + node.getChildNodes().item(0).getNodeValue() + "}");
					else if (at.equals("leftbuttonup"))
						sb.append("{MouseUp:L," + node.getChildNodes().item(0).getNodeValue() + "}");
					else if (at.equals("leftbuttondown"))
						sb.append("{MouseDown:L," + node.getChildNodes().item(0).getNodeValue() + "}");
					else if (at.equals("leftclick"))
						sb.append("{MouseClick:L," + node.getChildNodes().item(0).getNodeValue() + "}");
					else if (at.equals("rightbuttonup"))
						sb.append("{MouseUp:R," + node.getChildNodes().item(0).getNodeValue() + "}");
					else if (at.equals("rightbuttondown"))
						sb.append("{MouseDown:R," + node.getChildNodes().item(0).getNodeValue() + "}");
					else if (at.equals("rightclick"))
						sb.append("{MouseClick:R," + node.getChildNodes().item(0).getNodeValue() + "}");
					else if (at.equals("MouseWheel"))
					{
						
					}
				}
			}
			out.close();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this.owner.getFrame(), this.owner.getBundle().getString("ERR_CONNECTAUTOTYPE") + ":\n" + ex.getLocalizedMessage(), this.owner.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		} finally
		{
			if (srvSocket != null) try { srvSocket.close(); } catch (Exception ex) { }
		}
		return sb.toString();
	}

	//tell the helper app to send autotype command to the specified target window
	public final void doAutoType(String target, String config)
	{
		Socket srvSocket = null;
		try
		{
			srvSocket = new Socket(InetAddress.getByName("localhost"), 1557);
			srvSocket.setSoTimeout(150);
			PrintWriter out = new PrintWriter(srvSocket.getOutputStream(), true);
			// Both values go into element content, so only &, < and > are escaped; the method does
			// not wait for any reply.
			out.write("<method name=\"doautotype\"><param name=\"target\">" + escapeXml(target) + "</param><param name=\"config\">" + escapeXml(config) + "</param></method>\n");
			out.flush();
			out.close();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this.owner.getFrame(), this.owner.getBundle().getString("ERR_CONNECTAUTOTYPE") + ":\n" + ex.getLocalizedMessage(), this.owner.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		} finally
		{
			if (srvSocket != null) try { srvSocket.close(); } catch (Exception ex) { }
		}
	}
	
	/**
	 * Escapes the characters which would otherwise break the XML message
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so the ampersands added by the later replacements are not escaped
		// again: "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
