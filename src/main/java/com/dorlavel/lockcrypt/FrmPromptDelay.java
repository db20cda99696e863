/*
 * Asks for a delay in milliseconds through one text field and shows itself as the last constructor
 * step, after layout and positioning. OK closes the dialog only when validateInput accepts the
 * text, and then sets result to JOptionPane.OK_OPTION; Cancel and Escape close it without setting
 * result. Callers then read getDelay, which parses the same field.
 */
package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.BaseDialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class FrmPromptDelay extends BaseDialog
{
	private JTextField txtInput;
	private DialogOwner owner;

	public FrmPromptDelay(final DialogOwner owner)
	{
		// The owner becomes the parent window only when it is a JDialog, otherwise null is passed;
		// owner must be non-null because its bundle supplies the title.
		super( (owner instanceof JDialog) ? (JDialog) owner : null, owner.getBundle().getString(
				"INSERTDELAY"), true);

		this.owner = owner;

		// Add close window functionality = escape key
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		};
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke,
				"ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", escapeAction);

		JPanel content = new JPanel(new GridBagLayout());
		setContentPane(content);
		content.setBorder(Constants.EMPTYBORDER);

		GridBagConstraints c = new GridBagConstraints();

		int cury = 0;
		JLabel lblDelay = new JLabel(owner.getBundle().getString("DELAYINMILLIS"));
		LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0);
		content.add(lblDelay, c);

		cury++;

		txtInput = new JTextField(5);
		LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0);
		content.add(txtInput, c);

		cury++;

		JPanel buttonBox = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0);
		content.add(buttonBox, c);

		cury++;

		JButton btnOk = new JButton(owner.getBundle().getString("OK"));
		buttonBox.add(btnOk);
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (validateInput())
				{
					// Set only after validation succeeds, so a rejected entry leaves result
					// unchanged and the dialog open.
					result = JOptionPane.OK_OPTION;
					dispose();
				}
			}
		});
		buttonBox.add(Box.createHorizontalStrut(5));
		JButton btnCancel = new JButton(owner.getBundle().getString("CANCEL"));
		buttonBox.add(btnCancel);
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		btnOk.setMinimumSize(Constants.MINSIZE);
		btnOk.setPreferredSize(Constants.PREFSIZE);
		btnOk.setMaximumSize(Constants.MAXSIZE);
		btnCancel.setMinimumSize(Constants.MINSIZE);
		btnCancel.setPreferredSize(Constants.PREFSIZE);
		btnCancel.setMaximumSize(Constants.MAXSIZE);

		// Only the glue row below the buttons gets vertical weight, so extra height collects there
		// and the other rows stay at the top.
		c.weighty = 1;
		LayoutHelper.setConstraints(c, cury, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0);
		content.add(Box.createVerticalGlue(), c);

		// Enter in the text field presses OK, which runs the same validation.
		getRootPane().setDefaultButton(btnOk);
		setMinimumSize(new Dimension(200, 90));
		setPreferredSize(new Dimension(250, 120));
		setMaximumSize(new Dimension(300, 200));
		pack();

		setLocationRelativeTo(owner.getFrame());
		setVisible(true);
	}

	private boolean validateInput()
	{
		boolean valid = true;

		String inp = txtInput.getText().trim();
		// Empty or all-whitespace input is rejected without a message, so OK simply does nothing.
		if (inp == null || inp.length() == 0)
			valid = false;

		else
			// Make sure that input is a number
			for (int i = 0; i < inp.length(); i++)
			{
				// Character.isDigit also accepts non-ASCII decimal digits, which Integer.parseInt
				// in getDelay accepts too; a sign or decimal point is rejected.
				if (!Character.isDigit(inp.charAt(i)))
				{
					JOptionPane.showMessageDialog(dialog, owner.getBundle().getString(
							"ERR_DELAYNOTNUMBER"), owner.getBundle().getString("ERROR"),
							JOptionPane.ERROR_MESSAGE);

					valid = false;
					// Selecting the bad text lets the next keystroke replace it.
					txtInput.selectAll();
					break;
				}
			}

		return valid;
	}

	public int getDelay()
	{
		// Fallback when parsing fails: a digit-only entry too large for int, such as 99999999999,
		// passes validateInput but yields 1000 here.
		int ret = 1000;
		try
		{
			ret = Integer.parseInt(txtInput.getText().trim());
		}
		catch (Exception ignore)
		{

		}

		return ret;
	}
}
