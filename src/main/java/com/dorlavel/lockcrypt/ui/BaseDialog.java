package com.dorlavel.lockcrypt.ui;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Base for dialogs that report a result; dialog holds this dialog so inner classes and listeners
 * can reach it directly.
 */
public class BaseDialog extends JDialog {

  /**
   * Refers to this same dialog object.
   */
  public JDialog dialog = this;
  /**
   * Stays CANCEL_OPTION until a subclass assigns it.
   */
  public int result = JOptionPane.CANCEL_OPTION;
  
  public BaseDialog(JDialog parent, boolean modal){
    super(parent, modal);
  }
  
  public BaseDialog(JDialog parent, String title, boolean modal){
    super(parent, title, modal);
  }
  
  public BaseDialog(JFrame parent, boolean modal){
    super(parent, modal);
  }
  
  public BaseDialog(JFrame parent, String title, boolean modal){
    super(parent, title, modal);
  }
  
  /** Gets the dialog result. */
  public final int getResult(){
    return result;
  }
}
