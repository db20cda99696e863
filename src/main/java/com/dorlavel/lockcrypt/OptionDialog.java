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

/**
 * Dialog for entering one field name; isValidFieldName checks it against the given account.
 */
public final class OptionDialog extends BaseDialog {
	ResourceBundle bundle;

	Account group;
	private JPanel panel;

	JTextField nameField;

	public OptionDialog(JDialog jdialog, Account group, String s1, boolean editMode, ResourceBundle bundle) {
		super(jdialog, true);

		this.bundle = bundle;
		this.group = group;

		if (editMode) {
			setTitle(bundle.getString("EDITFIELD"));
		} else {
			setTitle(bundle.getString("ADDFIELD"));
		}
		// Escape anywhere in the window runs CancelAction; the input map key and the action map
		// key must both stay "ESCAPE".
		final KeyStroke keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		final Action action = new CancelAction(this);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keystroke, "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", action);
		panel = new JPanel(new GridBagLayout());
		panel.setBorder(Constants.emptyBorder);
		setContentPane(panel);
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		gridbagconstraints.insets = Constants.defaultInsets;
		gridbagconstraints.weighty = .5;
		JLabel jlabel;
		jlabel = new JLabel(bundle.getString("FIELDNAME"));
		LayoutHelper.setConstraints(gridbagconstraints, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, .5);
		panel.add(jlabel, gridbagconstraints);
		nameField = new JTextField(20);
		jlabel.setLabelFor(nameField);
		nameField.setText(s1);
		LayoutHelper.setConstraints(gridbagconstraints, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, .8);
		panel.add(nameField, gridbagconstraints);
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		final JButton jbutton = new JButton(bundle.getString("SAVE"));
		// s1 must not be null. An empty name means adding: the button reads Add and its action
		// command falls back to that label. Otherwise it reads Save and sends "edit".
		if (s1.isEmpty()) {
			jbutton.setText(bundle.getString("ADD"));
		} else {
			jbutton.setActionCommand("edit");
		}
		jbutton.addActionListener(new OkListener(this));
		final JButton jbutton1 = new JButton(bundle.getString("CANCEL"));
		jbutton1.addActionListener(new CloseListener(this));
		buttonPanel.add(jbutton);
		buttonPanel.add(jbutton1);
		jbutton.setMinimumSize(Constants.smallSize);
		jbutton.setPreferredSize(Constants.mediumSize);
		jbutton.setMaximumSize(Constants.largeSize);
		jbutton1.setMinimumSize(Constants.smallSize);
		jbutton1.setPreferredSize(Constants.mediumSize);
		jbutton1.setMaximumSize(Constants.largeSize);
		// Enter triggers the Add/Save button.
		getRootPane().setDefaultButton(jbutton);
		LayoutHelper.setConstraints(gridbagconstraints, 1, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1D);
		// The button row gets no insets, unlike the rows above it.
		gridbagconstraints.insets = new Insets(0, 0, 0, 0);
		panel.add(buttonPanel, gridbagconstraints);
		pack();
		setLocationRelativeTo(jdialog);
		setVisible(true);
	}

	/**
	 * Trimmed the same way as in isValidFieldName, so the name that was checked is the one
	 * returned.
	 */
	public final String getFieldName() {
		return nameField.getText().trim();
	}

	// The name must not be blank and must not already exist on the account
	final boolean isValidFieldName() {
		final String name = nameField.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, bundle.getString("ERR_FIELDBLANK"), bundle.getString("ERR_FIELDNAMEINVALID"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (group.hasField(name)) {
			JOptionPane.showMessageDialog(this, bundle.getString("ERR_FIELDEXISTS"), bundle.getString("ERR_FIELDNAMEINVALID"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
