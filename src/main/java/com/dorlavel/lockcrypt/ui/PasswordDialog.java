package com.dorlavel.lockcrypt.ui;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * A panel for retrieving the user's password.
 */
public final class PasswordDialog {
  
  /**
   * Creates a password dialog and returns the typed password.
   * @param f the frame to position the dialog over
   * @param message the instructional text in the dialog
   * @param title the dialog window title
   * @return the typed password if OK was pressed, otherwise null
   */
  public static final String askPassword(Frame f, String message, String title){
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
    JLabel explain = new JLabel(message);
    p.add(explain);
    // Left alignment keeps the label in line with the field in the vertical box.
    explain.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    explain.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 4));
    JPasswordField input = new JPasswordField(30);
    p.add(input);
    // With no custom options, the standard OK and Cancel buttons are shown. Closing the window
    // returns CLOSED_OPTION, which is treated as cancel below.
    int result = JOptionPane.showOptionDialog(
        f, p, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, 
        null, null, null
    );
    // Null means cancelled. OK with an empty field gives an empty string, not null.
    if(result != JOptionPane.OK_OPTION) return null;
    return new String(input.getPassword());
  }
}
