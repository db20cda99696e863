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

public class AutoTyper {
	
	private BrowserBridge parent;
	
	public AutoTyper(BrowserBridge parent) {
		this.parent = parent;
	}
	
	public void launchAutoTyper() {
		// check if it's running already
		if (!canConnect(true)) {
			// it's not, let's start it
			String jarLocation = System.getProperty("user.dir");
			String exeLocation  = (jarLocation.endsWith("/") ? 
					jarLocation + "/LockCrypt-AutoType.exe" : 
					jarLocation + "/LockCrypt-AutoType.exe");

			try {
				Runtime.getRuntime().exec(exeLocation);				
			} catch (Exception e) {
				try {
					Runtime.getRuntime().exec("C:\\Users\\devuser\\Documents\\Coding\\LockCrypt-AutoType\\LockCrypt-AutoType\\bin\\Release\\LockCrypt-AutoType.exe");
				} catch (Exception ex) {
					System.out.println(this.parent.getLanguage().getString("ERROR") + " #204: " + this.parent.getLanguage().getString("ERR_LAUNCHAUTOTYPE") + ": " + exeLocation + "\n" + e.getMessage());
				}
			}
		}
	}
	
	public boolean canConnect() {
		return canConnect(false);
	}
	
	public boolean canConnect(boolean suppressError) {
		Socket sock = null;
		boolean isAlive = false;

		try {
			sock = new Socket(InetAddress.getByName("localhost"), 1557);
			sock.setSoTimeout(150);
			
			PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			
			out.write("<method name=\"ping\"/>\n");
			out.flush();

			int c = 0;
			StringBuffer buffer = new StringBuffer();

			while ((c = in.read()) != -1) {
				buffer.append((char) c);
			}
			
			if (buffer.toString().equals("pong")) {
				isAlive = true;
			}
			
			out.close();
			in.close();
		} catch (Exception ignore) {
		} finally {
			if (sock != null) {
				try {
					sock.close();
				} catch (Exception ignore) {}
			}
		}
		
		if (!isAlive && !suppressError) {
			JOptionPane.showMessageDialog(parent.getParentWindow(), parent.getLanguage().getString("ERR_CONNECTAUTOTYPE"), parent.getLanguage().getString("ERROR"), 0);
		}
		
		return isAlive;
	}
	
	/**
	 * Get the list of windows
	 * @return String[]
	 */
	public String[] getWindows() {
		Socket sock = null;
		ArrayList <String> windows = new ArrayList <String>();
		
		try {
			sock = new Socket(InetAddress.getByName("localhost"), 1557);
			sock.setSoTimeout(150);
			
			PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
			out.write("<method name=\"findwindows\"/>\n");
			out.flush();
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
		    Document doc = db.parse(sock.getInputStream());
		    doc.getDocumentElement().normalize();
		    
		    NodeList windowNodes = doc.getElementsByTagName("window");
		    
		    int numWindows = windowNodes.getLength();
		    for (int i = 0; i < numWindows; i++) {
		    	Node window = windowNodes.item(i);
		    	NamedNodeMap attrs = window.getAttributes();
		    	
		    	if (attrs.getLength() > 0) {
		    		windows.add(attrs.item(0).getNodeValue());
		    	}
		    }
		    
			out.close();
		} catch (SocketTimeoutException to) {
			JOptionPane.showMessageDialog(parent.getParentWindow(), parent.getLanguage().getString("ERR_CONNECTAUTOTYPE"), parent.getLanguage().getString("ERROR"), 0);		    
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parent.getParentWindow(), parent.getLanguage().getString("ERR_CONNECTAUTOTYPE") + ":\n" + ex.getLocalizedMessage(), parent.getLanguage().getString("ERROR"), 0);
		} finally { 
			if (sock != null) {
				try {
					sock.close();
				} catch (Exception ignore) {}
			}
		}
		
		String[] windowAry = new String[windows.size()];
		for (int i = 0; i < windowAry.length; i++) {
			windowAry[i] = windows.get(i);
		}
		
		
		return windowAry;
	}
	
	public void recordAction() {
		Socket sock = null;
		
		try {
			sock = new Socket(InetAddress.getByName("localhost"), 1557);
			sock.setSoTimeout(150);
			
			PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
			out.write("<method name=\"recordaction\"/>\n");
			
			out.flush();
		} catch (SocketTimeoutException to) {
			JOptionPane.showMessageDialog(parent.getParentWindow(), parent.getLanguage().getString("ERR_CONNECTAUTOTYPE"), parent.getLanguage().getString("ERROR"), 0);				    
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parent.getParentWindow(), parent.getLanguage().getString("ERR_CONNECTAUTOTYPE") + ":\n" + ex.getLocalizedMessage(), parent.getLanguage().getString("ERROR"), 0);
		} finally {
			if (sock != null) {
				try {
					sock.close();
				} catch (Exception ignore) {}
			}
		}		
	}
	
	public String getRecordedAction() {
		StringBuffer buffer = new StringBuffer();
		
		Socket sock = null;
		try {
			sock = new Socket(InetAddress.getByName("localhost"), 1557);
			sock.setSoTimeout(150);
			
			PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
			out.write("<method name=\"getaction\"/>\n");
			
			out.flush();
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
		    Document doc = db.parse(sock.getInputStream());
		    doc.getDocumentElement().normalize();
		    
		    NodeList actionNodes = doc.getElementsByTagName("action");
		    NodeList errorNodes = doc.getElementsByTagName("error");
		    int numActions = actionNodes.getLength();
		    int numErrors = errorNodes.getLength();
		    
		    if (numErrors > 0) {
		    	throw new Exception(errorNodes.item(0).getNodeValue());
		    }
		    
		    for (int i = 0; i < numActions; i++) {
		    	Node action = actionNodes.item(i);
		    	NamedNodeMap attrs = action.getAttributes();
		    	
		    	if (attrs.getLength() > 0) {
		    		String actionType = attrs.item(0).getNodeValue().toLowerCase();
		    		
		    		if (actionType.equals("keys")) {
		    			buffer.append("{Keys:" + action.getChildNodes().item(0).getNodeValue() + "}");
		    		} else if (actionType.equals("leftbuttonup")) {
		    			buffer.append("{MouseUp:L," + action.getChildNodes().item(0).getNodeValue() + "}");
		    		} else if (actionType.equals("leftbuttondown")) {
		    			buffer.append("{MouseDown:L," + action.getChildNodes().item(0).getNodeValue() + "}");
		    		} else if (actionType.equals("leftclick")) {
		    			buffer.append("{MouseClick:L," + action.getChildNodes().item(0).getNodeValue() + "}");
		    		} else if (actionType.equals("rightbuttonup")) {
		    			buffer.append("{MouseUp:R," + action.getChildNodes().item(0).getNodeValue() + "}");
		    		} else if (actionType.equals("rightbuttondown")) {
		    			buffer.append("{MouseDown:R," + action.getChildNodes().item(0).getNodeValue() + "}");
		    		} else if (actionType.equals("rightclick")) {
		    			buffer.append("{MouseClick:R," + action.getChildNodes().item(0).getNodeValue() + "}");
		    		} else if (actionType.equals("MouseWheel")) {
		    			// mouse wheel actions are not recorded
		    		}
		    	}
		    }
		    
			out.close();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parent.getParentWindow(), parent.getLanguage().getString("ERR_CONNECTAUTOTYPE") + ":\n" + ex.getLocalizedMessage(), parent.getLanguage().getString("ERROR"), 0);
		} finally {
			if (sock != null) {
				try {
					sock.close();
				} catch (Exception ignore) {}
			}
		}
		
		return buffer.toString();
	}
	
	public void doAutoType(String target, String config) {
		Socket sock = null;
		
		try {
			sock = new Socket(InetAddress.getByName("localhost"), 1557);
			sock.setSoTimeout(150);
			
			PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
			out.write("<method name=\"doautotype\"><param name=\"target\">" + escapeXml(target) + "</param><param name=\"config\">" + escapeXml(config) + "</param></method>\n");
			
			out.flush();
			out.close();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parent.getParentWindow(), parent.getLanguage().getString("ERR_CONNECTAUTOTYPE") + ":\n" + ex.getLocalizedMessage(), parent.getLanguage().getString("ERROR"), 0);
		} finally {
			if (sock != null) {
				try {
					sock.close();
				} catch (Exception ignore) {}
			}
		}
	}
	
	/**
	 * Escapes the characters which would otherwise break the XML message
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public void shutdown() {
		Socket sock = null;
		
		try {
			sock = new Socket(InetAddress.getByName("localhost"), 1557);
			sock.setSoTimeout(150);
			
			PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
			out.write("<method name=\"shutdown\" />\n");
			
			out.flush();
			out.close();
		} catch (Exception ignore) {
		} finally {
			if (sock != null) {
				try {
					sock.close();
				} catch (Exception ignore) {}
			}
		}
	}
}
