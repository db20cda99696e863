package com.dorlavel.lockcrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Serves one socket connection: it reads one JSON request, writes one reply, then closes the
 * connection.
 */
final class RequestHandler extends Thread
{
	/**
	 * The server argument is not kept.
	 */
	public RequestHandler(FirefoxServer server, MainFrame frame, Socket socket)
	{
		this.frame = frame;
		this.socket = socket;
		this.setPriority(Thread.MAX_PRIORITY);
	}

	public final void run()
	{
		try
		{
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			StringBuffer input = new StringBuffer();
			int i;
			// read until end of stream or the ETB (0x17) terminator
			while((i = in.read()) != -1
				&& i != 23)
				input.append((char)i);

			try
			{
				// A parse error, a missing key or a failure inside the frame all land in the catch
				// below and become the Malformed JSON reply.
				org.json.JSONObject req = new org.json.JSONObject(input.toString());
				String type = req.getString("type");
				// An unknown type gets the empty string as its reply.
				String str = "";
				// The frame's lists and tree belong to the event thread: its answers are made there.
				if(type.equals("REQUEST"))
					str = onEventThread(() -> frame.findMatchingAccounts(req.getString("URL")));
				else if(type.equals("PING"))
					str = "PONG";
				else if(type.equals("SAVE"))
					str = onEventThread(() -> frame.saveLoginFromJson(req));
				else if(type.equals("NAMEENQUIRY"))
					str = onEventThread(() -> frame.suggestAccounts(req.getString("URL")));
				else if(type.equals("EXPORT"))
					str = onEventThread(() -> frame.exportAccountsJson());
				else if(type.equals("IMPORT"))
					// the logins may come as a JSON array or as its text
					str = onEventThread(() -> frame.importFirefoxPasswords(req.get("accounts").toString()));
				else if(type.equals("CHECKIFEXISTS"))
					str = onEventThread(() -> frame.checkAccountExists(req));
				System.out.println("Received " + type);
				// The reply uses print, not println, so it has no terminator. The client sees the
				// end when the socket closes.
				out.print(str);
			}
			catch(Exception ex)
			{
				out.println("Malformed JSON received: " + ex.toString());
			}

			out.close();
			in.close();
			socket.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// a broken connection is closed too; closing the socket closes its streams
			try { socket.close(); } catch(IOException ignore) {}
		}
	}
	
	/** Runs the work on the event thread and waits for its answer; its exception is rethrown. */
	private static String onEventThread(java.util.concurrent.Callable<String> work) throws Exception
	{
		// task.get blocks this handler thread until the event thread has run the work. Calling
		// this from the event thread itself would wait forever.
		java.util.concurrent.FutureTask<String> task = new java.util.concurrent.FutureTask<String>(work);
		javax.swing.SwingUtilities.invokeLater(task);
		try
		{
			return task.get();
		}
		catch(java.util.concurrent.ExecutionException e)
		{
			// Unwrapping lets the caller's catch report the frame's own exception. A cause that is
			// an Error stays wrapped.
			throw (e.getCause() instanceof Exception) ? (Exception)e.getCause() : e;
		}
	}
	
	private Socket socket;
	private MainFrame frame;
}
