/*
 * Loads the password database on a SwingWorker thread into the owner's accounts, accountTypes and
 * groups lists. doInBackground calls loadAll, which waits for the master password and then takes
 * one of two paths. In text mode, or in MySQL mode with a file given, it decrypts an AES file line
 * by line into prefixed JSON records. In MySQL mode without a file, it decrypts each column of the
 * groups, types and accounts tables. A null file path means a full reload that first empties the
 * lists, a path adds to them, and done then rebuilds the tree and selects its root.
 */
package com.dorlavel.lockcrypt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.security.Security;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dorlavel.lockcrypt.ui.PasswordDialog;

/**
 * The result type is Void because all output goes into the owner's shared lists, which done reads
 * back.
 */
final class LoadWorker extends SwingWorker<Void, Void> {

	/**
	 * Main window whose lists, settings, bundle and UI the load reads and fills; the worker keeps
	 * no data of its own.
	 */
	private MainFrame owner;
	/**
	 * Null reloads the owner's default database; otherwise it is the file to import, and its
	 * password is asked for.
	 */
	private String filePath;
	/**
	 * Chooses how each decrypted line's bytes become text: UTF-8 when true, the platform default
	 * charset when false.
	 */
	private boolean utf8Mode;
	
	LoadWorker(MainFrame owner, String filePath, boolean utf8Mode){
		this.owner = owner;
		this.filePath = filePath;
		this.utf8Mode = utf8Mode;
	}
	
	private Void loadAll(){
		this.setProgress(0);

		// clear accounts, account types and groups
		if(filePath == null) {
			// A full reload starts from empty lists; an import keeps them and adds the file's
			// items to them.
			this.owner.accounts.clear();
			this.owner.accountTypes.clear();
			this.owner.groups.clear();
		}
		
		// Polls every 500 ms until the owner has a master password; an interrupt is only printed
		// and the loop goes on, so the worker waits as long as the password stays null.
		while(this.owner.masterPassword == null){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				System.out.println(e.getLocalizedMessage());
			}
		}

		// A dbMode other than text or mysql matches neither branch, so nothing is loaded, and done
		// still runs.
		if(this.owner.dbMode.equals("text") || (this.owner.dbMode.equals("mysql") &&  filePath != null)){
			FileInputStream fis = null;
			CipherInputStream is = null;
			
			// read file if exists
			String readFilePath = null;
			if(filePath == null){
				// load startup db if set, otherwise the saved db
				if(this.owner.startupFile != null && this.owner.startupFile.length() > 0)
					readFilePath = this.owner.startupFile;
				else
					readFilePath = this.owner.dbFilePath;
			} else
				readFilePath = filePath;
			
			// A missing file loads nothing and shows no error, but the status still shows its
			// path.
			File f = new File(readFilePath);
	        try {
				if (f.exists()){
					// use the master password for the default db, otherwise prompt for one
					String passw = null;
					if(filePath == null)
						passw = this.owner.masterPassword;
					else {
						passw = PasswordDialog.askPassword(null, this.owner.bundle.getString("ENTERPASS_DESC"),
								this.owner.bundle.getString("ENTERPASS"));
						// Cancelling returns at once: the finally block has no stream to close,
						// setStatus is skipped, and done still refreshes the tree.
						if(passw == null) // cancelled password prompt
							return null;
					}

					Security.addProvider(new com.sun.crypto.provider.SunJCE());
					// The key comes from the chosen password; a wrong one is detected by the
					// LockCrypt header check below.
					SecretKeySpec aeskeySpec = LayoutHelper.deriveAesKey(passw);
					// try reading the file
					fis = new FileInputStream(f);
					BufferedInputStream bis = new BufferedInputStream(fis);
					// read, initialize and setup the AES cipher
					byte[] ivbBack = new byte[16];
					// The file starts with the 16-byte IV for CBC; everything after it is
					// ciphertext, read through the decrypting stream.
					bis.read(ivbBack, 0, 16);
					IvParameterSpec ivSpec = new IvParameterSpec(ivbBack);
					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					cipher.init(Cipher.DECRYPT_MODE, aeskeySpec, ivSpec);
					// prepare to read whole file
					is = new CipherInputStream(bis, cipher);
					int b;
					ArrayList<String> stringsRead = new ArrayList<String>();
					int currentaccLineNo = 0;
					// A line is held as ISO-8859-1 chars in line plus up to 1000 raw bytes in
					// lineB; ISO-8859-1 maps each byte to one char, so the original bytes can be
					// rebuilt later.
					StringBuffer line = new StringBuffer();
					ByteBuffer lineB = ByteBuffer.allocate(1000);

					if (utf8Mode) { // UTF-8 mode
						// read the whole file, decrypting it
						 while((b = is.read()) != -1){
							char a = (char)b;
							// newlines and control chars mark the end of a line
							if(a != '\n' && a != '\r' && b >= 20){
								// collect bytes in the buffer, appending it to line whenever it is full
								lineB.put((byte) b);
								if (lineB.position() == lineB.capacity()) {
									line.append(new String(lineB.array(), "ISO-8859-1"));
									lineB.clear();
									// Zero-filling matters: the short-line path below decodes the
									// whole 1000-byte array, and trim then strips the zero padding
									// after the data.
									for (int i = 0; i < lineB.capacity(); i++)
										lineB.put((byte) 0);
									lineB.clear();
								}
							} else {
								// process last part of line if any
								if(lineB.position() > 0 || line.length() > 0){
									String s;
									if (line.length() > 0) {
										// Example: a 2500-byte line fills lineB twice, so line
										// holds 2000 chars and lineB holds 500 bytes; both are
										// turned back into the 2500 bytes and decoded as UTF-8 in
										// one piece, so a multibyte character split across chunks
										// stays whole.
										s = new String((line.toString() + new String(lineB.array(), 0, lineB.position(), "ISO-8859-1")).getBytes("ISO-8859-1"), "UTF8").trim();
										line = new StringBuffer();
									} else
										s = new String(lineB.array(), "UTF8").trim();
									stringsRead.add(s);

									lineB.clear();
									for (int i = 0; i < lineB.capacity(); i++)
										lineB.put((byte) 0);
									lineB.clear();
								}
							}
						}
					} else { // we're not in UTF8 mode
						// read the whole file, decrypting it with the platform default charset
						while((b = is.read()) != -1){
							char a = (char)b;
							if(a != '\n' && a != '\r' && b >= 20){
								// collect bytes in the buffer, appending it to line whenever it is full
								lineB.put((byte) b);
								if (lineB.position() == lineB.capacity()) {
									line.append(new String(lineB.array(), "ISO-8859-1"));
									lineB.clear();
									for (int i = 0; i < lineB.capacity(); i++)
										lineB.put((byte) 0);
									lineB.clear();
								}
							} else {
								// process last part of line if any
								if(lineB.position() > 0 || line.length() > 0){
									String s;
									if (line.length() > 0) {
										s = new String((line.toString() + new String(lineB.array(), 0, lineB.position(), "ISO-8859-1")).getBytes("ISO-8859-1")).trim();
										line = new StringBuffer();
									} else
										s = new String(lineB.array()).trim();
									stringsRead.add(s);

									lineB.clear();
									for (int i = 0; i < lineB.capacity(); i++)
										lineB.put((byte) 0);
									lineB.clear();
								}
							}
						} 
					}
					// The first line must read exactly LockCrypt; a mismatch means the password
					// was wrong and nothing is loaded. An empty file leaves stringsRead empty, so
					// get(0) throws and the outer catch shows error 217.
					if(!stringsRead.get(0).equals("LockCrypt")){
						JOptionPane.showMessageDialog(this.owner.rootFrame,
								this.owner.bundle.getString("ERR_WRONGPASS"),
								this.owner.bundle.getString("ERROR"),
								JOptionPane.ERROR_MESSAGE);
					} else {
						// master password was correct, try parse each string into data
						for(String str: stringsRead){
							// parse each string into groups, account types, and accounts
							if(str.length() > 3){
								// Each record is a three-letter prefix (acc, typ or grp) followed
								// by a JSON object; lines of three chars or fewer, the header line
								// and any other prefix are skipped.
								try {
									String dataStart = str.substring(0, 3);
									if(dataStart.equals("acc")){
										String accData = str.substring(3);
										JSONObject acc = new JSONObject(accData);
										// LinkedHashMap keeps the fields in stored order; a
										// repeated Name keeps its first position but takes the
										// last Value.
										LinkedHashMap<String, String> accountData = new LinkedHashMap<String, String>();
										JSONArray fieldsArray = acc.getJSONArray("Fields");
										for(int fieldInc = 0; fieldInc < fieldsArray.length(); fieldInc++){
											JSONObject fieldStore = fieldsArray.getJSONObject(fieldInc);
											accountData.put(fieldStore.getString("Name"), fieldStore.getString("Value"));
										}
										// Each account carries its own AccountType built from its
										// field values, with the TypeID copied from the record.
										AccountType accountType = new AccountType(acc.getString("Type"), accountData, 
												acc.getBoolean("ShowNotes"),acc.getString("Notes"));
										accountType.setId(acc.getString("TypeID"));
										// The boolean filePath != null, passed here and for types
										// and groups, is true only for items loaded by an import.
										Account account = new Account(acc.getString("Name"), acc.getString("Type"), 
												acc.getString("Icon"), accountType, filePath != null, acc.getString("Parent"),
												acc.getLong("Created"), acc.getLong("Modified"));
										
										this.owner.accounts.add(account);
									} else if(dataStart.equals("typ")){
										JSONObject typ = new JSONObject(str.substring(3));
										JSONArray fieldsStored = typ.getJSONArray("Fields");
										ArrayList<String> fields = new ArrayList<String>(fieldsStored.length());
										for(int fieldCount = 0; fieldCount < fieldsStored.length(); fieldCount++){
											fields.add(fieldsStored.getString(fieldCount));
										}
										String[] fieldStrings = new String[fieldsStored.length()];
										fields.toArray(fieldStrings);
										
										AccountType newType = new AccountType(typ.getString("Name"), fieldStrings, filePath != null,
												typ.getBoolean("IsProtected"), typ.getBoolean("ShowNotes"));
										newType.setId(typ.getString("ID"));
										
										this.owner.accountTypes.add(newType);
									} else if(dataStart.equals("grp")){
										JSONObject grp = new JSONObject(str.substring(3));
										String name = grp.getString("Name");
										// The group named LockCrypt is skipped; any other name is
										// added with its parent and times.
										if(!name.equals("LockCrypt"))
											this.owner.groups.add(new AccountGroup(name, grp.getString("Parent"), filePath != null,
													grp.getLong("Created"), grp.getLong("Modified")));
									}
								} catch (Exception e1) {
									// A bad record reports the file and the error, then the loop
									// goes on with the next line, so one broken record does not
									// stop the load.
									JOptionPane.showMessageDialog(this.owner.rootFrame,
											this.owner.bundle.getString("ERR_LOADSETTINGS") + ": " + readFilePath + "\n" +
											e1.getLocalizedMessage(),
											this.owner.bundle.getString("ERROR"),
											JOptionPane.ERROR_MESSAGE);
									e1.printStackTrace();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Failures outside a single record, such as I/O, cipher setup or the empty-file
				// case, end here with code 217; records already added stay in the lists.
				JOptionPane.showMessageDialog(this.owner.rootFrame,
						this.owner.bundle.getString("ERROR") + "#" + "217: " + 
						this.owner.bundle.getString("ERR_LOADSETTINGS") + ": " + readFilePath + "\n" +
						e.getLocalizedMessage(),
						this.owner.bundle.getString("ERROR"),
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			} finally {
				// Closing the CipherInputStream also closes the buffered and file streams beneath
				// it; fis is closed on its own only when the decrypting stream was never created.
				try { if (is != null) is.close(); else if (fis != null) fis.close(); } catch (Exception e) { }
			}
			
			// Runs after an error in the file branch as well, but not after a cancelled prompt.
			this.owner.setStatus(readFilePath);
		} else if(this.owner.dbMode.equals("mysql")) {
			Connection con = null; // MySQL Connection
			try {
				// initialize MySQL driver
				Class.forName("com.mysql.jdbc.Driver").newInstance();
				// connect to server
				con = DriverManager.getConnection("jdbc:mysql://" + this.owner.dbHost + "/" + this.owner.dbName,
						this.owner.dbUser, this.owner.dbPassword);
				Statement st = con.createStatement();
				byte[] ivbBack = new byte[16];
				// read the ivb first
				try {
					st.executeQuery("SELECT `value` FROM settings WHERE `name` = 'iv'");
					ResultSet ivbBackSet = st.getResultSet();
					ivbBackSet.next();
					Blob b = ivbBackSet.getBlob("value");
					// The IV is the first 16 bytes of the blob in the settings row named iv;
					// Blob.getBytes counts positions from 1.
					ivbBack = b.getBytes(1, 16);
				} catch (Exception e1){
					JOptionPane.showMessageDialog(this.owner.rootFrame,
							this.owner.bundle.getString("ERROR") + "#" + "218: " +
							this.owner.bundle.getString("ERR_READIV") + "\n" +
									e1.getLocalizedMessage(),
									this.owner.bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);		
					// Returning inside the try still runs the finally block, which closes the
					// connection.
					return null; // no IV to decrypt with
				}

				Security.addProvider(new com.sun.crypto.provider.SunJCE());
				// Only the master password is used here, with no prompt, since this branch runs
				// only when no file is given.
				SecretKeySpec aeskeySpec = LayoutHelper.deriveAesKey(this.owner.masterPassword);
				Cipher cipher = null;
				String cipherTransformation = "AES/CBC/PKCS5Padding";
				IvParameterSpec ivSpec = new IvParameterSpec(ivbBack);
				// initialize AES for decrypting the contents of the db
				cipher = Cipher.getInstance(cipherTransformation);
				// One cipher decrypts every column value: each doFinal resets it to this key and
				// IV, so every value is a separate ciphertext under the same IV.
				cipher.init(Cipher.DECRYPT_MODE, aeskeySpec, ivSpec);

				// groups is a reserved word in MySQL 8, so it is quoted as everywhere else
				st.executeQuery("SELECT * FROM `groups`");
				ResultSet set = st.getResultSet();

				// Groups, then types, then accounts are read; a failure partway through leaves the
				// rows already read in the lists.
				while(set.next()){
					// process any groups
					AccountGroup group = new AccountGroup(
							new String(cipher.doFinal(set.getBytes("name")), "utf8"),
							new String(cipher.doFinal(set.getBytes("parent")), "utf8"), false,
							Long.parseLong(new String(cipher.doFinal(set.getBytes("created")))),
							Long.parseLong(new String(cipher.doFinal(set.getBytes("modified")))));
					this.owner.groups.add(group);
				}

				st.executeQuery("SELECT * FROM types");
				ResultSet typesSet = st.getResultSet();

				while(typesSet.next()){
					// process any account types
					JSONArray fieldsStored = new JSONArray(new String(cipher.doFinal(typesSet.getBytes("fields"))));
					String[] fieldStrings = new String[fieldsStored.length()];
					for(int fieldCount = 0; fieldCount < fieldsStored.length(); fieldCount++){
						fieldStrings[fieldCount] = fieldsStored.getString(fieldCount);
					}
					AccountType newType = new AccountType(
							new String(cipher.doFinal(typesSet.getBytes("name")), "utf8"), fieldStrings, false,
							Boolean.parseBoolean(new String(cipher.doFinal(typesSet.getBytes("isProtected")))),
							Boolean.parseBoolean(new String(cipher.doFinal(typesSet.getBytes("showNotes")), "utf8")));
					newType.setId(new String(cipher.doFinal(typesSet.getBytes("id")), "utf8"));
					this.owner.accountTypes.add(newType);
				} // end while typesset
				st.executeQuery("SELECT * FROM accounts");
				set = st.getResultSet();

				while(set.next()){
					// process any accounts
					String name = new String(cipher.doFinal(set.getBytes("name")), "utf8");
					String type = new String(cipher.doFinal(set.getBytes("type")), "utf8");
					String icon = new String(cipher.doFinal(set.getBytes("icon")), "utf8");
					String group = new String(cipher.doFinal(set.getBytes("group")), "utf8");
					// Times and booleans are decoded with the platform default charset.
					// Non-numeric times throw NumberFormatException, which ends the whole load in
					// the general catch, and any boolean text other than true reads as false.
					long created = Long.parseLong(new String(cipher.doFinal(set.getBytes("created"))));
					long modified = Long.parseLong(new String(cipher.doFinal(set.getBytes("modified"))));
					boolean showNotes = Boolean.parseBoolean(new String(cipher.doFinal(set.getBytes("showNotes"))));
					String notes = new String(cipher.doFinal(set.getBytes("notes")), "utf8");

					if(this.owner.debugEnabled)
						System.out.println("Acc: " + name + ", " + type + ", " + icon + ", " + group + ", " + created + ", " + modified);
					
					// For accounts, fields is a JSON array of Name/Value objects, unlike the plain
					// name array of types.
					JSONArray fieldsStored = new JSONArray(new String(cipher.doFinal(set.getBytes("fields")), "utf8"));

					// build the LinkedHashMap of Name and Value for the
					// LinkedHashMap parameter of the AccountType constructor
					int fieldCount = fieldsStored.length();
					LinkedHashMap<String, String> storedFields = new LinkedHashMap<String, String>();
					for(int fieldStore = 0; fieldStore < fieldCount; fieldStore++){
						JSONObject fieldObject = fieldsStored.getJSONObject(fieldStore);
						storedFields.put(fieldObject.getString("Name"), fieldObject.getString("Value"));
					}
					AccountType accountType	= new AccountType(type, storedFields, showNotes, notes);
					// The type ID comes from its own typeid column, while type supplies only the
					// name.
					accountType.setId(new String(cipher.doFinal(set.getBytes("typeid")), "utf8"));
					// false here is the same flag that is true for file imports.
					Account account = new Account(name, type, icon, accountType, false, group, created, modified);
					this.owner.accounts.add(account);
				} // end while set.next();
				// The status shows the host only on success; every catch below skips it.
				this.owner.setStatus(this.owner.dbHost);

			} catch (ClassNotFoundException e) {
				// All five catches show the same connect-error prompt, and Yes switches the
				// owner's dbMode to text; they differ only in their debug output.
				if(JOptionPane.showConfirmDialog(this.owner.rootFrame,
						this.owner.bundle.getString("ERR_DBCONNECT"),
						this.owner.bundle.getString("ERR_DBERROR"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					this.owner.dbMode = "text";

				if(this.owner.debugEnabled)
					System.out.println("Class not found: " + e.getLocalizedMessage());
			} catch (InstantiationException e) {
				if(JOptionPane.showConfirmDialog(this.owner.rootFrame,
						this.owner.bundle.getString("ERR_DBCONNECT"),
						this.owner.bundle.getString("ERR_DBERROR"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					this.owner.dbMode = "text";

				if(this.owner.debugEnabled)
					System.out.println("Could not initialize database driver: " + e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				if(JOptionPane.showConfirmDialog(this.owner.rootFrame,
						this.owner.bundle.getString("ERR_DBCONNECT"),
						this.owner.bundle.getString("ERR_DBERROR"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					this.owner.dbMode = "text";

				if(this.owner.debugEnabled)
					System.out.println("Could not initialize database driver: " + e.getLocalizedMessage());
			} catch (SQLException e) {
				if( JOptionPane.showConfirmDialog(this.owner.rootFrame,
						this.owner.bundle.getString("ERR_DBCONNECT"),
						this.owner.bundle.getString("ERR_DBERROR"),
	                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					this.owner.dbMode = "text";

				if(this.owner.debugEnabled){
					System.out.println("SQLException: " + e.getLocalizedMessage());
					System.out.println("SQLState: " + e.getSQLState());
					System.out.println("VendorError: " + e.getErrorCode());
				}
			} catch (Exception e) {
				if(JOptionPane.showConfirmDialog(this.owner.rootFrame,
						this.owner.bundle.getString("ERR_DBCONNECT"),
						this.owner.bundle.getString("ERR_DBERROR"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					this.owner.dbMode = "text";

				if(this.owner.debugEnabled)
					System.out.println("Other Exception: \n"
							+ e.getClass() + "\n" + e.getCause() + "\n"
							+ e.getLocalizedMessage());
			} finally {
				if (con != null) {
					try {
						con.close();
					} catch (SQLException e) {
					}
				}
			}
		}
		// Always null; the results are in the owner's lists.
		return null;
	}

	/**
	 * SwingWorker calls done on the event dispatch thread after doInBackground ends, also after an
	 * early return or an exception, so the tree is rebuilt from whatever was loaded.
	 */
	final public void done(){
		// loading is finished, refresh the tree
		this.owner.refreshTree();
		// hide the progress bar, because loading is finished
		this.owner.progressFrame.dispose();
		// select top of tree to update icons and buttons, etc
		owner.accountTree.setSelectionRow(0);
		this.owner.onTreeSelection(this.owner.rootNode);
	}

	@Override
	public final Void doInBackground(){
		// Runs on the worker thread; the whole load happens in loadAll.
		return loadAll();
	}
}
