/*
 * A modal picker that shows accounts as a check list, seeded from a map of each account to its
 * starting checked state. Select all and Select none act on the list directly. OK and Escape both
 * just dispose, with no result recorded, so the caller reads the final choices through getAccounts
 * whichever way the dialog closed.
 */
package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.BaseDialog;
import com.dorlavel.lockcrypt.ui.CheckList;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class FrmChooseAccounts extends BaseDialog {
	private CheckList cblAccounts;
	/** Run by OpenSettingsListener; nothing sets it. */
	Runnable controller;

	/**
	 * The owner type must be both a BaseDialog, to act as the parent window, and a DialogOwner, to
	 * supply the resource bundle for the title and button labels.
	 */
	public <T extends BaseDialog & DialogOwner> FrmChooseAccounts(T owner, LinkedHashMap<Account, Boolean> accounts) {
		super(owner, owner.getBundle().getString("CHOOSEACCOUNTS"), true);

		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    	Action escapeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) { dialog.dispose(); }	
    	};
    	getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
    	getRootPane().getActionMap().put("ESCAPE", escapeAction);

    	JPanel content = new JPanel(new GridBagLayout());
    	content.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
		setContentPane(content);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = Constants.GLOBALINSETS;
		c.weightx = 1;

		// Starts at -1 so that each pre-increment gives the next row, beginning with row 0.
		int curY = -1;

		Box boxContents = Box.createVerticalBox();
		setContentPane(boxContents);

		/* Show selector */
		cblAccounts = new CheckList(accounts);
		JScrollPane sclAccounts = new JScrollPane(cblAccounts);

		curY++;
		LayoutHelper.setConstraints(c, curY, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.FIRST_LINE_START, 1);
		boxContents.add(sclAccounts, c);

		JPanel buttonBox = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		
		c.weighty = 1;
		curY++;
		LayoutHelper.setConstraints(c, curY, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.FIRST_LINE_START, 1);
		boxContents.add(buttonBox, c);

		JButton btnSelectAll = new JButton(owner.getBundle().getString("SELECTALL"));
		btnSelectAll.setActionCommand("all");
		btnSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cblAccounts.checkAll();
			}
		});
		buttonBox.add(btnSelectAll);

		JButton btnSelectNone = new JButton(owner.getBundle().getString("SELECTNONE"));
		btnSelectNone.setActionCommand("none");
		btnSelectNone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cblAccounts.uncheckAll();
			}
		});
		buttonBox.add(btnSelectNone);

		JButton btnOk = new JButton(owner.getBundle().getString("OK"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonBox.add(btnOk);

		btnSelectAll.setMinimumSize(Constants.MINSIZE);
		btnSelectAll.setPreferredSize(Constants.PREFSIZE);
		btnSelectAll.setMaximumSize(Constants.MAXSIZE);

		btnSelectNone.setMinimumSize(Constants.MINSIZE);
		
		btnOk.setMaximumSize(Constants.MAXSIZE);

		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/**
	 * Reads the check list's state at call time, so it returns the user's choices after the dialog
	 * has been disposed.
	 */
	public LinkedHashMap<Account, Boolean> getAccounts() { return cblAccounts.getCheckedItems(); }
}
