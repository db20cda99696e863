package com.dorlavel.lockcrypt.ui;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class BaseDialog extends JDialog {

  /**
   * Refers to this same dialog object.
   */
  public JDialog dialog;
  public int result;
  
  public BaseDialog(JDialog parent, boolean modal){
    super(parent, true);
    dialog = this;
    // result starts at 2 and keeps that value until a subclass sets it.
    result = 2;
  }
  
  public BaseDialog(JDialog parent, String title, boolean modal){
    super(parent, title, true);
    dialog = this;
    result = 2;
  }
  
  public BaseDialog(JFrame parent, boolean modal){
    super(parent, true);
    dialog = this;
    result = 2;
  }
  
  public BaseDialog(JFrame parent, String title, boolean modal){
    super(parent, title, true);
    dialog = this;
    result = 2;
  }
  
  /** Gets the dialog result. */
  public final int getResult(){
    return result;
  }
}
