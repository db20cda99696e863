/*
 * Shows a dialog for adding or editing an account group: a name box and a parent choice that lists
 * the root plus every eligible group name. Add/Save runs validateGroup, which rejects a blank name
 * or one already present as a row of the account tree, and closes with OK_OPTION in result. Escape
 * closes with CANCEL_OPTION. After it closes, the caller reads getGroupName and getParentName. The
 * constructor reads the passed group directly, while validation compares against the stored clone.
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
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class FrmAddGroup extends BaseDialog
{
	private ResourceBundle	lang;
	
	/**
	 * The clone keeps the name the group had when the dialog opened, and validateGroup compares
	 * against it to tell an unchanged name from a rename.
	 */
	private AccountGroup				group;
	private JPanel			content;
	private JTextField		txtGroupName;
	private JComboBox		cGroupParent;
	private boolean			editing;
	
	private ArrayList<AccountGroup>	groups;
	/**
	 * Used only by validateGroup, as the place where existing group names are looked up.
	 */
	private AccountTree		accountTree;
	
	public FrmAddGroup(MainFrame owner,AccountGroup group,ArrayList<AccountGroup> groups,boolean editing,ResourceBundle lang, AccountTree accountTree)
	{
		super(owner,true);
		this.lang = lang;
		// The dialog works on a clone, so it never changes the caller's AccountGroup directly. The cast
		// relies on clone returning an AccountGroup.
		this.group = (AccountGroup) group.clone();
		this.groups = groups;
		this.accountTree = accountTree;
		
		if (editing == true)
		{
			setTitle(lang.getString("EDITGROUP"));
			this.editing = true;
		}
		else
		{
			setTitle(lang.getString("ADDGROUP"));
			this.editing = false;
		}
		
		// Register escape key
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false);
		Action escapeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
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
	
		JLabel lblGroupName = new JLabel(lang.getString("GROUPNAME"));
		LayoutHelper.setConstraints(c,0,0,1,1,GridBagConstraints.NONE,GridBagConstraints.WEST,.5);
		content.add(lblGroupName,c);
	
		txtGroupName = new JTextField(20);
		lblGroupName.setLabelFor(txtGroupName);
		// Inside the constructor, group is the parameter, which shadows the field. The name box
		// and the descendant filter below therefore read the caller's object, not the clone.
		txtGroupName.setText(group.getName());
		LayoutHelper.setConstraints(c,0,1,1,1,GridBagConstraints.NONE,GridBagConstraints.CENTER,.8);
		content.add(txtGroupName,c);
	
		JLabel lblParent = new JLabel(lang.getString("PARENTGROUP"));
		LayoutHelper.setConstraints(c,1,0,1,1,GridBagConstraints.NONE,GridBagConstraints.WEST,.5);
		content.add(lblParent,c);
		
		cGroupParent = new JComboBox();
		lblParent.setLabelFor(cGroupParent);
		// This fixed first entry is the root choice, and getParentName returns it as is.
		cGroupParent.addItem("LockCrypt");
		for (AccountGroup pgroup : groups)
		{
			// Deleted groups are left out, and so are a group being edited and its subgroups,
			// so they can't be picked as its parent.
			if (pgroup.isDeleted() == false && !(editing && group.isNodeDescendant(pgroup)))
			{
				cGroupParent.addItem(pgroup.getName());
			}
		}
		// On a non-editable JComboBox, selecting a value that is not in the list leaves the
		// current selection alone. A parent that was filtered out, or a null parent, leaves
		// "LockCrypt" selected.
		cGroupParent.setSelectedItem(group.getGroup());
		LayoutHelper.setConstraints(c,1,1,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,.8);
		content.add(cGroupParent,c);
		
		JPanel buttonbox = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		
		JButton btnAddGrp = new JButton(lang.getString("ADD"));
		btnAddGrp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				
				if(validateGroup())
				{	result=JOptionPane.OK_OPTION;
					dispose();
				}
					
			}
			});
		this.getRootPane().setDefaultButton(btnAddGrp);
		// Text and action command depend on whether the name is empty, not on the editing flag. An
		// empty name keeps "ADD", and "Work" switches the button to "SAVE" with command "edit".
		if (!group.getName().equals(""))
		{
			btnAddGrp.setText(lang.getString("SAVE"));
			btnAddGrp.setActionCommand("edit");
		}
		
		JButton btncancel = new JButton(lang.getString("CANCEL"));
		btncancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {dispose();}});
		
		buttonbox.add(btnAddGrp);
		buttonbox.add(btncancel);
		
		btnAddGrp.setMinimumSize(Constants.MINSIZE);
		btnAddGrp.setPreferredSize(Constants.PREFSIZE);
		btnAddGrp.setMaximumSize(Constants.MAXSIZE);
		btncancel.setMinimumSize(Constants.MINSIZE);
		btncancel.setPreferredSize(Constants.PREFSIZE);
		btncancel.setMaximumSize(Constants.MAXSIZE);
		
		LayoutHelper.setConstraints(c,2,0,2,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,1);
		c.insets=new Insets(0,0,0,0);
		content.add(buttonbox, c);
		
		pack();
		setLocationRelativeTo(owner);
	
		setVisible(true);
	}
	
	public String getGroupName()
	{
		return txtGroupName.getText().trim();
	}
	
	public String getParentName()
	{
		// The cast holds because every item added to the combo box is a String.
		return (String)cGroupParent.getSelectedItem();
	}
	
	private boolean validateGroup()
	{
		String newName = txtGroupName.getText().trim();
		
		if (newName.length() == 0)
		{
			JOptionPane.showMessageDialog(this, lang.getString("ERR_GROUPNAMEBLANK"), lang.getString("ERR_GROUPNAMEINVALID"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The duplicate check runs when adding and when an edit changes the name, so an edit may
		// keep its own name but not take another group's.
		if (editing == false || !newName.equals(group.getName()))
		{
			// A non-negative index means some tree row already has this name. For example,
			// renaming "Work" to an existing "Home" is rejected, while saving "Work" unchanged
			// while editing skips this lookup.
			if (LayoutHelper.indexOfTreeRow(newName, accountTree) >= 0)
			{
				JOptionPane.showMessageDialog(this, lang.getString("ERR_GROUPEXISTS"), lang.getString("ERR_GROUPNAMEINVALID"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		return true;
	}
}
