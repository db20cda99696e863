/*
 * Shows a fixed legend of the symbols accepted in a password generator format, one symbol per row
 * beside its localized meaning, under an explanatory text and a bold header row. Every cell goes
 * into a two-column GridBagLayout through one shared GridBagConstraints object that
 * LayoutHelper.setConstraints rewrites before each add, with curY counting rows. The dialog only
 * displays text: the OK button, the Escape key and the window's close control all dispose it.
 */
package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.BaseDialog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class FrmPWGenSpecialFormat extends BaseDialog
{

	/**
	 * Holds the bundle passed to the constructor; the constructor itself reads every string
	 * through its parameter.
	 */
	@SuppressWarnings("unused")
	private ResourceBundle lang;

	public FrmPWGenSpecialFormat(JDialog owner, ResourceBundle lang)
	{
		super(owner, lang.getString("FORMAT"), true);
		this.lang = lang;

		try
		{
			// The icon is optional; ignore any failure to load it
			URL iconURL = getClass().getResource("images/bulb_16.png");
			// The path resolves relative to this class's package; a missing image makes the
			// ImageIcon construction throw, which the catch below absorbs.
			setIconImage(new ImageIcon(iconURL).getImage());
		}
		catch (Exception ignore)
		{

		}

		// Add close window functionality = escape key
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		};
		// WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever component inside the dialog holds
		// focus; the name "ESCAPE" must match the key registered in the action map below.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke,
				"ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", escapeAction);

		// Closing from the title bar therefore disposes the dialog just as Escape and OK do.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Content panel
		JPanel content = new JPanel(new GridBagLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setContentPane(content);

		// For setting grid locations and properties
		GridBagConstraints c = new GridBagConstraints();
		// The same constraints object is reused for every cell, so these settings carry into each
		// row unless setConstraints overwrites them.
		c.insets = Constants.GLOBALINSETS;
		c.ipadx = 5; // internal horizontal padding
		// Every row shares this vertical weight, so extra height is split evenly between rows
		// instead of gathering at one edge.
		c.weighty = 1;

		int curY = 0; // incremented after each row is added

		JTextArea lblInfo = new JTextArea();
		lblInfo.setText(lang.getString("PWGEN_SPECIALFORMATINFO"));
		// A null background makes the text area take its parent's background, and with no border
		// and no editing it reads as a label that, unlike JLabel, wraps long text at word
		// boundaries.
		lblInfo.setBackground(null);
		lblInfo.setEditable(false);
		lblInfo.setBorder(null);
		lblInfo.setLineWrap(true);
		lblInfo.setWrapStyleWord(true);
		// The info text and the OK button pass 2 as the fourth argument where each symbol row
		// passes 1; the third argument puts symbols in column 0 and meanings in column 1.
		LayoutHelper.setConstraints(c, curY, 0, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0.5);
		content.add(lblInfo, c);

		curY++;

		JLabel lblSymbol = new JLabel(lang.getString("SYMBOL"));
		lblSymbol.setFont(lblSymbol.getFont().deriveFont(Font.BOLD));
		LayoutHelper.setConstraints(c, curY, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5);
		content.add(lblSymbol, c);
		JLabel lblMeaning = new JLabel(lang.getString("MEANING"));
		// Reuses the bold font derived for the symbol header so both headers match.
		lblMeaning.setFont(lblSymbol.getFont());
		LayoutHelper.setConstraints(c, curY, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5);
		content.add(lblMeaning, c);

		curY++;

		JLabel lblAnySymbol = new JLabel("*");
		LayoutHelper.setConstraints(c, curY, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5);
		content.add(lblAnySymbol, c);
		JLabel lblAny = new JLabel(lang.getString("PWGEN_ANYCHARACTER"));
		// Meanings anchor NORTHWEST while symbols stay CENTER, so description text lines up at the
		// left of its column.
		LayoutHelper.setConstraints(c, curY, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		content.add(lblAny, c);

		curY++;

		JLabel lblUppercaseSymbol = new JLabel("C");
		LayoutHelper.setConstraints(c, curY, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5);
		content.add(lblUppercaseSymbol, c);
		MessageFormat fmtUppercase = new MessageFormat(lang.getString("PWGEN_UPPERCASE"));
		// The localized pattern receives "A-Z" as argument {0}; MessageFormat treats single quotes
		// in a pattern as quoting, so a translation needs a doubled apostrophe to show one.
		JLabel lblUppercase = new JLabel(fmtUppercase.format(new Object[] { "A-Z" }));
		LayoutHelper.setConstraints(c, curY, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		content.add(lblUppercase, c);

		curY++;

		JLabel lblLowercaseSymbol = new JLabel("c");
		LayoutHelper.setConstraints(c, curY, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5);
		content.add(lblLowercaseSymbol, c);
		MessageFormat fmtLowercase = new MessageFormat(lang.getString("PWGEN_LOWERCASE"));
		JLabel lblLowercase = new JLabel(fmtLowercase.format(new Object[] { "a-z" }));
		LayoutHelper.setConstraints(c, curY, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		content.add(lblLowercase, c);

		curY++;

		MessageFormat fmtDigits = new MessageFormat(lang.getString("PWGEN_DIGITS"));
		JLabel lblDigitsSymbol = new JLabel("d");
		LayoutHelper.setConstraints(c, curY, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5);
		content.add(lblDigitsSymbol, c);
		JLabel lblDigits = new JLabel(fmtDigits.format(new Object[] { "0-9" }));
		LayoutHelper.setConstraints(c, curY, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		content.add(lblDigits, c);

		curY++;

		JLabel lblBracketsSymbol = new JLabel("b");
		LayoutHelper.setConstraints(c, curY, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5);
		content.add(lblBracketsSymbol, c);
		MessageFormat fmtBrackets = new MessageFormat(lang.getString("PWGEN_BRACKETS"));
		JLabel lblBrackets = new JLabel(fmtBrackets.format(new Object[] { " {},[],(), <> " }));
		LayoutHelper.setConstraints(c, curY, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		content.add(lblBrackets, c);

		curY++;

		JLabel lblExtendedSymbol = new JLabel("e");
		LayoutHelper.setConstraints(c, curY, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5);
		content.add(lblExtendedSymbol, c);
		JLabel lblExtended = new JLabel(lang.getString("PWGEN_EXTENDED"));
		LayoutHelper.setConstraints(c, curY, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		content.add(lblExtended, c);

		curY++;

		JLabel lblSpecialSymbol = new JLabel("s");
		LayoutHelper.setConstraints(c, curY, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5);
		content.add(lblSpecialSymbol, c);
		MessageFormat fmtSpecial = new MessageFormat(lang.getString("PWGEN_SPECIAL"));
		// This pattern gets two arguments: {0} is the sample symbol list and {1} the localized
		// word from the ETC key.
		JLabel lblSpecial = new JLabel(fmtSpecial.format(new Object[] { "!,\",£,$,%,^",
				lang.getString("ETC") }));
		LayoutHelper.setConstraints(c, curY, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5);
		content.add(lblSpecial, c);

		curY++;

		// Success button
		JButton btnOk = new JButton(lang.getString("OK"));
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		btnOk.setPreferredSize(Constants.PREFSIZE);
		btnOk.setMaximumSize(Constants.MAXSIZE);
		LayoutHelper.setConstraints(c, curY, 0, 2, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1.0);
		content.add(btnOk, c);

		curY++;

		setMinimumSize(new Dimension(110, 350));
		setMaximumSize(new Dimension(250, 600));

		// Runs last, after every row and the size bounds are in place, so the computed size covers
		// the full legend.
		pack();
	}
}
