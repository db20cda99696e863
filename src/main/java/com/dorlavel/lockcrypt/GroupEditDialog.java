/*
 * Modal dialog to add or edit a group, asking for a name and a parent group. The parent combo
 * lists a root entry "LockCrypt" followed by each group in groupList not marked deleted. The
 * constructor ends with setVisible(true), which blocks until the dialog is disposed. After that,
 * the caller reads getGroupName, getParentName and result. ConfirmCloseListener and
 * CloseDialogListener are wired to the buttons and DismissAction to Escape. The static
 * validateInput, setOkResult and setCancelResult each act on a dialog passed in, and the last two
 * set its result field.
 */
package com.dorlavel.lockcrypt;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import com.dorlavel.lockcrypt.ui.BaseDialog;

public final class GroupEditDialog extends BaseDialog {
	private JPanel panel;
	private JComboBox parentCombo;
	
	ResourceBundle bundle;
	boolean editing;
	String oldName;
	JTextField nameField;
	
	AccountTree accountTree;
	
	public GroupEditDialog(MainFrame parent, AccountGroup currentGroup, ArrayList groupList, boolean editingGroup, ResourceBundle bundle, AccountTree tree) {
		super(parent, true);
		
		this.bundle = bundle;
		
		currentGroup.clone();
		
		accountTree = tree;
		
		if (editingGroup) {
			editing = true;
			// oldName stays null when adding, so validateInput then exempts no name from its
			// duplicate check.
			oldName = currentGroup.getName();
			setTitle(bundle.getString("EDITGROUP"));
		}
		else {
			editing = false;
			setTitle(bundle.getString("ADDGROUP"));
		}
		
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new DismissAction(this);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", escapeAction);
		
		panel = new JPanel(new GridBagLayout());
		panel.setBorder(Constants.EMPTYBORDER);
		
		setContentPane(panel);
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = Constants.GLOBALINSETS;
		c.weighty = 0.5;
		
		// group name label
		JLabel nameLabel = new JLabel(bundle.getString("GROUPNAME"));
		
		LayoutHelper.setConstraints(c, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.5);
		panel.add(nameLabel, c);
		
		// group name textfield
		nameField = new JTextField(20);
		nameLabel.setLabelFor(nameField);
		nameField.setText(currentGroup.getName());
		
		LayoutHelper.setConstraints(c, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.8);
		
		panel.add(nameField, c);
		
		JLabel parentLabel = new JLabel(bundle.getString("PARENTGROUP"));
		
		LayoutHelper.setConstraints(c, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.5);
		panel.add(parentLabel, c);
		
		parentCombo = new JComboBox();
		parentLabel.setLabelFor(parentCombo);
		
		parentCombo.addItem("LockCrypt");
		
		for (Object o : groupList) {
			AccountGroup group = (AccountGroup) o;
			
			// Deleted groups are left out so they cannot be chosen as a parent.
			if (!group.isDeleted())
				parentCombo.addItem(group.getName());
		}
		
		// On this non-editable combo box, a parent name not in the list is ignored. The first
		// added entry, "LockCrypt", stays selected.
		parentCombo.setSelectedItem(currentGroup.getGroup());
		
		LayoutHelper.setConstraints(c, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0.8);
		panel.add(parentCombo, c);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		JButton addButton = new JButton(bundle.getString("ADD"));
		
		addButton.addActionListener(new ConfirmCloseListener(this));
		
		getRootPane().setDefaultButton(addButton);
		
		// The mode is decided by the starting name, not by editingGroup. A non-empty name switches
		// the button to Save with action command "edit". Otherwise the action command falls back
		// to the Add label text.
		if (!currentGroup.getName().equals("")) {
			addButton.setText(bundle.getString("SAVE"));
			addButton.setActionCommand("edit");
		}
		
		JButton cancelButton = new JButton(bundle.getString("CANCEL"));
		cancelButton.addActionListener(new CloseDialogListener(this));
		
		buttonPanel.add(addButton);
		buttonPanel.add(cancelButton);
		
		addButton.setMinimumSize(Constants.MINSIZE);
		addButton.setPreferredSize(Constants.PREFSIZE);
		addButton.setMaximumSize(Constants.MAXSIZE);
		
		cancelButton.setMinimumSize(Constants.MINSIZE);
		cancelButton.setPreferredSize(Constants.PREFSIZE);
		cancelButton.setMaximumSize(Constants.MAXSIZE);
		
		LayoutHelper.setConstraints(c, 2, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0);
		c.insets = new Insets(0, 0, 0, 0);
		
		panel.add(buttonPanel, c);
		
		pack();
		
		setLocationRelativeTo(parent);
		
		setVisible(true);
	}
	
	public final String getGroupName() {
		return nameField.getText().trim();
	}
	
	public final String getParentName() {
		// Returns the entry exactly as listed, so the root comes back as the string "LockCrypt".
		return (String) parentCombo.getSelectedItem();
	}
	
	/**
	 * The value argument is ignored. The result is always CANCEL_OPTION.
	 */
	static int setCancelResult(GroupEditDialog dialog, int value) {
		// The result is stored on the dialog object, where the caller reads it after the blocking
		// setVisible call returns.
		dialog.result = JOptionPane.CANCEL_OPTION;
		return JOptionPane.CANCEL_OPTION;
	}
	
	// checks the entered group name, showing an error message when it is blank or already taken
	static boolean validateInput(GroupEditDialog dialog) {
		// The name is trimmed the same way as in getGroupName, so " Work " is checked as "Work".
		String name = dialog.nameField.getText().trim();
		
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(dialog, dialog.bundle.getString("ERR_GROUPNAMEBLANK"),
					dialog.bundle.getString("ERR_GROUPNAMEINVALID"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// When editing, only the group's own name is exempt from the duplicate check.
		if (!name.equals(dialog.oldName) && LayoutHelper.indexOfTreeRow(name, dialog.accountTree) >= 0) {
			JOptionPane.showMessageDialog(dialog, dialog.bundle.getString("ERR_GROUPEXISTS"),
					dialog.bundle.getString("ERR_GROUPNAMEINVALID"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	/**
	 * The value argument is ignored. The result is always OK_OPTION.
	 */
	static int setOkResult(GroupEditDialog dialog, int value) {
		// Only sets result; disposing the dialog is left to the caller of this method.
		dialog.result = JOptionPane.OK_OPTION;
		return JOptionPane.OK_OPTION;
	}
}
