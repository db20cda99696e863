/*
 * Shows a modal-style dialog that asks for one account field name, either a new one or a
 * replacement for an existing name. The constructor builds the form and shows it as its last step.
 * Save checks the name against the account's existing fields before closing with OK_OPTION in
 * result, while Escape closes with CANCEL_OPTION. After the dialog closes, the caller reads result
 * and the trimmed name from getFieldName.
 */
package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.BaseDialog;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class FrmAddField extends BaseDialog
{
	private ResourceBundle	lang;
	
	private Account	account;
	/**
	 * Holds the name being edited, or null when adding. With null, newname.equals(editedName) is
	 * always false, so any name the account already has is rejected.
	 */
	private String	editedName;
	
	private JPanel		content;
	private JTextField	txtFieldName;
	
	public FrmAddField(JDialog owner,Account account,String FieldName,boolean editing,ResourceBundle lang)
	{
		super(owner,true);
		this.lang = lang;
		this.account = account;
		this.editedName = editing ? FieldName : null;
		
		if (editing == true)
		{
			setTitle(lang.getString("EDITFIELD"));
		}
		else
		{
			setTitle(lang.getString("ADDFIELD"));
		}
		
		// Register escape key
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false);
		Action escapeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Escape records CANCEL_OPTION before closing, so a caller testing result sees an
				// explicit cancel rather than whatever value result had before.
				result=JOptionPane.CANCEL_OPTION;
				dispose();
			}
		};
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke,"ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE",escapeAction);
		
		content = new JPanel(new GridBagLayout());
		content.setBorder(Constants.EMPTYBORDER);
		setContentPane(content);
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets=(Constants.GLOBALINSETS);
		c.weighty = 0.5;
	
		JLabel lblFieldName = new JLabel(lang.getString("FIELDNAME"));
		LayoutHelper.setConstraints(c,0,0,1,1,GridBagConstraints.NONE,GridBagConstraints.WEST,.5);
		content.add(lblFieldName,c);
	
		txtFieldName = new JTextField(20);
		lblFieldName.setLabelFor(txtFieldName);
		txtFieldName.setText(FieldName);
		LayoutHelper.setConstraints(c,0,1,1,1,GridBagConstraints.NONE,GridBagConstraints.CENTER,.8);
		content.add(txtFieldName,c);
		
		JPanel buttonbox = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		
		JButton btnSave = new JButton(lang.getString("SAVE"));
		// The button label depends on whether FieldName is empty, not on the editing flag. ""
		// gives "ADD", and "Email" gives "SAVE" with action command "edit". FieldName must be
		// non-null, or isEmpty throws.
		if (FieldName.isEmpty())
			btnSave.setText(lang.getString("ADD"));
		else
			btnSave.setActionCommand("edit");
		
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// If the name is invalid, validateField has already shown an error, so the dialog
				// stays open and result is left unchanged.
				if (validateField())
				{
					result=JOptionPane.OK_OPTION;
					dispose();
				}
			}});
		
		JButton btncancel = new JButton(lang.getString("CANCEL"));
		btncancel.addActionListener(new ActionListener() {
			// Cancel disposes without touching result, so result keeps whatever BaseDialog set
			// it to.
			public void actionPerformed(ActionEvent e) {dispose();}});
		
		buttonbox.add(btnSave);
		buttonbox.add(btncancel);
		
		btnSave.setMinimumSize(Constants.MINSIZE);
		btnSave.setPreferredSize(Constants.PREFSIZE);
		btnSave.setMaximumSize(Constants.MAXSIZE);
		btncancel.setMinimumSize(Constants.MINSIZE);
		btncancel.setPreferredSize(Constants.PREFSIZE);
		btncancel.setMaximumSize(Constants.MAXSIZE);
		
		// Enter anywhere in the dialog triggers Save, so it goes through the same validation.
		this.getRootPane().setDefaultButton(btnSave);
		
		LayoutHelper.setConstraints(c,1,0,2,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,1);
		c.insets=new Insets(0,0,0,0);
		content.add(buttonbox, c);
		
		pack();
		setLocationRelativeTo(owner);
	
		// Showing comes last so every component and listener is in place first. For a modal dialog
		// the call returns only after dispose.
		setVisible(true);
	}
	
	public String getFieldName()
	{
		// Trims exactly as validateField does, so the returned value is the one that passed the
		// checks.
		return txtFieldName.getText().trim();
	}
	
	private boolean validateField()
	{
		String newname = txtFieldName.getText().trim();
		if (newname.length() == 0)
		{
			JOptionPane.showMessageDialog(this,lang.getString("ERR_FIELDBLANK"),lang.getString("ERR_FIELDNAMEINVALID"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// When editing, the field's own name is not a duplicate; any other existing name is.
		if (account.hasField(newname) && !newname.equals(editedName))
		{
			JOptionPane.showMessageDialog(this,lang.getString("ERR_FIELDEXISTS"),lang.getString("ERR_FIELDNAMEINVALID"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
}
