/*
 * Modal dialog that asks for the name of an account field, either to add a field or to rename one.
 * The constructor builds the form and ends with setVisible(true), which blocks until the dialog is
 * disposed. The caller therefore reads getFieldName and result only after the constructor returns.
 * The save button's FieldNameOkListener calls isValidFieldName and, only when that passes, sets
 * result to OK and disposes. Escape goes through CancelAction and the Cancel button through
 * CloseListener.
 */
package com.dorlavel.lockcrypt;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import com.dorlavel.lockcrypt.ui.BaseDialog;

public final class FieldNameDialog extends BaseDialog {
	ResourceBundle bundle;

	Account account;
	private JPanel panel;

	JTextField nameField;

	public FieldNameDialog(JDialog owner, Account account, String fieldName, boolean editMode, ResourceBundle bundle) {
		super(owner, true);

		this.bundle = bundle;
		this.account = account;

		if (editMode) {
			setTitle(bundle.getString("EDITFIELD"));
		} else {
			setTitle(bundle.getString("ADDFIELD"));
		}
		// Escape is bound on the root pane for the whole window, so it fires whichever component
		// has focus.
		final KeyStroke keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		final Action action = new CancelAction(this);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keystroke, "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", action);
		panel = new JPanel(new GridBagLayout());
		panel.setBorder(Constants.EMPTYBORDER);
		setContentPane(panel);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = Constants.GLOBALINSETS;
		c.weighty = .5;
		JLabel jlabel;
		jlabel = new JLabel(bundle.getString("FIELDNAME"));
		LayoutHelper.setConstraints(c, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, .5);
		panel.add(jlabel, c);
		// The 20 columns set only the preferred width. Names of any length can be typed.
		nameField = new JTextField(20);
		jlabel.setLabelFor(nameField);
		nameField.setText(fieldName);
		LayoutHelper.setConstraints(c, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, .8);
		panel.add(nameField, c);
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		final JButton saveButton = new JButton(bundle.getString("SAVE"));
		// fieldName must not be null. An empty name means adding: the button reads Add and its action
		// command falls back to that label. Otherwise it reads Save and sends "edit".
		if (fieldName.isEmpty()) {
			saveButton.setText(bundle.getString("ADD"));
		} else {
			saveButton.setActionCommand("edit");
		}
		saveButton.addActionListener(new FieldNameOkListener(this));
		final JButton cancelButton = new JButton(bundle.getString("CANCEL"));
		cancelButton.addActionListener(new CloseListener(this));
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		saveButton.setMinimumSize(Constants.MINSIZE);
		saveButton.setPreferredSize(Constants.PREFSIZE);
		saveButton.setMaximumSize(Constants.MAXSIZE);
		cancelButton.setMinimumSize(Constants.MINSIZE);
		cancelButton.setPreferredSize(Constants.PREFSIZE);
		cancelButton.setMaximumSize(Constants.MAXSIZE);
		// Enter pressed in the text field triggers the save button, so it goes through the same
		// validation as a click.
		getRootPane().setDefaultButton(saveButton);
		LayoutHelper.setConstraints(c, 1, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1D);
		c.insets = new Insets(0, 0, 0, 0);
		panel.add(buttonPanel, c);
		// Sizing and placement must happen before setVisible, because setVisible(true) on a modal
		// dialog does not return until the dialog is disposed.
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	public final String getFieldName() {
		// Surrounding spaces are dropped, the same way isValidFieldName trims, so " URL " is
		// returned as "URL".
		return nameField.getText().trim();
	}

	// The name must not be blank and must not already exist on the account
	final boolean isValidFieldName() {
		final String name = nameField.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, bundle.getString("ERR_FIELDBLANK"), bundle.getString("ERR_FIELDNAMEINVALID"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// No old name is exempted here, unlike GroupEditDialog. Any trimmed name that hasField
		// reports on the account is refused, whichever mode the dialog is in.
		if (account.hasField(name)) {
			JOptionPane.showMessageDialog(this, bundle.getString("ERR_FIELDEXISTS"), bundle.getString("ERR_FIELDNAMEINVALID"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
