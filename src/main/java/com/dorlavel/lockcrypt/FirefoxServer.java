/*
 * Listens on the loopback address, port 1556, with a backlog of two, and hands each accepted
 * connection to its own RequestHandler thread. The socket is opened in the constructor. If that
 * fails, an error dialog is shown and run exits at once, because serverSocket stays null. shutdown
 * clears the running flag and closes the socket. The blocked accept then throws and the loop
 * condition ends the thread.
 */
package com.dorlavel.lockcrypt;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JOptionPane;

public final class FirefoxServer extends Thread {

	private ServerSocket serverSocket = null;
	private MainFrame mainWindow;
    private volatile boolean running = false;

    public FirefoxServer(final MainFrame mainWindow) {

    	this.mainWindow = mainWindow;
 

        // NORM_PRIORITY is 5, so this thread runs at priority 8.
        this.setPriority(NORM_PRIORITY + 3);

        try {

            serverSocket = new ServerSocket(1556,2,
            		InetAddress.getByName("localhost"));

        } catch (Exception e) {
            
        	JOptionPane.showMessageDialog(null,
            		mainWindow.getBundle().getString("ERROR")+"#200: "
                            + mainWindow.getBundle().getString("ERR_STARTFIREFOXSERVER")+": "
                            + e.getLocalizedMessage(),
                    mainWindow.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            
        }

    }

    @Override
    public final void run() {

        running = true;

        // Exceptions from accept are swallowed, so the loop keeps retrying until the flag is
        // cleared or the socket closes.
        while (running && serverSocket != null && !serverSocket.isClosed()) {
        	
            try {

                // listen for new socket connections

            	final Socket socket = serverSocket.accept();
            	
                new RequestHandler(this,mainWindow,socket).start();

            } catch (Exception e) {
            }

        }

    }

    public final boolean isRunning() {
    	
        return running;
        
    }

    public final void shutdown() {
    	
        running = false;
        if(serverSocket!=null)
        {
        	try
        	{
	            serverSocket.close();
	            if(mainWindow.isDebugEnabled())
	            {
	            	JOptionPane.showMessageDialog(null,"Stopped firefox server","Information",JOptionPane.INFORMATION_MESSAGE);
	            }
        	}catch(Exception e){}
        }
        
    }
    
}
