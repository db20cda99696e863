package com.dorlavel.lockcrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

final class RequestHandler extends Thread
{
	public RequestHandler(FirefoxServer srv, MainFrame rf, Socket s)
	{
		frame = rf;
		socket = s;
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
				org.json.JSONObject req = new org.json.JSONObject(input.toString());
				String type = req.getString("type");
				String str = "";
				if(type.equals("REQUEST"))
					str = frame.findMatchingAccounts(req.getString("URL"));
				else if(type.equals("PING"))
					str = "PONG";
				else if(type.equals("SAVE"))
					str = frame.saveLoginFromJson(req);
				else if(type.equals("NAMEENQUIRY"))
					str = frame.suggestAccounts(req.getString("URL"));
				else if(type.equals("EXPORT"))
					str = frame.exportAccountsJson();
				else if(type.equals("IMPORT"))
					str = frame.importFirefoxPasswords(req.getString("accounts"));
				else if(type.equals("CHECKIFEXISTS"))
					str = frame.checkAccountExists(req);
				System.out.println("Received " + type);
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
		}
	}
	
	private Socket socket;
	private MainFrame frame;
}
