package com.dorlavel.lockcrypt.ui;

/**
 * A CheckItem represents the data contained in a CheckList.
 */
final class CheckItem {

  /**
   * The label is value.toString(), so value must not be null.
   */
  public Object value;
  public boolean checked;
  
  /** Constructs a new CheckItem. */
  public CheckItem(CheckList list, Object value, boolean checked){
    this.value = value;
    this.checked = checked;
  }
}
