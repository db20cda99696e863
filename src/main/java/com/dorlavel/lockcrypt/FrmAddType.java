/*
 * Shows a dialog for creating or editing an account type: a name, a multi-line list of field names
 * and a show-notes checkbox. When the given type has a name, the form starts with that name and
 * its fields joined one per line. OK runs validateType, which requires a name, a non-empty field
 * list and, only when adding, a name not already used in types. Then it sets OK_OPTION in result
 * and closes. After it closes, the caller reads the trimmed name, the raw trimmed field text and
 * the checkbox state through the getters.
 */
package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.BaseDialog;

import java.awt.Dimension;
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
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

@SuppressWarnings("serial")
public class FrmAddType extends BaseDialog
{
	private ArrayList<AccountType>	types;
	private ResourceBundle		lang;
	
	/**
	 * Only validateType reads this flag, where it turns off the duplicate-name check.
	 */
	private boolean editing = false;
	
	private JTextField	txtTypeName;
	private JTextArea	txtTypeFields;
	private JCheckBox       chkNotes;

	
	public FrmAddType(JDialog owner,ResourceBundle lang,boolean editing,AccountType type,ArrayList<AccountType> types)
	{
		super(owner,true);	
		this.lang = lang;
		this.types = types;	
		
		String frameTitle;
		if (editing == true)
		{
			frameTitle = lang.getString("EDITTYPE");
			this.editing = true;
		}
		else
		{
			frameTitle = lang.getString("NEWTYPE");
		}
		
		setTitle(frameTitle);
		
		//Register escape key
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false);
		Action escapeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other dialogs, Escape here closes without setting result, the same as
				// Cancel. Only OK assigns OK_OPTION.
				dialog.dispose();
			}
		};
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke,"ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE",escapeAction);
		
		

		JPanel addTypeContainer = new JPanel(new GridBagLayout());
		addTypeContainer.setBorder(Constants.EMPTYBORDER);
		setContentPane(addTypeContainer);
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets=(Constants.GLOBALINSETS);
		// Row counter: row 0 is the name, 1 the field list, 2 the notes checkbox and 3 the button
		// box. Rows are added in that order, so each increment moves the next control down one
		// row.
		int curY = 0;
		
		LayoutHelper.setConstraints(c,curY,0,1,1,GridBagConstraints.NONE,GridBagConstraints.FIRST_LINE_START,0.5);
		JLabel lblTypeName = new JLabel(lang.getString("NAME"));
		addTypeContainer.add(lblTypeName,c);
		
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the control is the last cell in its
		// row.
		LayoutHelper.setConstraints(c,curY,1,0,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.FIRST_LINE_END,1.0);
		txtTypeName = new JTextField();
		lblTypeName.setLabelFor(txtTypeName);
		addTypeContainer.add(txtTypeName,c);
		
		curY++;
		
		JLabel lblFields = new JLabel(lang.getString("FIELDS"));
		LayoutHelper.setConstraints(c,curY,0,1,1,GridBagConstraints.NONE,GridBagConstraints.FIRST_LINE_START,0.5);
		addTypeContainer.add(lblFields,c);
		
		LayoutHelper.setConstraints(c,curY,1,0,1,GridBagConstraints.BOTH,GridBagConstraints.FIRST_LINE_END,1.0);
		txtTypeFields = new JTextArea(10,25);
		lblFields.setLabelFor(txtTypeFields);
		txtTypeFields.setLineWrap(true);
		txtTypeFields.setWrapStyleWord(true);
		JScrollPane scrollFields = new JScrollPane(txtTypeFields);
		scrollFields.setViewportBorder(null);
		scrollFields.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		addTypeContainer.add(scrollFields,c);
		
		curY++;
		
		// The prefill depends on whether the type's name is empty, not on editing. A type named
		// "Bank" with fields [PIN, Card] fills the area with "PIN\nCard". type and its name must
		// be non-null.
		if (!type.getName().isEmpty())
		{
			txtTypeName.setText(type.getName());
			txtTypeFields.setText(LayoutHelper.join(type.getFields(),"\n"));
		}
		
		JLabel lblNotes = new JLabel(lang.getString("NOTES"));
		LayoutHelper.setConstraints(c,curY,0,1,1,GridBagConstraints.NONE,GridBagConstraints.FIRST_LINE_START,0.5);
		addTypeContainer.add(lblNotes,c);

		LayoutHelper.setConstraints(c,curY,1,0,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.FIRST_LINE_END,1.0);
		chkNotes = new JCheckBox(lang.getString("SHOWNOTES"));
		// The checkbox takes the type's setting even when the name is empty and nothing else is
		// prefilled.
		chkNotes.setSelected(type.getShowNotes());
		addTypeContainer.add(chkNotes,c);
		
		curY++;

	
		// The button box spans both columns, so it runs under the labels and the controls.
		LayoutHelper.setConstraints(c,curY,0,2,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.LAST_LINE_END,1.5);
		JPanel buttonbox = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		JButton btnok = new JButton(lang.getString("OK"));
		btnok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Validation shows its own error dialog on failure, so a false result just leaves
				// the dialog open for correction.
				if(validateType()==true)
				{
					result=JOptionPane.OK_OPTION;
					dialog.dispose();
				}
			}
		});
		JButton btncancel = new JButton(lang.getString("CANCEL"));
		btncancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
				{ dialog.dispose(); }});
		
		btnok.setMinimumSize(Constants.MINSIZE);
		btnok.setPreferredSize(Constants.PREFSIZE);
		btnok.setMaximumSize(Constants.MAXSIZE);
		btncancel.setMinimumSize(Constants.MINSIZE);
		btncancel.setPreferredSize(Constants.PREFSIZE);
		btncancel.setMaximumSize(Constants.MAXSIZE);

		buttonbox.add(btnok);
		buttonbox.add(btncancel);
		
		c.insets=new Insets(0,0,0,0);
		addTypeContainer.add(buttonbox, c);
	
		// Default button via enter
		this.getRootPane().setDefaultButton(btnok);
		
		// Max size props of TypeFields
		txtTypeFields.setMaximumSize(new Dimension(300,180));
		
		// Add glue at bottom
		c.weighty=1;
		LayoutHelper.setConstraints(c,curY,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.NORTHWEST,1.0);
		addTypeContainer.add(Box.createVerticalGlue(), c);
		
		// These bounds apply to the dialog window itself, separate from the maximum size set on
		// the field area above.
		setMinimumSize(new Dimension(200,200));
		setMaximumSize(new Dimension(300,200));
		
		pack();
		setLocationRelativeTo(this);
	
		setVisible(true);
	}
	
	private boolean validateType()
	{
		String typeName = txtTypeName.getText().trim();
		String typeFieldsInp = txtTypeFields.getText().trim();
		
		if (typeName.length() == 0)
		{
			JOptionPane.showMessageDialog(this,lang.getString("ERR_TYPEBLANK"),lang.getString("ERR_TYPENAMEINVALID"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The "types" mode matches any type of that name, deleted ones included.
		if (LayoutHelper.indexOfNamedItem(typeName,types,"types") >= 0 && editing == false)
		{
			JOptionPane.showMessageDialog(this,lang.getString("ERR_TYPEEXISTS"),lang.getString("ERR_TYPENAMEINVALID"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Rejects a field list that is only whitespace. Its contents are not checked further here.
		if (typeFieldsInp.trim().length() == 0)
		{
			JOptionPane.showMessageDialog(this,lang.getString("ERR_FIELDSINVALID_DESC"),lang.getString("ERR_FIELDSINVALID"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}

	public String getTypeName()
	{
		return(txtTypeName.getText().trim());
	}
	
	public String getTypeFieldsInp()
	{
		// Returns the whole trimmed text, not split into fields. Splitting it into names, one per
		// line as the prefill writes them, is up to the caller.
		return txtTypeFields.getText().trim();
	}
	
	public boolean getShowNotes()
	{
		// Reads the checkbox at call time, so it reflects the final state when called after the
		// dialog closes.
		return chkNotes.isSelected();
	}
}
