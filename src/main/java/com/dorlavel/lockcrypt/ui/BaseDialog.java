package com.dorlavel.lockcrypt.ui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Base for dialogs that report a result; dialog (thisDialog, parent, parentComponent) holds this
 * dialog so inner classes and listeners can reach it directly.
 */
public class BaseDialog extends JDialog {

  /**
   * Refers to this same dialog object.
   */
  public JDialog dialog = this;
  public JDialog thisDialog = this;
  public BaseDialog parent = this;
  public Component parentComponent = this;
  /**
   * Stays 2 until a subclass assigns it.
   */
  public int result = 2;
  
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
