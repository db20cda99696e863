package com.dorlavel.lockcrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JOptionPane;

import org.json.JSONObject;

/**
 * The server, running as a thread.  Stops when stopServer() is called.
 */
public class FirefoxSocket extends Thread {
	/** We use a TCP socket */
	private ServerSocket serverSock = null;
	/** A reference back to the MainFrame */
	private MainFrame parent;
	/** Whether we are listening */
	private volatile boolean listening = false;
	
	/**
	 * Create a new server.  Call stopServer() to close the socket.
	 */
	public FirefoxSocket(MainFrame parent) {
		this.parent = parent;
		ServerSocket sock = null;
		setPriority(Thread.NORM_PRIORITY + 3);
		
		try {
			// Uses the same port and host as FirefoxServer, so only one of the two can be bound at
			// a time.
			sock = new ServerSocket(1556, 2, InetAddress.getByName("localhost"));		
			serverSock = sock;
		} catch (Exception ex) {
			// On failure serverSock stays null, so run ends at once without listening.
			JOptionPane.showMessageDialog(null, parent.getBundle().getString("ERROR") + "#200: " + parent.getBundle().getString("ERR_STARTFIREFOXSERVER") + ": " + ex.getLocalizedMessage(), parent.getBundle().getString("ERROR"), JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Actually run it.  Listen for requests from Firefox and process them.
	 */
	public void run() {
		listening = true;
		
		while (listening && serverSock != null && !serverSock.isClosed()) {
			//accept the connection and create a socket worker object for it and get it to work on it
			try {
				(new SocketWorker(parent, serverSock.accept())).start();
			} catch (Exception ex) {
				//Error probably due to the "accept" call on a half-closed socket
			}
		}
	}
	
	/**
	 * @return boolean Whether we are still listening for requests
	 */
	public boolean isRunning() {
		return listening;
	}
	
	/**
	 * Stop the server from listening for new connections and close the socket
	 */
	public void stopServer() {
		// Cleared before the close so the loop exits once accept throws.
		listening = false;
		if (serverSock != null) {
			try {
				serverSock.close();
				if (parent.isDebugEnabled()) {
					JOptionPane.showMessageDialog(null, "Stopped firefox server", "Information", JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception ignore) {};
		}
	}
	
	/**
	 * Worker, which processes JSON requests from Firefox and sends a response
	 * back.<br />
	 * See SocketWorker.run() for a list of possible JSON messages likely to be received
	 */
	class SocketWorker extends Thread {
		/** A reference back to MainFrame */
		private MainFrame parent;
		/** The socket to assign to this class */
		private Socket sock;
		
		/**
		 * Given a socket, create a new thread to process it
		 * @param socket
		 */
		public SocketWorker(MainFrame parent, Socket socket) {
			this.parent = parent;
			sock = socket;
			// Workers run at maximum priority, above the listener thread.
			this.setPriority(Thread.MAX_PRIORITY);
		}
		
		/**
		 * Actually process the data.
		 */
		public void run() {
			try {
				// Autoflush applies to println only; the print of the response is flushed when out
				// is closed below.
				PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
				// No charset is given, so the platform default decodes the incoming bytes.
				BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));

				int c = 0;
				StringBuffer buffer = new StringBuffer();
				
				// Reads one char at a time up to the marker or end of stream. A client that sends
				// neither keeps this thread blocked in read.
				while ( (c = in.read()) != -1) {
					if (c == 23) {
						// end-of-message marker
	    				break;
	    			}
					buffer.append( (char) c );
				}
				
				try {
					// An empty buffer, such as from a client that closed without sending, fails
					// here and gets the malformed-JSON reply.
					JSONObject jso = new JSONObject(buffer.toString());
					String type = jso.getString("type");
					
					// A type matching none of the branches sends an empty response.
					String response = "";
					
					if (type.equals("REQUEST")) {					// request passwords
						response = this.parent.findMatchingAccounts(jso.getString("URL"));
					} else if (type.equals("PING")) {				// check we are running
						response = "PONG";
					} else if (type.equals("SAVE")) {				// save a password we submitted
						response = this.parent.saveLoginFromJson(jso);
					} else if (type.equals("NAMEENQUIRY")) {		// what's the name of the account for this domain
						response = this.parent.suggestAccounts(jso.getString("URL"));
					} else if (type.equals("EXPORT")) {				// export to Firefox
						response = this.parent.exportAccountsJson();
					} else if (type.equals("IMPORT")) {				// import from Firefox
						response = this.parent.importFirefoxPasswords(jso.getString("accounts"));
					} else if (type.equals("CHECKIFEXISTS")) {		// Check if an account exists in the DB with the same name as the one in JSON (used by firefox import)
						response = this.parent.checkAccountExists(jso);
					}
					
					System.out.println("Received " + type + ", response sent to Firefox");
					
					out.print(response);
				} catch (Exception ex) {
					// Any exception from the handlers, including a missing "URL" or "accounts"
					// key, is also reported this way.
					out.println("Malformed JSON received: " + ex.toString());
				}
				
				out.close();
				in.close();
				sock.close();
				
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
}
