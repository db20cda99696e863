/*
 * A dialog for editing an auto-type setup, a target window title plus a script, which is saved as
 * JSON. The constructor first pings AutoTyper and gives up without building any UI if that fails.
 * Otherwise it fills the window list from findWindows, loads any existing JSON through parseConfig
 * and shows itself. The Tools menu inserts wait and field tokens at the caret. The record button
 * swaps listeners to move between starting and stopping a capture, whose result replaces the
 * script. Save sets result to OK_OPTION only when validateAutoType passes, and callers then read
 * the JSON back through getConfig.
 */
package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.BaseDialog;
import com.dorlavel.lockcrypt.ui.DropDownButton;
import com.dorlavel.lockcrypt.ui.MouseMenuItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import org.json.JSONObject;

public class FrmAutoType extends BaseDialog implements DialogOwner {
	DialogOwner owner;
	/**
	 * True only between startRecording and stopRecording; StopRecordListener checks it before
	 * acting.
	 */
	boolean recording = false;
	private JComboBox cboWindowName;
	JTextArea txtConfig;
	JButton btnRecord;
	private AutoTyper autoTyper = new AutoTyper(this);
	private ArrayList<String> fields;
	/**
	 * Used for both the preferred dialog width and the renderer's maximum label width, which is
	 * 450 - 100 = 350.
	 */
	private int FRAMEWIDTH = 450;

	public FrmAutoType(DialogOwner owner, ArrayList<String> fields) {
		this(owner, "", fields);
	}

	public FrmAutoType(DialogOwner owner, String config, ArrayList<String> fields) {
		// The parent is the owner only when the owner is itself a JDialog, otherwise null. The
		// title comes from the owner's bundle.
		super(owner instanceof JDialog ? (JDialog) owner : null, owner.getBundle().getString("AUTOTYPE"), true);
		this.owner = owner;
		this.fields = fields;

		// On failure the dialog is disposed before any component exists, so result is never set to
		// OK_OPTION. A later getConfig hits a null combo box, swallows the exception and returns
		// an empty JSON object.
		if (!autoTyper.ping(false)) {
			dispose();
			return;
		}

		// The key is bound with WHEN_IN_FOCUSED_WINDOW, so Escape closes the dialog whichever
		// child has focus. Like Cancel, it leaves result untouched.
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    	Action escapeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) { dispose(); }	
    	};
    	getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
    	getRootPane().getActionMap().put("ESCAPE", escapeAction);

		JPanel content = new JPanel(new GridBagLayout());
		setContentPane(content);
		content.setBorder(Constants.EMPTYBORDER);

		GridBagConstraints c = new GridBagConstraints();
		c.insets = Constants.GLOBALINSETS;

		// The grid row index, advanced after each label and field pair.
		int cury = 0;

		/* Target Window */
		LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		JLabel lblTargetWindow = new JLabel(owner.getBundle().getString("TARGETWINDOW") + ":");
		lblTargetWindow.setMinimumSize(new Dimension(80, 10));
		content.add(lblTargetWindow, c);
		// The list is editable, so the target can be a typed title that findWindows does not list;
		// getConfig and validateAutoType read the selected item, which then holds that text.
		cboWindowName = new JComboBox(autoTyper.findWindows());
		lblTargetWindow.setLabelFor(cboWindowName);
		cboWindowName.setEditable(true);
		cboWindowName.setRenderer(new WindowListRenderer());			
		LayoutHelper.setConstraints(c, cury, 1, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1);
		content.add(cboWindowName, c);
		cury++;

		/* Configuration */
		LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		JLabel lblGeneratedConfig = new JLabel(owner.getBundle().getString("CONFIGURATION") + ":");
		content.add(lblGeneratedConfig, c);

		LayoutHelper.setConstraints(c, cury, 1, 0, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1);
		txtConfig = new JTextArea("", 4, 15);
		txtConfig.setLineWrap(true);
		txtConfig.setWrapStyleWord(true);
		JScrollPane scrollConfig = new JScrollPane(txtConfig);
		lblGeneratedConfig.setLabelFor(txtConfig);
		// The config row takes all spare vertical space. weighty is reset to 0 before the button
		// row so that row keeps its natural height.
		c.weighty = 1;
		content.add(scrollConfig, c);
		cury++;

		/***** BUTTON AREA *****/
		JPanel buttonBox = new JPanel();
		buttonBox.setLayout(new BoxLayout(buttonBox, BoxLayout.LINE_AXIS));

		/* Tools dropdown */
		JButton btnTools = new JButton(owner.getBundle().getString("MNU_TOOLS"));
		
		JPopupMenu mnuTools = new JPopupMenu();
		
			// A final copy of the owner parameter, so the anonymous Help listener can use it.
			final DialogOwner fOwner = owner;
			MouseMenuItem itmHelp = new MouseMenuItem(owner.getBundle().getString("MNU_HELP"));
			MouseMenuItem itmInsertDelay = new MouseMenuItem(owner.getBundle().getString("INSERTDELAY"));
			JMenu mnuInsertField = new JMenu(owner.getBundle().getString("INSERTFIELD"));
			
		/* Help */
		itmHelp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The four locations are tried in order and the first match wins. For the
						// two Program Files cases the file is looked for and launched in the
						// LockCrypt subfolder.
						if (new File(LayoutHelper.getAppDirectory() + "\\LockCrypt.chm").exists()) {
							Runtime.getRuntime().exec("hh.exe -mapid 15561 " + LayoutHelper.getAppDirectory() + "\\LockCrypt.chm");
						} else if (new File(System.getProperty("user.dir") + "\\LockCrypt.chm").exists()) {
                                                        Runtime.getRuntime().exec("hh.exe -mapid 15561 " + System.getProperty("user.dir") + "\\LockCrypt.chm");
						} else if (new File(System.getenv("ProgramFiles") + "\\LockCrypt\\LockCrypt.chm").exists()) {
							Runtime.getRuntime().exec("hh.exe -mapid 15561 " + System.getenv("ProgramFiles") + "\\LockCrypt\\LockCrypt.chm");
						} else if (new File(System.getenv("ProgramFiles(x86)") + "\\LockCrypt\\LockCrypt.chm").exists()) {
							Runtime.getRuntime().exec("hh.exe -mapid 15561 " + System.getenv("ProgramFiles(x86)") + "\\LockCrypt\\LockCrypt.chm");
						} else {
							// Code #214 means no help file was found in any location, while #213
							// below means a file was found but launching it threw an IOException.
							JOptionPane.showMessageDialog(null, fOwner.getBundle().getString("ERROR") + "#214: " + fOwner.getBundle().getString("ERR_HELPNOTFOUND"), fOwner.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
						}
					} catch (IOException er)  {
						JOptionPane.showMessageDialog(null, fOwner.getBundle().getString("ERROR") + "#213: " + fOwner.getBundle().getString("ERR_HELPNOTFOUND"), fOwner.getBundle().getString("ERROR"), JOptionPane.ERROR_MESSAGE);
					}
				}
		});

		/* Insert Delay */
		itmInsertDelay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getResult is read only after the prompt's constructor returns. A delay of 500
				// inserts "{Wait:500}" at the caret.
				FrmPromptDelay frmPromptDelay = new FrmPromptDelay((DialogOwner) dialog);
				if (frmPromptDelay.getResult() == JOptionPane.OK_OPTION) {
					txtConfig.insert("{Wait:" + frmPromptDelay.getDelay() + "}", txtConfig.getCaretPosition());
				}
			}
		});

		/* Insert Field */
		InsertFieldListener insertFieldListener = new InsertFieldListener();
		// Each field gets its own item, with the field name as its action command, so one shared
		// listener serves them all. An empty list leaves the submenu empty.
		for (String fieldName : fields) {
			JMenuItem itmField = new JMenuItem(fieldName);
			itmField.addActionListener(insertFieldListener);
			itmField.setActionCommand(fieldName);
			mnuInsertField.add(itmField);
		}
		mnuTools.add(itmInsertDelay);
		mnuTools.add(mnuInsertField);
		mnuTools.add(itmHelp);
		
		final DropDownButton btnDDTools = new DropDownButton(btnTools, SwingConstants.SOUTH, mnuTools);
		btnDDTools.getMenu().setInvoker(this);
		
		/* Start Recording */
		btnRecord = new JButton(owner.getBundle().getString("RECORDACTION"));

		JButton btnSave = new JButton(owner.getBundle().getString("SAVE"));
		JButton btnCancel = new JButton(owner.getBundle().getString("CANCEL"));

		btnTools.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDDTools.togglePopup();
			}
		});

		// Only StartRecordListener is attached at first. Each click replaces the current listener
		// with the other kind, so the same button alternates between start and stop.
		btnRecord.addActionListener(new StartRecordListener());

		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A failed check shows a message and keeps the dialog open. Only this path marks
				// the result as OK_OPTION.
				if (validateAutoType()) {
					result = JOptionPane.OK_OPTION;
					dispose();
				}
			}
		});

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		buttonBox.add(btnDDTools);
		buttonBox.add(Box.createHorizontalStrut(10));
		buttonBox.add(btnRecord);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(btnSave);
		buttonBox.add(Box.createHorizontalStrut(10));
		buttonBox.add(btnCancel);

		btnDDTools.setMinimumSize(Constants.MINSIZE);
		btnDDTools.setPreferredSize(Constants.PREFSIZE);
		btnDDTools.setMaximumSize(Constants.MAXSIZE);

		btnSave.setMinimumSize(Constants.MINSIZE);
		btnSave.setPreferredSize(Constants.PREFSIZE);
		btnSave.setMaximumSize(Constants.MAXSIZE);

		btnCancel.setMinimumSize(Constants.MINSIZE);
		btnCancel.setPreferredSize(Constants.PREFSIZE);
		btnCancel.setMaximumSize(Constants.MAXSIZE);

		/* Add button panel to frame */
		c.weighty = 0.0;
		LayoutHelper.setConstraints(c, cury, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.5);
		content.add(buttonBox, c);

		// Enter triggers Save when focus is outside the text area. Inside a JTextArea, Enter
		// inserts a newline instead.
		getRootPane().setDefaultButton(btnSave);

		// This must run after the combo box and text area exist, because it writes into them. The
		// default empty config fails to parse and leaves both fields blank.
		parseConfig(config);

		setMinimumSize(new Dimension(300, 200));
		setPreferredSize(new Dimension(FRAMEWIDTH, 330));
		pack();
		setLocationRelativeTo(owner.getFrame());
		setVisible(true);
	}

	public ResourceBundle getBundle() { return owner.getBundle(); }

	public Component getFrame() { return dialog; }
	public boolean isDebugEnabled() { return owner.isDebugEnabled(); }

	/**
	 * Builds an object with "target" taken from the combo's selected item, which is typed text
	 * when the user edited it, and "config" taken from the script. If the selected item is null,
	 * the exception is swallowed and the result holds neither key.
	 */
	public String getConfig() {
		JSONObject jsoConfig = new JSONObject();

		try {
			jsoConfig.put("target", cboWindowName.getSelectedItem().toString());
			jsoConfig.put("config", txtConfig.getText());
		} catch (Exception ignore) { }

		return jsoConfig.toString();
	}

	/**
	 * The inverse of getConfig. Because the combo is editable, a saved title that is not in the
	 * found list still becomes the selection. If "target" is missing, the exception stops the
	 * method before the script is set.
	 */
	private void parseConfig(String config) {
		try {
			JSONObject jsoConfig = new JSONObject(config);
			cboWindowName.setSelectedItem(jsoConfig.getString("target"));
			txtConfig.setText(jsoConfig.getString("config"));
		} catch (Exception ignore) { }
	}

	/**
	 * The window is checked first, so a click shows at most one message, and the script is checked
	 * only when a target is present. Both checks treat whitespace-only text as blank.
	 */
	private boolean validateAutoType() {
		boolean valid = true;

		Object selectedWindow = cboWindowName.getSelectedItem();
		if (selectedWindow == null || selectedWindow.toString().trim().length() == 0) {
			valid = false;
			JOptionPane.showMessageDialog(dialog, owner.getBundle().getString("ERR_WINDOWNAMEBLANK"));
		} else if (txtConfig.getText().trim().length() == 0) {
			valid = false;
			JOptionPane.showMessageDialog(dialog, owner.getBundle().getString("ERR_CONFIGBLANK"));
		}

		return valid;
	}

	/**
	 * The flag and the button label change before AutoTyper starts capturing.
	 */
	void startRecording() {
		recording = true;
		btnRecord.setText(owner.getBundle().getString("STOPRECORDING"));
		autoTyper.recordAction();
	}

	void stopRecording() {
		recording = false;
		btnRecord.setText(owner.getBundle().getString("RECORDACTION"));
		// The captured action replaces the whole script, discarding anything typed or inserted
		// earlier.
		txtConfig.setText(autoTyper.getAction());
	}

	/**
	 * Delegates to the default renderer for selection colours, then rewrites the text as HTML and
	 * caps its width. A 60-character title shows its first 52 characters plus "...", while a
	 * 55-character title is shown whole.
	 */
	class WindowListRenderer extends JLabel implements ListCellRenderer {
		protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			JLabel lbl = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			String text = value.toString();
			if (text.length() > 55) {
				lbl.setText("<HTML>" + text.substring(0,52) + "...</HTML>");
			} else {
				lbl.setText("<HTML>" + text + "</HTML>");
			}
			lbl.setMaximumSize(new Dimension(FRAMEWIDTH - 100, 20));

			// Unselected rows take the list's foreground colour. Selected rows keep the highlight
			// colour set by the default renderer.
			if (!isSelected) {
				lbl.setForeground(list.getForeground());
			}

			return lbl;
		}
	}

	private class StartRecordListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			btnRecord.removeActionListener(this);
			btnRecord.addActionListener(new StopRecordListener());
			startRecording();
		}		
	}

	/**
	 * Acts only while recording is true, so a click that is not matched by an earlier start does
	 * nothing.
	 */
	private class StopRecordListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (recording) {
				btnRecord.removeActionListener(this);
				btnRecord.addActionListener(new StartRecordListener());
				stopRecording();
			}
		}
	}

	class InsertFieldListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			// Wraps the field name in dollar signs at the caret, so a field named User inserts
			// "$User$".
			txtConfig.insert("$" + ae.getActionCommand() + "$", txtConfig.getCaretPosition());
		}
	}
}
