/*
 * Builds a fixed help dialog that explains the one-letter symbols of a format: wrapped info text
 * across the top, then one row for each symbol (*, C, c, d, b, e, s) with its meaning beside it,
 * and an OK button at the bottom. All text comes from the ResourceBundle passed in, and
 * MessageFormat fills sample character ranges into the localized strings. Everything sits in a
 * single GridBagLayout panel, in rows 0 to 9 across two columns. Escape and the OK button are
 * handled by FormatEscapeAction and FormatOkListener, each given this dialog.
 */
package com.dorlavel.lockcrypt;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import com.dorlavel.lockcrypt.ui.BaseDialog;

public final class PasswordFormatDialog extends BaseDialog
{
	public PasswordFormatDialog(JDialog owner, ResourceBundle bundle)
	{
		super(owner, bundle.getString("FORMAT"), true);

		// The image path is resolved relative to this class's package; any exception, such as a
		// missing image, is swallowed so the dialog still opens with the default icon.
		try
		{
			URL url = getClass().getResource("images/bulb_16.png");
			ImageIcon icon = new ImageIcon(url);
			setIconImage(icon.getImage());
		}
		catch(Exception e) { }

		// close the dialog on Escape
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		FormatEscapeAction escapeAction = new FormatEscapeAction(this);
		// WHEN_IN_FOCUSED_WINDOW lets Escape work whichever child has focus; the shared "ESCAPE"
		// name links the input-map entry to the action-map entry.
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE", escapeAction);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel rootPanel = new JPanel(new GridBagLayout());
		rootPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setContentPane(rootPanel);  

		// One constraints object serves every add; GridBagLayout keeps its own copy of the
		// constraints on each add, so changing c afterwards does not move components already
		// placed.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = Constants.GLOBALINSETS;
		c.ipadx = 5;
		c.weighty = 1.0D;

		// text area
		JTextArea infoText = new JTextArea();
		infoText.setText(bundle.getString("PWGEN_SPECIALFORMATINFO"));
		// A null background makes the text area take its parent's colour, so it reads like a
		// label.
		infoText.setBackground(null);
		infoText.setEditable(false);
		infoText.setBorder(null);
		infoText.setLineWrap(true);
		infoText.setWrapStyleWord(true);
		// The first two numbers place the row and the column, the next two give the span: the info
		// text fills both columns of row 0, and each later row puts a symbol in column 0 and its
		// meaning in column 1.
		LayoutHelper.setConstraints(c, 0, 0, 2, 1,
			GridBagConstraints.BOTH,
			GridBagConstraints.CENTER,
			0.5D);
		rootPanel.add(infoText, c);

		// symbol / meaning labels
		JLabel lTemp = new JLabel(bundle.getString("SYMBOL"));
		// The bold font made here is reused for the meaning header below.
		lTemp.setFont(lTemp.getFont().deriveFont(Font.BOLD));
		LayoutHelper.setConstraints(c, 1, 0, 1, 1, 
			GridBagConstraints.NONE,
			GridBagConstraints.CENTER,
			0.5D);
		rootPanel.add(lTemp, c);

		JLabel lMeaning = new JLabel(bundle.getString("MEANING"));
		lMeaning.setFont(lTemp.getFont());
		LayoutHelper.setConstraints(c, 1, 1, 1, 1,
			GridBagConstraints.NONE, 
			GridBagConstraints.CENTER,
			0.5D);
		rootPanel.add(lMeaning, c);

		// *
		lTemp = new JLabel("*");
		LayoutHelper.setConstraints(c, 2, 0, 1, 1, 
			GridBagConstraints.NONE,
			GridBagConstraints.CENTER,
			0.5D);
		rootPanel.add(lTemp, c);

		lTemp = new JLabel(bundle.getString("PWGEN_ANYCHARACTER"));
		LayoutHelper.setConstraints(c, 2, 1, 1, 1,
			GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST,
			0.5D);
		rootPanel.add(lTemp, c);

		// C
		lTemp = new JLabel("C");
		LayoutHelper.setConstraints(c, 3, 0, 1, 1,
			GridBagConstraints.NONE,
			GridBagConstraints.CENTER,
			0.5D);
		rootPanel.add(lTemp, c);

		// MessageFormat puts "A-Z" into the {0} slot of the localized text; a text of "Uppercase
		// {0}" would become "Uppercase A-Z".
		String str = MessageFormat.format(bundle.getString("PWGEN_UPPERCASE"), new Object[]{"A-Z"});
		lTemp = new JLabel(str);
		LayoutHelper.setConstraints(c, 3, 1, 1, 1,
			GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST,
			0.5D);
		rootPanel.add(lTemp, c);

		// c
		lTemp = new JLabel("c");
		LayoutHelper.setConstraints(c, 4, 0, 1, 1,
			GridBagConstraints.NONE,
			GridBagConstraints.CENTER,
			0.5D);
		rootPanel.add(lTemp, c);

		str = MessageFormat.format(bundle.getString("PWGEN_LOWERCASE"), new Object[]{"a-z"});
		lTemp = new JLabel(str);
		LayoutHelper.setConstraints(c, 4, 1, 1, 1, 
			GridBagConstraints.NONE, 
			GridBagConstraints.NORTHWEST,
			0.5D);
		rootPanel.add(lTemp, c);

		// d
		str = MessageFormat.format(bundle.getString("PWGEN_DIGITS"), new Object[]{"0-9"});
		// The digits text is formatted before this label and used for the meaning label below it.
		lTemp = new JLabel("d");
		LayoutHelper.setConstraints(c, 5, 0, 1, 1,
			GridBagConstraints.NONE,
			GridBagConstraints.CENTER,
			0.5D);
		rootPanel.add(lTemp, c);

		lTemp = new JLabel(str);
		LayoutHelper.setConstraints(c, 5, 1, 1, 1,
			GridBagConstraints.NONE, 
			GridBagConstraints.NORTHWEST, 
			0.5D);
		rootPanel.add(lTemp, c);

		// b
		lTemp = new JLabel("b");
		LayoutHelper.setConstraints(c, 6, 0, 1, 1,
			GridBagConstraints.NONE,
			GridBagConstraints.CENTER,
			0.5D);
		rootPanel.add(lTemp, c);

		// The bracket sample keeps its leading and trailing spaces inside the {0} slot.
		str = MessageFormat.format(bundle.getString("PWGEN_BRACKETS"), new Object[]{" {},[],(), <> "});
		lTemp = new JLabel(str);
		LayoutHelper.setConstraints(c, 6, 1, 1, 1,
			GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST,
			0.5D);
		rootPanel.add(lTemp, c);

		// The extended row has no sample, so its bundle text is used without formatting.
		lTemp = new JLabel("e");
		LayoutHelper.setConstraints(c, 7, 0, 1, 1,
			GridBagConstraints.NONE, 
			GridBagConstraints.CENTER,
			0.5D);
		rootPanel.add(lTemp, c);

		lTemp = new JLabel(bundle.getString("PWGEN_EXTENDED"));
		LayoutHelper.setConstraints(c, 7, 1, 1, 1,
			GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST,
			0.5D);
		rootPanel.add(lTemp, c);

		lTemp = new JLabel("s");
		LayoutHelper.setConstraints(c, 8, 0, 1, 1,
			GridBagConstraints.NONE,
			GridBagConstraints.CENTER,
			0.5D);
		rootPanel.add(lTemp, c);

		// This text takes two arguments: the sample characters in {0} and the bundle's localized
		// "ETC" word in {1}.
		str = MessageFormat.format(bundle.getString("PWGEN_SPECIAL"),
			new Object[]{"!,\",£,$,%,^", bundle.getString("ETC")});
		lTemp = new JLabel(str);
		LayoutHelper.setConstraints(c, 8, 1, 1, 1,
			GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST,
			0.5D);
		rootPanel.add(lTemp, c);

		// buttons
		JButton okButton = new JButton(bundle.getString("OK"));
		okButton.addActionListener(new FormatOkListener(this));
		okButton.setPreferredSize(Constants.PREFSIZE);
		okButton.setMaximumSize(Constants.MAXSIZE);

		// The OK button spans both columns of row 9 and gets weight 1.0 where the other rows get
		// 0.5.
		LayoutHelper.setConstraints(c, 9, 0, 2, 1,
			GridBagConstraints.NONE,
			GridBagConstraints.CENTER,
			1.0D);
		rootPanel.add(okButton, c);

		// size of form
		setMinimumSize(new Dimension(110, 350));
		setMaximumSize(new Dimension(250, 600));

		// pack() runs last so that every row added above counts toward the dialog's size.
		pack();
	}
}
