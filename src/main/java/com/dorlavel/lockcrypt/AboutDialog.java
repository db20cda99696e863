/*
 * Builds the about window as a single column of centred labels (title, version with icon, site
 * link, credit, donate image, vendor name and link) above a close button. Closing goes through
 * DialogCloseAction for the Escape key and DialogCloseListener for the button. The click listeners
 * for the icon, the links and the donate image each receive this dialog. Image loading errors are
 * swallowed, so the window still builds when an image is missing. The constructor ends after
 * packing and placing the window over its parent; it does not make the window visible.
 */
package com.dorlavel.lockcrypt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ResourceBundle;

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
import javax.swing.SwingConstants;

import com.dorlavel.lockcrypt.ui.BaseDialog;

public final class AboutDialog extends BaseDialog {
	public AboutDialog(JFrame parent, ResourceBundle bundle) {
		super(parent, bundle.getString("ABOUTLOCKCRYPT"), true);
		
		// Binding in the root pane's WHEN_IN_FOCUSED_WINDOW map makes Escape work whichever child
		// has focus; the "ESCAPE" string only links the input map entry to the action map entry,
		// so both must use the same key.
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new DialogCloseAction(this);
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, "ESCAPE");
		dialog.getRootPane().getActionMap().put("ESCAPE", escapeAction);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setBorder(Constants.EMPTYBORDER);
		
		// The panel becomes the whole content pane, so the components added below appear top to
		// bottom in the order they are added.
		dialog.setContentPane(panel);
		
		JLabel titleLabel = new JLabel("LockCrypt ");
		Font base = titleLabel.getFont();
		
		// Deriving from the label's own font keeps its family and changes only the style and size.
		titleLabel.setFont(base.deriveFont(Font.BOLD, 25.0F));
		titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		panel.add(titleLabel);
		
		JLabel versionLabel = new JLabel(bundle.getString("VERSION") + " " + Constants.LC_VER);
		versionLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		base = versionLabel.getFont();
		
		versionLabel.setFont(base.deriveFont(Font.PLAIN, 12.0F));
		
		// If any step here throws, the version label keeps only its text and gets no click
		// listener, because the listener is added after the icon.
		try {
			URL url = getClass().getResource("images/icon_96.png");
			Image icon = Toolkit.getDefaultToolkit().getImage(url);
			
			versionLabel.setIcon(new ImageIcon(icon));
			versionLabel.addMouseListener(new IconClickListener(this, versionLabel));
		}
		catch (Exception e) { }
		
		// These settings place the version text centred and above the icon.
		versionLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		versionLabel.setVerticalTextPosition(SwingConstants.TOP);
		
		panel.add(versionLabel);
		
		// The HTML centre tag centres the text inside the label, while setAlignmentX centres the
		// label itself within the column.
		JLabel linkLabel = new JLabel("<html><center>http://www.product-site.example/</center></html>", SwingConstants.CENTER);
		
		linkLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		linkLabel.setForeground(Color.BLUE);
		linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		linkLabel.addMouseListener(new SiteLinkListener(this));
		panel.add(linkLabel);
		
		JLabel copyrightLabel = new JLabel("<html><center>Copyright \u00A92008 - 2009<br>Jordan Example</center></html>", SwingConstants.CENTER);
		copyrightLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		panel.add(copyrightLabel);
		
		panel.add(Box.createVerticalStrut(10));
		
		URL imgURL = null;
		
		// "Donate" is the fallback text; it is cleared only after the image is set, so a failed
		// load still leaves a readable label.
		JLabel donateLabel = new JLabel("Donate");
		
		try {
			imgURL = getClass().getResource("images/donate.gif");
			
			Image icon = Toolkit.getDefaultToolkit().getImage(imgURL);
			donateLabel.setIcon(new ImageIcon(icon));
			donateLabel.setText("");
		} catch (Exception e) { }
		
		donateLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		donateLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		donateLabel.setVerticalTextPosition(SwingConstants.TOP);
		donateLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The listener is added outside the try, so the donate label stays clickable whether or
		// not the image loaded.
		donateLabel.addMouseListener(new DonateLinkListener(this));
		
		panel.add(donateLabel);
		
		panel.add(Box.createVerticalStrut(10));
		
		JLabel vendorLabel = new JLabel("<html><center>Example Vendor</center></html>", SwingConstants.CENTER);
		vendorLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		panel.add(vendorLabel);
		
		JLabel vendorLinkLabel = new JLabel("<html><center>http://www.vendor.example/</center></html>", SwingConstants.CENTER);
		vendorLinkLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		vendorLinkLabel.setForeground(Color.blue);
		vendorLinkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		vendorLinkLabel.addMouseListener(new VendorLinkListener(this));
		panel.add(vendorLinkLabel);
		
		panel.add(Box.createVerticalStrut(10));
		
		JButton closeButton = new JButton(bundle.getString("CLOSE"));
		closeButton.setMinimumSize(Constants.MINSIZE);
		closeButton.setPreferredSize(Constants.PREFSIZE);
		closeButton.setMaximumSize(Constants.MAXSIZE);
		closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		closeButton.addActionListener(new DialogCloseListener(this));
		panel.add(closeButton);
		
		// Making the close button the default lets Enter close the dialog as well.
		dialog.getRootPane().setDefaultButton(closeButton);
		
		// The minimum is set before pack, so pack fits the content but never shrinks the window
		// below 200 by 100.
		dialog.setMinimumSize(new Dimension(200, 100));
		dialog.pack();
		// Placement follows pack so the final size is known when the window is centred over the
		// parent.
		dialog.setLocationRelativeTo(parent);
	}
}
