/*
 * Saves the types, groups and accounts held by MainFrame on a SwingWorker background thread, to
 * one of two targets. Text mode, or MySQL mode with an explicit path, writes one AES/CBC stream to
 * a file. MySQL mode without a path encrypts each value on its own into database tables. saveData
 * records the outcome in the saved field. done, which Swing runs on the event thread after
 * doInBackground returns, reads that field to decide between exiting the program and closing the
 * progress dialog.
 */
package com.dorlavel.lockcrypt;

import com.sun.crypto.provider.SunJCE;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.security.Security;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Task to save, then encrypt data on a background thread while sending
 * status updates to the UI thread for display to the user
 * 
 * @see {@link javax.swing.SwingWorker}
 */
final class SaveWorker extends SwingWorker {
    /**
     * Source of the data, the master password, database settings, debug flag, bundle and progress
     * dialog.
     */
    private MainFrame window;
    /**
     * Explicit target file; null means use the window's startup file or default database path.
     */
    private String path;
    private boolean utf8Mode;
    /**
     * When true, done exits the program after a successful save.
     */
    private boolean exitOnDone;
    /**
     * Set true only after a completed write, or when the user picks Yes after a file write error;
     * done reads it.
     */
    private boolean saved;

    /**
     * Save/Encrypt data task 
     * 
     * @param window main application window
     * @param path path to write the file
     * @param utf8Mode write the file as UTF-8 and sort the account types first
     * @param exitOnDone exit the app when done
     */
    SaveWorker(MainFrame window, String path, boolean utf8Mode, boolean exitOnDone) {
        // Only stores the arguments; nothing runs until the worker is executed.
        super();
        this.window = window;
        this.path = path;
        this.utf8Mode = utf8Mode;
        this.exitOnDone = exitOnDone;
    }

    /**
     * Save data
     * 
     * @return always true
     */
    private Boolean saveData() {
        // check for file or database
        if (window.dbMode.equals("text") || (window.dbMode.equals("mysql") && path != null)) {
            // no database so save to a file

            String filePath = null;
            // Stops the write phase when the file could not be created, so no encryption is
            // attempted.
            boolean errorCreating = false;

            // get the database file
            // either the startup file or the dbFilePath
            if (path == null) {
                // A non-empty startup file takes priority over the configured database path.
                if (window.startupFile != null && window.startupFile.length() > 0) {
                    filePath = window.startupFile;
                } else {
                    filePath = window.dbFilePath;
                }
            } else {
                filePath = path;
            }

            // if the data file doesn't exist, create it
            File checkFile = new File(filePath);
            // Only a missing file is created here; an existing file is truncated later when
            // FileOutputStream opens it.
            if (!checkFile.exists()) {
                try {
                    // be sure the parent exists
                    File parent = new File(checkFile.getParent());

                    // Missing parent directories are created first so createNewFile can succeed.
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    // A false result means no new file was made; the user sees error #219 and
                    // nothing is written.
                    if (!checkFile.createNewFile()) {
                        if (window.debugEnabled) {
                            System.out.println("Could not create file " + checkFile + " (no permission)");
                        }
                        errorCreating = true;

                        JOptionPane.showMessageDialog(window.rootFrame, window.bundle.getString("ERROR") + "#219: " + window.bundle.getString("ERR_CANTSAVEFILE") + ": " + filePath + " (Error #4b)", window.bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception x) {
                    // Any exception while creating the directories or the file ends up here as
                    // error #220.
                    if (window.debugEnabled) {
                        System.out.println("Could not create file " + checkFile + "\n" + x.getLocalizedMessage());
                    }
                    errorCreating = true;

                    JOptionPane.showMessageDialog(window.rootFrame, window.bundle.getString("ERROR") + "#220: " + window.bundle.getString("ERR_CANTSAVEFILE") + ": " + filePath + " (Error #4a)", window.bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                }
            }

            // if we were able to create the file, continue
            if (!errorCreating) {
                // The write phase; any exception in it ends in the error #221 dialog below.
                try {
                    // set up the data streams
                    Security.addProvider(new SunJCE());
                    // Kept null until the stream is built, so the close below is skipped if setup
                    // fails earlier.
                    Cipher cipher = null;
                    CipherOutputStream cos = null;

                    // get a SecretKeySpec from our master password
                    SecretKeySpec sks = LayoutHelper.deriveAesKey(window.masterPassword);

                    // set up the initialization vector
                    byte[] ivBytes = new byte[16];
                    // A fresh random IV for every save, so saving the same data twice gives
                    // different ciphertext.
                    SecureRandom sRand = SecureRandom.getInstance("SHA1PRNG");
                    sRand.nextBytes(ivBytes);
                    // 16 bytes matches the AES block size that CBC mode needs for its IV.
                    IvParameterSpec iv = new IvParameterSpec(ivBytes);

                    // set up the cipher
                    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, sks, iv);

                    // get the objects we'll be writing to the file/cipher
                    FileOutputStream fos = new FileOutputStream(filePath);
                    BufferedOutputStream out = new BufferedOutputStream(fos);
                    // The IV goes into the file unencrypted as its first 16 bytes, because
                    // decryption needs it before reading the ciphertext that follows.
                    out.write(ivBytes); // clear text iv
                    // Flushes the IV before the cipher stream wraps the same buffered stream, so
                    // the IV is written first and the ciphertext follows it.
                    out.flush();
                    // Everything written from here on is encrypted, starting with the two header
                    // lines.
                    cos = new CipherOutputStream(out, cipher);

                    // UTF-8 mode encodes every line as UTF-8 and sorts the types by name; the
                    // other branch uses the platform default charset and keeps the types in their
                    // current order. Both branches sort the accounts.
                    if (utf8Mode) {
                        cos.write("LockCrypt\n".getBytes("UTF8"));
                        cos.write("LCV2.31\n".getBytes("UTF8"));

                        // sort the types
                        Collections.sort(window.accountTypes, new EntryNameComparator(this));

                        // write out the serial strings
                        for (AccountType type : (ArrayList<AccountType>) window.accountTypes) {
                            // skip deleted types
                            if (!type.isDeleted) {
                                // Each non-deleted type becomes one JSON line; the records then
                                // appear in the order types, groups, accounts.
                                cos.write((type.toJson() + "\n").getBytes("UTF8"));

                                if (window.debugEnabled) {
                                    System.out.println(type.toJson());
                                }
                            }
                        }

                        // write out the groups
                        for (AccountGroup ag : (ArrayList<AccountGroup>) window.groups) {
                            if (!ag.isDeleted()) {
                                // Groups are written in their list order, one serial string per
                                // line.
                                cos.write((ag.toSerialString() + "\n").getBytes("UTF8"));

                                if (window.debugEnabled) {
                                    System.out.println(ag.toSerialString());
                                }
                            }
                        }

                        // sort the nodes
                        Collections.sort(window.accounts, new AccountNameComparator(this));

                        // write out the node data
                        for (Account an : (ArrayList<Account>) window.accounts) {
                            // Deleted accounts are dropped from the file, so they do not survive
                            // the save.
                            if (!an.isDeleted()) {
                                cos.write((an.toJson(true) + "\n").getBytes("UTF8"));
                            }
                        }
                    } else {
                        // getBytes without a charset uses the platform default encoding.
                        cos.write("LockCrypt\n".getBytes());
                        cos.write("LCV2.31\n".getBytes());

                        // write out the serial strings
                        for (AccountType type : (ArrayList<AccountType>) window.accountTypes) {
                            // skip deleted types
                            if (!type.isDeleted) {
                                cos.write((type.toJson() + "\n").getBytes());

                                if (window.debugEnabled) {
                                    System.out.println(type.toJson());
                                }
                            }
                        }

                        // write out the groups
                        for (AccountGroup ag : (ArrayList<AccountGroup>) window.groups) {
                            if (!ag.isDeleted()) {
                                cos.write((ag.toSerialString() + "\n").getBytes());

                                if (window.debugEnabled) {
                                    System.out.println(ag.toSerialString());
                                }
                            }
                        }

                        // sort the nodes
                        Collections.sort(window.accounts, new AccountNameComparator(this));

                        // write out the node data
                        for (Account an : (ArrayList<Account>) window.accounts) {
                            if (!an.isDeleted()) {
                                cos.write((an.toJson(true) + "\n").getBytes());
                            }
                        }
                    }

                    // close the data streams
                    if (cos != null) {
                        // Closing the CipherOutputStream finishes the cipher, writing the last
                        // PKCS5-padded block, and closes the underlying file stream; without it
                        // the file would end short of its final block.
                        cos.close();
                    }
                    saved = true;
                } catch (Exception x) {
                    if (window.debugEnabled) {
                        System.out.println("Could not write to file " + checkFile + "\n" + x.getLocalizedMessage());
                    }

                    // The button labels are fixed English text, and No (options[1]) is the default
                    // choice.
                    Object[] options = {"Yes", "No"};
                    // Yes goes on as after a save (a close still exits); No keeps the program open
                    saved = JOptionPane.showOptionDialog(window.rootFrame, window.bundle.getString("ERROR") + "#221: " + window.bundle.getString("ERR_CANTSAVEFILE") + ": " + filePath + "\n" + x.getMessage(), window.bundle.getString("ERROR"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[1]) == JOptionPane.YES_OPTION;
                }
            }
        } else if (window.dbMode.equals("mysql")) {
            // Reached only in MySQL mode when no explicit path was given.
            Connection conn = null;

            try {
                // Loads the JDBC driver reflectively; failures here fall into the class,
                // instantiation and access catches below.
                Class.forName("com.mysql.jdbc.Driver").newInstance();
                conn = DriverManager.getConnection("jdbc:mysql://" + window.dbHost + "/" + window.dbName, window.dbUser, window.dbPassword);
                Statement stmt = conn.createStatement();
                PreparedStatement ps = null;
                ResultSet rs = null;

                // Records whether the IV was just created, so the check value is inserted only on
                // the first save to a database.
                boolean genIV = false;
                byte[] iv = new byte[16];

                // generate a new iv if it doesn't exist
                try {

                    // see if there's an iv
                    stmt.executeQuery("SELECT `value` FROM `settings` WHERE `name` = 'iv'");
                    // The IV is the first 16 bytes of the stored blob; Blob.getBytes counts
                    // positions from 1.
                    rs = stmt.getResultSet();

                    while (rs.next()) {
                        iv = rs.getBlob("value").getBytes(1, 16);
                    }
                } catch (SQLException sqle) {
                    // create a new iv
                    SecureRandom sRand = SecureRandom.getInstance("SHA1PRNG");
                    // Runs when the query on the settings table fails, which includes the case
                    // where that table does not exist yet.
                    sRand.nextBytes(iv);

                    genIV = true;

                    // The name column is the primary key, so the table holds at most one row per
                    // setting name.
                    stmt.executeUpdate("CREATE TABLE IF NOT EXISTS `settings` (" +
                            "`name` varchar(255) NOT NULL," +
                            "`value` blob NOT NULL," +
                            "PRIMARY KEY  (`name`)," +
                            "UNIQUE KEY `uniquename` (`name`)" +
                            ") ENGINE=MyISAM DEFAULT CHARSET=utf8;");

                    // Stores the new IV in plain form so later saves reuse it instead of
                    // generating another.
                    ps = conn.prepareStatement("INSERT INTO `settings` (`name`,`value`) VALUES ('iv', ?)");
                    ps.setBytes(1, iv);
                    ps.executeUpdate();
                    ps.close();
                }

                // create the cipher
                Security.addProvider(new SunJCE());
                Cipher cipher = null;

                // get a SecretKeySpec from our master password
                SecretKeySpec sks = LayoutHelper.deriveAesKey(window.masterPassword);

                // The same key and IV encrypt every value in every table, and doFinal resets the
                // cipher after each call. So a given name always encrypts to the same bytes, which
                // is what lets the DELETE statements below find earlier rows.
                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                // create the cipher
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, sks, ivSpec);

                // write out our cipher verification string
                if (genIV) {
                    // Inserts the encrypted bytes of the word LockCrypt under the name check.
                    ps = conn.prepareStatement("INSERT INTO `settings` (`name`,`value`) VALUES ('check', ?)");
                    ps.setBytes(1, cipher.doFinal(new String("LockCrypt").getBytes("UTF8")));
                    ps.executeUpdate();
                    ps.close();
                }

        	    // message label
            	window.messageLabel.setText("Saving types");

                // create the account type table
                stmt.executeUpdate("CREATE TABLE IF NOT EXISTS `types` (" +
                        "`name` blob NOT NULL," +
                        "`id` blob NOT NULL," +
                        "`fields` blob NOT NULL," +
                        "`showNotes` blob NOT NULL," +
                        "`isProtected` blob NOT NULL" +
                        ") ENGINE=MyISAM DEFAULT CHARSET=utf8;");

                // update the progress bar
                setProgress(10);

                // write out the types
                for (AccountType type : (ArrayList<AccountType>) window.accountTypes) {
                    // skip inactive types
                    if (!type.active) {
                        // Inactive types are skipped entirely, so their existing rows are neither
                        // deleted nor rewritten.
                        continue;
                    }

                    // Removes the previous row for this type by matching its encrypted name; for
                    // example, a type saved last time as Email encrypts to the same bytes now, and
                    // its row is replaced.
                    ps = conn.prepareStatement("DELETE FROM `types` WHERE name = ?");
                    ps.setBytes(1, cipher.doFinal(type.getName().getBytes("UTF8")));
                    ps.executeUpdate();
                    ps.close();

                    // don't insert deleted types
                    if (type.isDeleted) {
                        // A deleted type has its row removed above and is not inserted again.
                        continue;
                    }

                    // Every column is a blob holding one separately encrypted value.
                    ps = conn.prepareStatement("INSERT INTO `types` (`name`,`id`,`fields`,`showNotes`,`isProtected`) VALUES (?, ?, ?, ?, ?)");
                    ps.setBytes(1, cipher.doFinal(type.getName().getBytes("UTF8")));
                    ps.setBytes(2, cipher.doFinal(type.getId().getBytes("UTF8")));

                    // write out the fields
                    org.json.JSONArray jsonFields = new org.json.JSONArray(type.fieldNames);
                    // The field names are stored as one encrypted JSON array string.
                    ps.setBytes(3, cipher.doFinal(jsonFields.toString().getBytes("UTF8")));

                    // Booleans are stored as the encrypted text true or false.
                    ps.setBytes(4, cipher.doFinal(Boolean.toString(type.showNotes).getBytes("UTF8")));
                    ps.setBytes(5, cipher.doFinal(Boolean.toString(type.locked).getBytes("UTF8")));

                    ps.executeUpdate();
                    ps.close();
                }

                // create the group table
                stmt.executeUpdate("CREATE TABLE IF NOT EXISTS `groups` (" +
                        "`name` blob NOT NULL," +
                        "`parent` blob NOT NULL," +
                        "`created` blob NOT NULL," +
                        "`modified` blob NOT NULL" +
                        ") ENGINE=MyISAM DEFAULT CHARSET=utf8;");

	            // message label
            	window.messageLabel.setText("Saving groups");

            	// update the progress bar
                setProgress(40);

                // write out the groups
                for (AccountGroup ag : (ArrayList<AccountGroup>) window.groups) {
                    // skip inactive groups
                    if (!ag.isActive()) {
                        // Inactive groups keep whatever rows the table already has.
                        continue;
                    }

                    // Same delete-then-insert replacement as for types, matched on the encrypted
                    // group name.
                    ps = conn.prepareStatement("DELETE FROM `groups` WHERE name = ?");
                    ps.setBytes(1, cipher.doFinal(ag.getName().getBytes("UTF8")));
                    ps.executeUpdate();
                    ps.close();

                    // don't update deleted groups
                    if (ag.isDeleted()) {
                        // Deleted groups are removed from the table and not inserted again.
                        continue;
                    }

                    ps = conn.prepareStatement("INSERT INTO `groups` (`name`,`parent`,`created`,`modified`) VALUES (?,?,?,?)");

                    ps.setBytes(1, cipher.doFinal(ag.getName().getBytes("UTF8")));
                    // getGroup supplies the value for the parent column.
                    ps.setBytes(2, cipher.doFinal(ag.getGroup().getBytes("UTF8")));
                    // Timestamps are stored as the encrypted decimal text of the long value.
                    ps.setBytes(3, cipher.doFinal(Long.toString(ag.getCreated()).getBytes("UTF8")));
                    ps.setBytes(4, cipher.doFinal(Long.toString(ag.getModified()).getBytes("UTF8")));

                    ps.executeUpdate();
                    ps.close();
                }

	            // message label
            	window.messageLabel.setText(window.bundle.getString("SAVINGACCOUNTS"));

            	// update the progress bar
                setProgress(60);

                // create the accounts table
                stmt.executeUpdate("CREATE TABLE IF NOT EXISTS `accounts` (" +
                        "`name` blob NOT NULL," +
                        "`type` blob NOT NULL," +
                        "`typeid` blob NOT NULL," +
                        "`icon` blob NOT NULL," +
                        "`group` blob NOT NULL," +
                        "`created` blob NOT NULL," +
                        "`modified` blob NOT NULL," +
                        "`showNotes` blob NOT NULL," +
                        "`notes` blob NOT NULL," +
                        "`fields` blob NOT NULL" +
                        ") ENGINE=MyISAM DEFAULT CHARSET=utf8;");

                // update the progress bar
                setProgress(70);

                // write out the accounts
                for (Account an : (ArrayList<Account>) window.accounts) {
                    // skip inactive accounts
                    if (!an.isActive()) {
                        // Inactive accounts are left untouched in the table.
                        continue;
                    }

                    // Replaces an existing account row by matching its encrypted name.
                    ps = conn.prepareStatement("DELETE FROM `accounts` WHERE name = ?");
                    ps.setBytes(1, cipher.doFinal(an.getName().getBytes("UTF8")));
                    ps.executeUpdate();
                    ps.close();

                    // don't update deleted accounts
                    if (an.isDeleted()) {
                        // Deleted accounts are removed from the table and not inserted again.
                        continue;
                    }

                    ps = conn.prepareStatement("INSERT INTO `accounts` (`name`,`type`,`typeid`,`icon`,`group`,`created`,`modified`,`showNotes`,`notes`,`fields`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    ps.setBytes(1, cipher.doFinal(an.getName().getBytes("UTF8")));
                    ps.setBytes(2, cipher.doFinal(an.getType().getBytes("UTF8")));
                    ps.setBytes(3, cipher.doFinal(an.getTypeId().getBytes("UTF8")));
                    ps.setBytes(4, cipher.doFinal(an.getIcon().getBytes("UTF8")));
                    ps.setBytes(5, cipher.doFinal(an.getGroup().getBytes("UTF8")));
                    ps.setBytes(6, cipher.doFinal(Long.toString(an.getCreated()).getBytes("UTF8")));
                    ps.setBytes(7, cipher.doFinal(Long.toString(an.getModified()).getBytes("UTF8")));
                    ps.setBytes(8, cipher.doFinal(Boolean.toString(an.isShowNotes()).getBytes("UTF8")));
                    ps.setBytes(9, cipher.doFinal(an.getNotes().getBytes("UTF8")));
                    // The fields column holds the account's toJson(false) output.
                    ps.setBytes(10, cipher.doFinal(an.toJson(false).getBytes("UTF8")));

                    ps.executeUpdate();
                    ps.close();
                }

	            // message label
            	window.messageLabel.setText(window.bundle.getString("DONE"));

            	// update the progress bar
                setProgress(100);
                // Reached only when every statement succeeded; any exception jumps past this line
                // and leaves saved false.
                saved = true;
            } catch (ClassNotFoundException e) {
                // For every database failure, Yes switches the window to text mode, which affects
                // later saves only; this save still counts as failed.
                if (JOptionPane.showConfirmDialog(null, window.bundle.getString("ERR_DBCONNECT"), window.bundle.getString("ERR_DBERROR"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    window.dbMode = "text";
                }

                if (window.debugEnabled) {
                    System.out.println("Class not found: " + e.getLocalizedMessage());
                }
            } catch (InstantiationException e) {
                if (JOptionPane.showConfirmDialog(null, window.bundle.getString("ERR_DBCONNECT"), window.bundle.getString("ERR_DBERROR"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    window.dbMode = "text";
                }

                if (window.debugEnabled) {
                    System.out.println("Could not initialize database driver: " + e.getLocalizedMessage());
                }
            } catch (IllegalAccessException e) {
                if (JOptionPane.showConfirmDialog(null, window.bundle.getString("ERR_DBCONNECT"), window.bundle.getString("ERR_DBERROR"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    window.dbMode = "text";
                }

                if (window.debugEnabled) {
                    System.out.println("Could not initialize database driver: " + e.getLocalizedMessage());
                }
            } catch (SQLException e) {
                if (JOptionPane.showConfirmDialog(null, window.bundle.getString("ERR_DBCONNECT"), window.bundle.getString("ERR_DBERROR"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    window.dbMode = "text";
                }

                if (window.debugEnabled) {
                    System.out.println("SQLException: " + e.getLocalizedMessage());
                    System.out.println("SQLState: " + e.getSQLState());
                    System.out.println("VendorError: " + e.getErrorCode());
                }
            } catch (Exception e) {
                if (JOptionPane.showConfirmDialog(null, window.bundle.getString("ERR_DBCONNECT"), window.bundle.getString("ERR_DBERROR"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    window.dbMode = "text";
                }

                if (window.debugEnabled) {
                    System.out.println("Other Exception: \n" + e.getClass() + "\n" + e.getCause() + "\n" + e.getLocalizedMessage());
                }
            } finally {
                // The connection is always closed, whether the save succeeded or failed, and an
                // error while closing is ignored.
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException ignore) {
                    }
                }
            }
        }

        // The return value is always true; the saved field is what done actually checks.
        return true;
    }

    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#done()
     */
    public final void done() {
        // now we're all done - reset to the default cursor
        window.progressFrame.setCursor(null);

        // Exits only for a save on close that succeeded, or where the user chose Yes after error
        // #221.
        if (exitOnDone && saved) {
            System.exit(0);
        } else {
            // a close whose save failed keeps the program, and shows the window its close button hid
            if (exitOnDone) window.setVisible(true);
            // close the progress dialog
            window.progressFrame.dispose();
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#doInBackground()
     */
    public final Object doInBackground() {
        // Swing calls this on a background thread; done runs on the event thread after it returns.
        return saveData();
    }
}
