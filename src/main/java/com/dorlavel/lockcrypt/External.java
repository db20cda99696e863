/*
 * Turns a chosen set of accounts and account types into CSV, plain text, XML (optionally
 * AES-encrypted) or an HTML page, and reads accounts and types back from the XML format. The
 * constructor fixes the selection and the flags that choose which parts are written. Each export
 * method walks the same selection and skips deleted items. XML export hands each object to one of
 * the two inner converters, and importFromXML parses the same element layout back with a DOM
 * parser. Import adds its results to the lists of the given MainFrame and refreshes its tree.
 * Every method reports failures through a Swing error dialog rather than throwing.
 */
package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.PasswordDialog;
import com.sun.crypto.provider.SunJCE;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class External {

    /**
     * Bundle of localized strings used for dialog texts, error titles and HTML labels; every
     * method reads from it, including the error paths.
     */
    private ResourceBundle lang;
    private boolean includeAccounts;
    /**
     * When true, every key of accountsToExport is written whatever its Boolean; when false only
     * entries mapped to true are.
     */
    private boolean allAccounts;
    private boolean includeTypes;
    /**
     * Account to selection flag. It is a HashMap, so accounts come out in the map's iteration
     * order, not in the order they were added.
     */
    private HashMap<Account, Boolean> accountsToExport;
    /**
     * Account types written when includeTypes is set; importFromXML reads into the parent frame's
     * lists instead of this one.
     */
    private ArrayList<AccountType> types;
    
    /** Class for the import/export functions. Converts given accounts/account types
     *  to the specified file format, which it then saves. Can also import certain
     *  file formats - the reverse is not always possible. */

    public External(ResourceBundle lang, HashMap<Account, Boolean> accounts, boolean allAccounts, boolean includeAccounts, ArrayList<AccountType> types, boolean includeTypes) {
        // Only references are stored, so changes made to the map or list before an export call
        // show up in that export.
        this.lang = lang;
        this.allAccounts = allAccounts;
        this.includeAccounts = includeAccounts;
        this.includeTypes = includeTypes;
        this.accountsToExport = accounts;
        this.types = types;
    }

    /**
     * Writes one line per account, or one line per type when accounts are not included. Types are
     * written only in the else branch, so this format never holds both. Values are put between
     * double quotes, with each double quote inside a value doubled.
     */
    public void exportToCSV(File file) {
        // Only fos is a managed resource; bos must be closed explicitly below, or bytes still in
        // its buffer never reach the file.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            if (includeAccounts) {
                for (Map.Entry<Account, Boolean> entry : accountsToExport.entrySet()) {
                    // Selection rule shared by all exporters: everything when allAccounts is set,
                    // otherwise only entries whose flag is true.
                    if (allAccounts || entry.getValue()) {
                        Account acc = entry.getKey();
                        if (!acc.isDeleted()) {
                            // Get a list of fields
                            LinkedHashMap<String, String> fieldMap = acc.getVault().getFieldMap();
                            ArrayList<String> fields = new ArrayList<String>();
                            // Combine (non-empty) field names and vals for writing to CSV
                            for (String fieldName : fieldMap.keySet()) {
                                // Empty values are left out, so a field map of user=bob and
                                // pass="" yields the single entry "user: bob".
                                if (!fieldMap.get(fieldName).isEmpty()) {
                                    fields.add(fieldName + ": " + fieldMap.get(fieldName));
                                }
                            }
                            String[] fieldArray = fields.toArray(new String[fields.size()]);
                            // Columns are name, type, type id, group, icon, created, modified,
                            // notes and all fields joined by commas into one quoted cell. A name
                            // such as say "hi" is written as "say ""hi""", so a CSV reader sees
                            // one value.
                            bos.write(new String("\"" + acc.getName().replace("\"", "\"\"") + "\",\"" + acc.getType().replace("\"", "\"\"") + "\",\"" + acc.getTypeId() + "\",\"" + acc.getGroup().replace("\"", "\"\"") + "\",\"" + acc.getIcon() + "\",\"" + acc.getCreated() + "\",\"" + acc.getModified() + "\",\"" + acc.getNotes().replace("\"", "\"\"") + "\",\"" + LayoutHelper.join(fieldArray, ",").replace("\"", "\"\"") + "\"\n").getBytes("utf-8"));
                        }
                    }
                }
            } else if (includeTypes) {
                for (AccountType type : types) {
                    if (!type.isDeleted) {
                        // Type row: name, id, show-notes flag, and the field names joined by
                        // commas inside one quoted cell.
                        bos.write(new String("\"" + type.getName().replace("\"", "\"\"") + "\",\"" + type.getId() + "\",\"" + type.getShowNotes() + "\",\"" + LayoutHelper.join(type.fieldNames, ",").replace("\"", "\"\"") + "\"\n").getBytes("utf-8"));
                    }
                }
            }

            // Flushes the buffer and closes fos; the later automatic close of fos then has nothing
            // left to do.
            bos.close();
        }
        catch (IOException e) {
            // The error is shown in a dialog and swallowed, so the caller cannot tell that the
            // file is missing or partly written.
            JOptionPane.showMessageDialog(null, lang.getString("ERROR") + "#205: " + e.getLocalizedMessage(), lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes one bracketed section per account, with its field lines and a blank line after it,
     * and then one section per type. Unlike the CSV export, both parts can appear in the same file
     * because the type block is a separate if.
     */
    public void exportToTxt(File file) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // open up the file to write
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // Day name, two-digit day, short month, year, 24-hour time and numeric zone offset;
            // used only for the readable Created and Modified lines.
            final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
            if (includeAccounts) {
                for (Map.Entry<Account, Boolean> entry : accountsToExport.entrySet()) {
                    if (allAccounts || entry.getValue()) {
                        Account acc = entry.getKey();
                        if (!acc.isDeleted()) {
                            bos.write(new String("[" + acc.getName() + "]\n").getBytes("utf-8"));
                            bos.write(new String("Group: " + acc.getGroup() + "\n").getBytes("utf-8"));
                            bos.write(new String("Type: " + acc.getType() + "\n").getBytes("utf-8"));
                            bos.write(new String("Icon: " + acc.getIcon() + "\n").getBytes("utf-8"));
                            bos.write(new String("Created: " + acc.getDateCreatedPretty(format) + "\n").getBytes("utf-8"));
                            bos.write(new String("Modified: " + acc.getDateModifiedPretty(format) + "\n").getBytes("utf-8"));
                            // Notes appear only when the account's show-notes flag is set and the
                            // text is not empty.
                            if (acc.isShowNotes() && !acc.getNotes().isEmpty()) {
                                bos.write(new String("Notes: " + acc.getNotes() + "\n").getBytes("utf-8"));
                            }
                            // Write custom fields
                            LinkedHashMap<String, String> fieldMap = acc.getVault().getFieldMap();
                            for (String fieldName : fieldMap.keySet()) {
                                String fieldVal = fieldMap.get(fieldName);
                                if (!fieldVal.isEmpty()) {
                                    // Names beginning with "~}" lose their first three characters,
                                    // so "~}xUser" is written as "User"; other names are written
                                    // as they are.
                                    bos.write(new String((fieldName.startsWith("~}") ? fieldName.substring(3) : fieldName) + ": " + fieldVal + "\n").getBytes("utf-8"));
                                }
                            }
                            // An empty line closes each account section.
                            bos.write(new String("\n").getBytes());
                        }
                    }
                }
            }
            // Not an else: types follow the accounts when both flags are set.
            if (includeTypes) {
                for (AccountType type : types) {
                    if (!type.isDeleted) {
                        bos.write(new String("[" + type.getName() + "]\n").getBytes("utf-8"));
                        bos.write(new String("ID: " + type.getId() + "\n").getBytes("utf-8"));
                        bos.write(new String("ShowNotes: " + type.getShowNotes() + "\n").getBytes("utf-8"));
                        bos.write(new String("Fields: " + LayoutHelper.join(type.fieldNames, ",") + "\n").getBytes("utf-8"));
                    }
                }
            }
            // Flushes bos and closes the file; the try-with-resources close of fos afterwards does
            // nothing more.
            bos.close();
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(null, lang.getString("ERROR") + "#206: " + e.getLocalizedMessage(), lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Serializes each selected account as a pwentry element and each type as a type element inside
     * a pwlist root. With encrypt set, the file is the 16-byte IV in the clear followed by the
     * AES/CBC ciphertext of the XML. importFromXML reads that layout back with the same password.
     */
    @SuppressWarnings("deprecation")
    public void exportToXML(File file, boolean encrypt) {
        XStream xstream = new XStream();
        // Registering the converters makes XStream write the hand-chosen child elements below
        // rather than reflecting over the objects' fields.
        xstream.registerConverter(new AccountConverter());
        xstream.alias("pwentry", Account.class);
        xstream.registerConverter(new TypeConverter());
        xstream.alias("type", AccountType.class);

        try {
            ObjectOutputStream out = null;

            if (encrypt) {
                String key = PasswordDialog.askPassword(null, lang.getString("ENTERFILEPASS"), lang.getString("ENTERPASS"));

                // A null password means the dialog was cancelled; returning here happens before
                // the file is opened, so an existing file keeps its contents.
                if (key == null) {
                    return;
                }

                // AES encryption with a key derived from the given password
                Security.addProvider(new SunJCE());
                // The key comes entirely from the password through LayoutHelper.deriveAesKey. Import must
                // derive it the same way, or decryption fails.
                SecretKeySpec secretKey = LayoutHelper.deriveAesKey(key);

                // Initialization Vector
                byte[] iv = new byte[16];
                // A new random IV is drawn for each export, so the same data and password still
                // give a different ciphertext each time.
                SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
                sr.nextBytes(iv);
                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                // Cipher, mode and padding must match what importFromXML initialises for
                // decryption.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);

                // FileOutputStream of the user's file - write the IV, then construct a CipherOutputStream to encrypt on the fly
                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                // The IV goes out before the cipher stream wraps bos, so it stays unencrypted as
                // the first 16 bytes, which is what import reads before decrypting.
                bos.write(iv);
                // Flushing pushes the IV through before any ciphertext is written to the same
                // buffer.
                bos.flush();
                CipherOutputStream cos = new CipherOutputStream(bos, cipher);

                // Objects written to this stream are placed inside a root element named pwlist.
                out = xstream.createObjectOutputStream(cos, "pwlist");
            }
            else {
                // Plain branch: the XML declaration and a generator comment are written first,
                // then XStream appends the pwlist element after them.
                BufferedWriter br = new BufferedWriter(new FileWriter(file));
                br.write("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n");
                br.write("<!-- generator=\"LockCrypt 2.31 by Alex Sample\" -->\n");
                out = xstream.createObjectOutputStream(br, "pwlist");
            }

            // Same selection rule and deleted-item skip as the other exporters.
            if (includeAccounts) {
                for (Map.Entry<Account, Boolean> entry : accountsToExport.entrySet()) {
                    if (allAccounts || entry.getValue()) {
                        Account acc = entry.getKey();
                        if (!acc.isDeleted()) {
                            out.writeObject(acc);
                        }
                    }
                }
            }
            if (includeTypes) {
                for (AccountType type : types) {
                    if (!type.isDeleted) {
                        out.writeObject(type);
                    }
                }
            }

            // Closing ends the pwlist element and closes the stream chain. For the cipher stream
            // it also writes the final padded block; without it the file would end mid-block and
            // could not be decrypted.
            out.close();
        }

        // Show an error message if something goes wrong
        catch (IOException e) {
            JOptionPane.showMessageDialog(null, lang.getString("ERROR") + "#207: " + e.getLocalizedMessage(), lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception ex) {
            // Any non-I/O failure, such as a missing cipher or provider, is reported under the
            // same code as I/O errors.
            JOptionPane.showMessageDialog(null, lang.getString("ERROR") + "#207: " + ex.getLocalizedMessage(), lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Builds the whole page in memory and writes it in one go. Accounts are grouped into one table
     * per group, and types share one extra table. A stylesheet found beside the running code is
     * copied next to the output and linked; otherwise an inline style block is used.
     */
    public void exportToHTML(File file) {
        try {
            // Open up the file to write
            BufferedWriter out = new BufferedWriter(new FileWriter(file.getPath()));

            // Begin composing the HTML file.
            StringBuffer buf = new StringBuffer();
            // Basic headers and stuff
            buf.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n\n")
                    .append("<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n<meta name=\"generator\" content=\"LockCrypt ").append(Constants.LC_VER).append("\" />\n")
                    .append("<!-- Generated by LockCrypt by Alex Sample - http://www.vault-app.example -->\n");
            // Stylesheet can be included with the JAR - this writes it to lockcrypt_files
            boolean cssIncluded = false;
            try {
                // Location the classes were loaded from; its parent directory is where the
                // stylesheet is looked for.
                URL jarURL = getClass().getProtectionDomain().getCodeSource().getLocation();
                String jarDir = new File(jarURL.toURI()).getParent();
                // Copy the stylesheet next to the exported file if it exists
                File templateFile = new File(jarDir + File.separator + "lockcrypt.css");
                if (templateFile.exists()) {
                    try {
                        // The lockcrypt_files folder sits next to the exported page, so the
                        // relative href below resolves when the page is opened.
                        File filesDir = new File(file.getParent() + File.separator + "lockcrypt_files");
                        if (!filesDir.exists()) {
                            filesDir.mkdir();
                        }

                        copyFile(templateFile, new File(file.getParent() + File.separator + "lockcrypt_files" + File.separator + "lockcrypt.css"));
                        buf.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"lockcrypt_files/lockcrypt.css\" />\n");
                        cssIncluded = true;
                    }
                    catch (Exception cssEx) {
                        // A failed copy does not stop the export: cssIncluded stays false and the
                        // inline style is used instead.
                        JOptionPane.showMessageDialog(null, lang.getString("ERROR") + "#208: " + cssEx.getLocalizedMessage(), lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            } catch(Exception ex) {
                // If the code location cannot be resolved, the export is abandoned: the empty file
                // already created is closed and deleted before returning.
                JOptionPane.showMessageDialog(null, lang.getString("ERROR") + "#209: " + ex.getLocalizedMessage(), lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                out.close();
                file.delete();
                return;
            }
            // Fallback whenever no stylesheet was linked, either because none exists beside the
            // code or because copying it failed.
            if (!cssIncluded) {
                buf.append("<style type=\"text/css\">*{margin:0;padding:0;outline:0}html,body{ height:100%; min-height:100%}body{ margin:0; padding:0; font-size:62.5%; font-family:Verdana,Arial,Sans-Serif,Helvetica; background:#7F4D37; color:#000;}#wrapper{ margin:0 auto; background:#F9E8A3; width:50%; padding:1em}table.group{width:100%;font-size:1em;margin:0 auto 2em auto;border:1px solid #666;background:#faf4dc;padding:1em}div.footer{text-align:center}td.divider{width:100%;height:1em;text-align:center;font-size:1.5em;color:}hr{display:none}h1{margin:0.5em 0 1em 0}h2{font-size:1.8em}h3{font-size:1.4em;margin-left:6em}h4{font-size:1em;font-weight:bold;text-align:right;padding-right:0.5em}td.fieldname{width:25%}</style>\n");
            }

            buf.append("<title>").append(lang.getString("HTML_TITLE")).append("</title>\n</head>\n\n<body>\n<div id=\"wrapper\">\n\t<h1>").append(lang.getString("HTML_TITLE")).append("</h1>\n");

            // Group name to that group's table markup. Because it is a HashMap, groups appear in
            // hash order, not in the order of first use.
            HashMap<String, StringBuffer> accGroups = new HashMap<String, StringBuffer>();

            if (includeAccounts) {
                for (Map.Entry<Account, Boolean> entry : accountsToExport.entrySet()) {
                    if (allAccounts || entry.getValue()) {
                        Account acc = entry.getKey();
                        if (!acc.isDeleted()) {
                            String accGroup = acc.getGroup();
                            StringBuffer groupBuffer;
                            // The first account in a group opens its table and heading; each later
                            // one gets a divider first. Three accounts in one group give heading,
                            // account, divider, account, divider, account.
                            if (!accGroups.containsKey(accGroup)) {
                                groupBuffer = new StringBuffer("\t<table class=\"group\">\n\t\t<tr>\n\t\t\t<td colspan=\"2\" class=\"grouptitle\"><h2>");
                                groupBuffer.append(StringEscapeUtils.escapeHtml(accGroup)).append("</h2></td>\n\t\t</tr>\n");
                                accGroups.put(accGroup, groupBuffer);
                            }
                            else {
                                // Divider between elements
                                groupBuffer = accGroups.get(accGroup);
                                groupBuffer.append("\t\t<tr><td colspan=\"2\" class=\"divider\">\n\t\t\t<p>&diams;&nbsp;&diams;&nbsp;&diams;</p><hr />\n\t\t</td></tr>\n");
                            }

                            // Create this account's header
                            groupBuffer.append("\t\t<tr>\n\t\t\t<td colspan=\"2\"><h3>").append(StringEscapeUtils.escapeHtml(acc.getName())).append("</h3></td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td class=\"fieldname\"><h4>").append(StringEscapeUtils.escapeHtml(lang.getString("TYPE"))).append("</h4></td>\n\t\t\t<td>").append(StringEscapeUtils.escapeHtml(acc.getType())).append("</td>\n\t\t</tr>\n");
                            // Write custom fields
                            LinkedHashMap<String, String> fieldMap = acc.getVault().getFieldMap();
                            for (String fieldName : fieldMap.keySet()) {
                                String fieldVal = fieldMap.get(fieldName);
                                if (!fieldVal.isEmpty()) {
                                    // The "~}" prefix is stripped as in the text export; only
                                    // non-empty values get a row.
                                    groupBuffer.append("\t\t<tr>\n\t\t\t<td class=\"fieldname\"><h4>").append(StringEscapeUtils.escapeHtml(fieldName.startsWith("~}") ? fieldName.substring(3) : fieldName)).append("</h4></td>\n\t\t\t<td>").append(StringEscapeUtils.escapeHtml(fieldVal)).append("</td>\n\t\t</tr>\n");
                                }
                            }
                            // Here notes come after the fields, while the text export writes them
                            // before the fields.
                            if (acc.isShowNotes() && !acc.getNotes().isEmpty()) {
                                groupBuffer.append("\t\t<tr>\n\t\t\t<td class=\"fieldname\"><h4>").append(StringEscapeUtils.escapeHtml(lang.getString("NOTES"))).append("</h4></td>\n\t\t\t<td>").append(StringEscapeUtils.escapeHtml(acc.getNotes())).append("</td>\n\t\t</tr>\n");
                            }
                        }
                    }
                }
                // Write all the accounts
                for (StringBuffer group : accGroups.values()) {
                    group.append("\t</table>\n");
                    buf.append(group);
                }
            }
            if (includeTypes) {
                buf.append("\t<table class=\"group\">\n\t\t<tr>\n\t\t\t<td colspan=\"2\" class=\"grouptitle\"><h2>" + lang.getString("ACCOUNTTYPES") + "</h2></td>\n\t\t</tr>");
                // Tracks the first type written, so dividers appear only between types and never
                // before the first or after the last.
                boolean firstType = true;
                for (AccountType type : types) {
                    if (!type.isDeleted) {
                        if (!firstType) {
                            buf.append("\t\t<tr><td colspan=\"2\" class=\"divider\">\n\t\t\t<p>&diams;&nbsp;&diams;&nbsp;&diams;</p><hr />\n\t\t</td></tr>\n");
                        }
                        firstType = false;
                        buf.append("\t\t<tr>\n\t\t\t<td colspan=\"2\"><h3>").append(StringEscapeUtils.escapeHtml(type.getName())).append("</h3></td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td class=\"fieldname\"><h4>").append(StringEscapeUtils.escapeHtml(lang.getString("FIELDS"))).append("</h4></td>\n\t\t\t<td>").append(StringEscapeUtils.escapeHtml(LayoutHelper.join(type.fieldNames, ", "))).append("</td>\n\t\t</tr>\n");

                    }
                }
                // Closes the types table even when every type is deleted, which leaves only its
                // heading row.
                buf.append("\t</table>\n");
            }

            // Write footer
            buf.append("\t<!-- Every time you remove a copyright notice, God kills a kitten. Please, think of the kittens. -->\n")
                .append("\t<div class=\"footer\">\n\t\t<p>Generated by <a href=\"http://www.vault-app.example/\">LockCrypt ").append(Constants.LC_VER).append("</a></p>\n")
                .append("\t\t<p>&copy; 2008 Alex Sample</p>\n\t</div>\n</div>\n</body>\n</html>");

            // Write out to file
            out.write(buf.toString());
            // Closing flushes the buffered writer; without it the page could be left empty or cut
            // short.
            out.close();
        }

        // Show an error message if something goes wrong
        catch (Exception e) {
            // Any failure while building or writing the page ends here with code 210; a file
            // already created is left in place.
            JOptionPane.showMessageDialog(null, lang.getString("ERROR") + "#210: " + e.getLocalizedMessage(), lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Copies in 1 KB chunks; writing only i bytes keeps the last partial chunk from carrying stale
     * bytes. Exceptions reach the caller, and exportToHTML catches them.
     */
    public void copyFile(File in, File out) throws FileNotFoundException, IOException {
        FileInputStream fis  = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);
        byte[] buf = new byte[1024];
        int i = 0;
        while ((i = fis.read(buf)) != -1) {
            fos.write(buf, 0, i);
        }
        fis.close();
        fos.close();
    }

    // Import methods ----------------------------------------------------------
    public void importFromXML(File file, MainFrame parent, boolean encrypt) {
        try {
            // Must read the format used by AccountConverter.marshal. The day is read with or without
            // zero padding, so 5 March 2009 14:07:09 reads from "2009-03-05T14:07:09" as from the
            // older "2009-03-5T14:07:09". Parsing uses the local time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-d'T'HH:mm:ss"); // date format of the stored timestamps
            // One timestamp shared by every entry in this import that lacks a created or modified
            // date.
            long curDate = new Date().getTime();

            // Load up File
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Don't resolve external entities or DTDs from the imported file
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = null;
            if (encrypt) {
                // Ask for user's password, then decrypt the CipherInputStream to parse the XML
                String key = PasswordDialog.askPassword(parent, lang.getString("ENTERPASS_DESC"), lang.getString("ENTERPASS"));

                if (key == null) {
                    return;
                }

                // AES decryption with a key derived from the given password
                Security.addProvider(new SunJCE());
                // Must derive the key exactly as exportToXML does; any other password gives a
                // different key and the bytes will not decrypt to valid XML.
                SecretKeySpec secretKey = LayoutHelper.deriveAesKey(key);

                // FileInputStream of the user's file - read the IV, then construct a CipherInputStream to decrypt on the fly
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] iv = new byte[16];
                // These are the clear IV bytes that exportToXML writes ahead of the ciphertext.
                bis.read(iv, 0, 16);
                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                CipherInputStream cis = new CipherInputStream(bis, cipher);
                // The parser pulls its data through the cipher stream, so decryption happens as it
                // reads.
                doc = db.parse(cis);
            }
            else {
                doc = db.parse(file);
            }

            // Normalizing merges adjacent text nodes, so item(0) of an element's children holds
            // its whole text, which the loops below depend on.
            doc.getDocumentElement().normalize();

            // Declared outside both loops because the account loop and the type loop each reuse
            // it.
            String name = null;

            if (includeAccounts) {
                NodeList accEntries = doc.getElementsByTagName("pwentry");

                // pre-declare some vars
                String type = null;
                String typeid = null;
                String icon = null;
                String group = null;
                String notes = "";
                Long created = null;
                Long modified = null;

                // Both answers carry across entries for the rest of this import: yesToAll
                // overwrites every later duplicate, and noToAll turns positive once "No to all" is
                // chosen, skipping every later duplicate.
                boolean yesToAll = false;
                int noToAll = -1;

                // loop through <pwentry>
                for (int i = 0; i < accEntries.getLength(); i++) {
                    Node node = accEntries.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element thisNode = (Element) node;
                        NodeList subNodes = thisNode.getChildNodes();
                        // reset back to defaults
                        name = null;
                        type = null;
                        typeid = null;
                        icon = null;
                        group = null;
                        notes = "";
                        created = null;
                        modified = null;
                        boolean showNotes = false;
                        LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

                        // Check to see if this account uses <field> or name:value pairs
                        NodeList fieldNodes = thisNode.getElementsByTagName("field");
                        int numFields = fieldNodes.getLength();
                        boolean pre184 = true;

                        if (numFields > 0) {
                            pre184 = false;
                        }

                        // loop through the node's children
                        for (int j = 0; j < subNodes.getLength(); j++) {
                            Node thisAttributeNode = subNodes.item(j);
                            if (thisAttributeNode.getNodeType() == Node.ELEMENT_NODE) {
                                String thisAttribute = thisAttributeNode.getNodeName();
                                NodeList nodeVals = thisAttributeNode.getChildNodes();

                                // Empty elements such as <notes/> have no child nodes and are
                                // skipped, so the defaults applied after this loop take effect for
                                // them.
                                if (nodeVals.getLength() > 0) {
                                    String thisValue = nodeVals.item(0).getNodeValue();

                                    if (thisAttribute.equals("title")) {
                                        name = StringEscapeUtils.unescapeHtml(thisValue);
                                    }
                                    else if (thisAttribute.equals("type")) {
                                        type = StringEscapeUtils.unescapeHtml(thisValue);
                                    }
                                    else if (thisAttribute.equals("typeid")) {
                                        typeid = StringEscapeUtils.unescapeHtml(thisValue);
                                    }
                                    else if (thisAttribute.equals("icon")) {
                                        // Validate <icon></icon> so that it doesn't include invalid icons
                                        if (LayoutHelper.containsString(Constants.iconNames, thisValue)) {
                                            icon = thisValue;
                                        }
                                        else {
                                            icon = "default";
                                        }
                                    }
                                    else if (thisAttribute.equals("group")) {
                                        group = StringEscapeUtils.unescapeHtml(thisValue);
                                    }
                                    // Import dates
                                    else if (thisAttribute.equals("created") || thisAttribute.equals("creationtime")) {
                                        // Both element names are accepted; the converter writes
                                        // creationtime and lastmodtime. A value the pattern cannot
                                        // parse throws, and the import stops under error 212 while
                                        // accounts already added stay added.
                                        created = df.parse(thisValue).getTime();
                                    }
                                    else if (thisAttribute.equals("modified") || thisAttribute.equals("lastmodtime")) {
                                        modified = df.parse(thisValue).getTime();
                                    }
                                    else if (thisAttribute.equals("shownotes")) {
                                        showNotes = Boolean.parseBoolean(thisValue);
                                    }
                                    else if (thisAttribute.equals("notes")) {
                                        notes = StringEscapeUtils.unescapeHtml(thisValue);
                                    }
                                    // Fields stored as <field> elements
                                    else if (thisAttribute.equals("fields")) {
                                        // assign field names and values in this section to the hashmap by looping through the <field> elements
                                            for (int k = 0; k < numFields; k++) {
                                            Node thisField = fieldNodes.item(k);
                                            // retrieve the 'name' attribute
                                            NamedNodeMap attributes = thisField.getAttributes();
                                            String fieldName = attributes.getNamedItem("name").getNodeValue();
                                            // Retrieve the field value and put this name/value pair into the map
                                            fields.put(StringEscapeUtils.unescapeHtml(fieldName), StringEscapeUtils.unescapeHtml(thisField.getChildNodes().item(0).getNodeValue()));
                                        }
                                    }
                                    // Fields stored as name:value elements
                                    else if (pre184 == true) {
                                        // Older layout: the element name is the field name, with
                                        // "__" turned into a space, so
                                        // <User__Name>bob</User__Name> gives the field "User Name"
                                        // with the value bob. Only names not matched by an earlier
                                        // branch get here.
                                        fields.put(StringEscapeUtils.unescapeHtml(thisAttribute.replaceAll("__" , " ")), StringEscapeUtils.unescapeHtml(thisValue));
                                    }
                                }
                            }
                        }

                        // Try to compensate for any missing items
                        if (icon == null) {
                            icon = "default";
                        }
                        if (type == null) {
                            type = "Blank";
                        }
                        // With no typeid, a type of "website", matched case-insensitively or by
                        // its localized name, gets "__pass"; any other type gets "GQFRST".
                        if (typeid == null) {
                            // Default type ID depends on whether this is a website account
                            if (type.equalsIgnoreCase("website") || type.equalsIgnoreCase(lang.getString("WEBSITE"))) {
                                typeid = "__pass";
                            }
                            else {
                                typeid = "GQFRST";
                            }
                        }
                        if (group == null) {
                            group = "LockCrypt";
                        }
                        // Add the account group if it doesn't exist
                        else if (!group.equals("LockCrypt") && LayoutHelper.indexOfName(group, parent.groups) < 0) {
                            parent.groups.add(new AccountGroup(group, "LockCrypt", true));
                        }
                        // Auto-generate a name & dates, if some are missing
                        if (name == null) {
                            // Generates a name from "Account" that does not clash with the names
                            // in parent.accounts.
                            name = LayoutHelper.uniqueName("Account", parent.accounts);
                        }
                        if (created == null) {
                            created = curDate;
                        }
                        if (modified == null) {
                            modified = curDate;
                        }

                        // Add the account - ask whether to replace it if a duplicate is found
                        // Check to see if a dataset already exists with this name
                        if (LayoutHelper.indexOfTreeRow(name, parent.accountTree) >= 0) {
                            // Also check noToAll
                            if (noToAll > 0) {
                                continue;
                            }

                            boolean overWrite = false;

                            // Create an overwrite box, if necessary
                            if (yesToAll) {
                                overWrite = true;
                            }
                            else {
                                MessageFormat formatter = new MessageFormat(lang.getString("OVERWRITEACCOUNT"));
                                Object[] buttonOptions = { lang.getString("YES"), lang.getString("YESTOALL"), lang.getString("NO"), lang.getString("NOTOALL") };

                                // The button order fixes the indices: 0 yes, 1 yes to all, 2 no, 3
                                // no to all. Choosing "No" or closing the dialog returns a value
                                // no case matches, so overWrite stays false and the entry is
                                // dropped.
                                int ret = JOptionPane.showOptionDialog(parent, formatter.format(new Object[] { name }), lang.getString("INFORMATION"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttonOptions, buttonOptions[0]);

                                switch(ret) {
                                    case 0:
                                        overWrite = true;
                                        break;
                                    case 1:
                                        yesToAll = true;
                                        overWrite = true;
                                        break;
                                    case 3:
                                        noToAll = 1;
                                        break;
                                }
                            }

                            // Overwrite?
                            if (overWrite) {
                                // The entry's own fields, notes and show-notes flag are carried
                                // into a new AccountType, which is attached to the account.
                                AccountType accType = new AccountType(type, fields, showNotes, notes);
                                accType.setId(typeid);
                                // Replace the old account with this new one
                                parent.accounts.remove(LayoutHelper.indexOfName(name, parent.accounts));
                                parent.accounts.add(new Account(name, type, icon, accType, true, group, created.longValue(), modified.longValue()));
                            }
                        }
                        else {
                            // Add the new account
                            AccountType accType = new AccountType(type, fields, showNotes, notes);
                            accType.setId(typeid);
                            parent.accounts.add(new Account(name, type, icon, accType, true, group, created.longValue(), modified.longValue()));
                        }
                    }
                }
            }
            // Only title, field and shownotes children are read for each type; other children are
            // ignored.
            if (includeTypes) {
                NodeList typeEntries = doc.getElementsByTagName("type");

                for (int i = 0; i < typeEntries.getLength(); i++) {
                    Node node = typeEntries.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element thisNode = (Element) node;
                        NodeList subNodes = thisNode.getChildNodes();
                        name = null;
                        ArrayList<String> fieldsAry = new ArrayList<String>();
                        boolean showNotes = false;
                        for (int j = 0; j < subNodes.getLength(); j++) {
                            Node thisAttributeNode = subNodes.item(j);
                            if (thisAttributeNode.getNodeType() == Node.ELEMENT_NODE) {
                                String thisAttribute = thisAttributeNode.getNodeName();
                                NodeList nodeVals = thisAttributeNode.getChildNodes();

                                if (nodeVals.getLength() > 0) {
                                    String thisValue = nodeVals.item(0).getNodeValue();

                                    if (thisAttribute.equals("title")) {
                                        name = StringEscapeUtils.unescapeHtml(thisValue);
                                    }
                                    else if (thisAttribute.equals("field")) {
                                        fieldsAry.add(StringEscapeUtils.unescapeHtml(thisValue));
                                    }
                                    else if (thisAttribute.equals("shownotes")) {
                                        showNotes = Boolean.parseBoolean(thisValue);
                                    }
                                }
                            }
                        }
                        // Check to make sure this name isn't a duplicate
                        if (name != null && LayoutHelper.indexOfNamedItem(name, parent.accountTypes, "types") < 0) {
                            // Turn the fields ArrayList into a string[] then create the object
                            String[] fields = new String[fieldsAry.size()];
                            fieldsAry.toArray(fields);
                            parent.accountTypes.add(new AccountType(name, fields, true, false, showNotes));
                        }
                    }
                }
            }
            // Update the account tree
            parent.refreshTree();
        }
        catch(IOException e) {
            // I/O problems, such as an unreadable file, get code 211 and the cannot-open title.
            JOptionPane.showMessageDialog(parent, lang.getString("ERROR") + "#211: " + e.getLocalizedMessage(), lang.getString("ERR_CANTOPENFILE"), JOptionPane.ERROR_MESSAGE);
        }
        catch(Exception e) {
            // Every other failure, including XML parse, cipher and date errors, gets code 212 with
            // its cause shown.
            JOptionPane.showMessageDialog(parent, lang.getString("ERROR") + "#212: " + e.getCause() + "\n" + e.getLocalizedMessage(), lang.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes an Account as title, type, typeid, icon, group, creationtime, lastmodtime, shownotes,
     * notes and a fields element holding one <field name=...> per non-empty value. These are the
     * element names importFromXML reads.
     */
    class AccountConverter implements Converter {
        @SuppressWarnings("unchecked")
        public boolean canConvert(Class type) {
            return type.equals(Account.class);
        }

        public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
            Account account = (Account) value;
            writer.startNode("title");
            // Text is HTML-escaped before XStream adds its own XML escaping. The importer undoes
            // the XML layer when parsing and then applies unescapeHtml.
            writer.setValue(StringEscapeUtils.escapeHtml(account.getName()));
            writer.endNode();
            writer.startNode("type");
            writer.setValue(StringEscapeUtils.escapeHtml(account.getType()));
            writer.endNode();
            writer.startNode("typeid");
            writer.setValue(StringEscapeUtils.escapeHtml(account.getTypeId()));
            writer.endNode();
            writer.startNode("icon");
            // Written without escaping; on import it is checked against the known icon names.
            writer.setValue(account.getIcon());
            writer.endNode();

            writer.startNode("group");
            writer.setValue(StringEscapeUtils.escapeHtml(account.getGroup()));
            writer.endNode();

            // Must stay readable by the pattern importFromXML parses with.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            writer.startNode("creationtime");
            writer.setValue(df.format(account.getDateCreated()));
            writer.endNode();
            writer.startNode("lastmodtime");
            writer.setValue(df.format(account.getDateModified()));
            writer.endNode();
            writer.startNode("shownotes");
            writer.setValue(Boolean.toString(account.isShowNotes()));
            writer.endNode();
            writer.startNode("notes");
            writer.setValue(StringEscapeUtils.escapeHtml(account.getNotes()));
            writer.endNode();

            // An account with no non-empty fields gets an empty fields element. On import no
            // <field> is found and the older layout is assumed, but the empty element has no
            // children, so no field is added.
            writer.startNode("fields");
            LinkedHashMap<String, String> fieldMap = account.getVault().getFieldMap();
            for (String fieldName : fieldMap.keySet()) {
                String fieldVal = fieldMap.get(fieldName);
                if (!fieldVal.isEmpty()) {
                    writer.startNode("field");
                    writer.addAttribute("name", StringEscapeUtils.escapeHtml(fieldName));
                    writer.setValue(StringEscapeUtils.escapeHtml(fieldVal));
                    writer.endNode();
                }
            }
            writer.endNode();
        }

        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            return new Account();
        }
    }

    /**
     * Writes an AccountType as title, shownotes, id and one <field> element per field name. These
     * field elements are direct children of <type>, which is where the type import looks for them.
     */
    class TypeConverter implements Converter {
        @SuppressWarnings("unchecked")
        public boolean canConvert(Class type) {
            return type.equals(AccountType.class);
        }

        public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
            AccountType type = (AccountType) value;
            writer.startNode("title");
            writer.setValue(StringEscapeUtils.escapeHtml(type.getName()));
            writer.endNode();

            // Read back by the type import, which turns the text into the type's show-notes flag.
            writer.startNode("shownotes");
            writer.setValue(Boolean.toString(type.getShowNotes()));
            writer.endNode();

            writer.startNode("id");
            writer.setValue(StringEscapeUtils.escapeHtml(type.getId()));
            writer.endNode();

            // One element per field name, in the order returned by getFields; import collects them
            // in that same order.
            for (String fieldName : type.getFields()) {
                writer.startNode("field");
                writer.setValue(StringEscapeUtils.escapeHtml(fieldName));
                writer.endNode();
            }
        }

        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            return new Account();
        }
    }
}
