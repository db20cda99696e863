package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.BaseDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The about window, simple dialog
 */
public class FrmAbout extends BaseDialog {
	
	public FrmAbout(JFrame owner, ResourceBundle lang) {
		super(owner, lang.getString("ABOUTLOCKCRYPT"), true);
		
		// Allow ESC to close
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		};
		// Binding on the root pane with WHEN_IN_FOCUSED_WINDOW lets ESC work whichever child has
		// focus; the string "ESCAPE" must match the key used in the action map on the next line,
		// or the keystroke does nothing.
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
		dialog.getRootPane().getActionMap().put("ESCAPE", escapeAction);
		
		JPanel abtPanel = new JPanel();
		// PAGE_AXIS stacks children vertically, so the order of the add calls below is the order
		// shown on screen.
		abtPanel.setLayout(new BoxLayout(abtPanel, BoxLayout.PAGE_AXIS));
		abtPanel.setBorder(Constants.EMPTYBORDER);
		
		dialog.setContentPane(abtPanel);
		
		JLabel abtTitle = new JLabel("LockCrypt ");
		abtTitle.setFont(abtTitle.getFont().deriveFont(Font.BOLD, 25.0f));
		// BoxLayout aligns children by their alignmentX, so each component gets CENTER_ALIGNMENT;
		// one left at a different value would sit offset from the rest.
		abtTitle.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		abtPanel.add(abtTitle);

		// The lockcrypt version info
		JLabel abtVersion = new JLabel(lang.getString("VERSION") + " " + Constants.LC_VER);
		abtVersion.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		abtVersion.setFont( abtVersion.getFont().deriveFont(Font.PLAIN, 12.0f));

		// If anything in this block throws, the version label keeps only its text and never gets
		// the click handler, because the listener is added inside the same try.
		try {
			URL iconURL = getClass().getResource("images/icon_96.png");
			ImageIcon imgIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(iconURL));
			abtVersion.setIcon(imgIcon);
			
			// clicking the version label swaps the icon for a portrait
			abtVersion.addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
					URL portrait = getClass().getResource("images/portrait.png");
					abtVersion.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(portrait)));
					
					FrmAbout.this.pack();
				}
				public void mouseEntered(MouseEvent e) {}
				public void mouseExited(MouseEvent e) {}
				public void mousePressed(MouseEvent e) {}
				public void mouseReleased(MouseEvent e) {}
			});
		} catch (Exception ignore) {}
		// CENTER horizontal plus TOP vertical text position puts the version text above the icon,
		// centered over it.
		abtVersion.setHorizontalTextPosition(JLabel.CENTER);
		abtVersion.setVerticalTextPosition(JLabel.TOP);
		abtPanel.add(abtVersion);

		// LockCrypt link
		JLabel abtLockCryptLinkInfo = new JLabel("<html><center>http://www.product.example/</center></html>", JLabel.CENTER);
		
		abtLockCryptLinkInfo.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		abtLockCryptLinkInfo.setForeground(Color.BLUE);
		abtLockCryptLinkInfo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		abtLockCryptLinkInfo.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {
				LayoutHelper.browseUrl("http://www.product.example/");
			}
				
		});
		abtPanel.add(abtLockCryptLinkInfo);

		// Copyright notice
		JLabel abtInfo = new JLabel("<html><center>Copyright \u00A92008 - 2009<br>Sam Placeholder</center></html>", JLabel.CENTER);
		abtInfo.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		abtPanel.add(abtInfo);
		abtPanel.add(Box.createVerticalStrut(10));
		
		ImageIcon donateIcon = null;
		JLabel abtDonate = new JLabel("Donate");
		
		// The "Donate" text is cleared only after the icon is set, so if loading throws, the label
		// still shows the word and stays clickable.
		try {
			URL donateURL = getClass().getResource("images/donate.gif");
			donateIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(donateURL));
	
			abtDonate.setIcon(donateIcon);
			abtDonate.setText("");
		} catch (Exception ignore) {}
		
		abtDonate.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		abtDonate.setHorizontalTextPosition(JLabel.CENTER);
		abtDonate.setVerticalTextPosition(JLabel.TOP);
		abtDonate.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		abtDonate.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {
				LayoutHelper.browseUrl("http://www.product.example/donate/");
			}
				
		});
		
		abtPanel.add(abtDonate);		
		abtPanel.add(Box.createVerticalStrut(10));

		// Vendor link
		JLabel abtVendor = new JLabel("<html><center>Sample Software</center></html>", JLabel.CENTER);
		abtVendor.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		abtPanel.add(abtVendor);
		
		JLabel abtVendorLink = new JLabel("<html><center>http://www.vendor.example/</center></html>", JLabel.CENTER);
		abtVendorLink.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		abtVendorLink.setForeground(Color.blue);
		abtVendorLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		abtVendorLink.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {
				LayoutHelper.browseUrl("http://www.vendor.example/");
			}
		});
		abtPanel.add(abtVendorLink);
		abtPanel.add(Box.createVerticalStrut(10));

		// Close button
		JButton btnOk = new JButton(lang.getString("CLOSE"));
		// BoxLayout can stretch a component up to its maximum size, so fixing the minimum,
		// preferred and maximum sizes keeps the button from widening to the panel's width.
		btnOk.setMinimumSize(Constants.MINSIZE);
		btnOk.setPreferredSize(Constants.PREFSIZE);
		btnOk.setMaximumSize(Constants.MAXSIZE);
		btnOk.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            	dialog.dispose();
            }
        });
		abtPanel.add(btnOk);
		// Making Close the default button lets Enter dispose the dialog, just as ESC does.
		dialog.getRootPane().setDefaultButton(btnOk);		

		// The minimum size keeps the window at least 200 by 100 even if packing computes something
		// smaller.
		dialog.setMinimumSize(new Dimension(200, 100));
		dialog.pack();
		// Positioning comes after pack so centering over the owner uses the final packed size.
		dialog.setLocationRelativeTo(owner);
	}
}
