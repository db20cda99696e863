/*
 * Paints every CheckList row with one reused check box, filled from that row's CheckItem.
 */
package com.dorlavel.lockcrypt.ui;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * A cell renderer which draws a CheckItem in a list cell.
 */
public final class CheckCellRenderer implements ListCellRenderer {
  
  private JCheckBox checkBox;
  private Box box;
  private CheckList list;
  
  /** Constructs a new CheckCellRenderer. */
  protected CheckCellRenderer(CheckList list){
    this.list = list;
  }
  
  /** Gets the list cell renderer component. */
  public final Component getListCellRendererComponent(JList l, Object value, int row, boolean selected, boolean focused){
    // Built on the first call only; enabled state, font and border reflect the list and that
    // call's selected flag, and aren't updated later.
    if(box == null){
      box = Box.createHorizontalBox();
      checkBox = new JCheckBox();
      checkBox.setEnabled(list.isEnabled());
      checkBox.setFont(list.getFont());
      checkBox.setFocusPainted(false);
      checkBox.setBorderPainted(true);
      checkBox.setBorder(
          (selected) ? UIManager.getBorder("List.focusCellHighlightBorder") : CheckList.emptyBorder
      );
      box.add(checkBox);
    }
    // Colors, text and check state are set every call because one component paints all rows.
    checkBox.setBackground((selected) ? list.getSelectionBackground() : list.getBackground());
    checkBox.setForeground((selected) ? list.getSelectionForeground() : list.getForeground());
    // A null value keeps the previous row's text and state; other values must be CheckItems.
    if(value != null){
      CheckItem item = (CheckItem) value;
      checkBox.setText(item.value.toString());
      checkBox.setSelected(item.checked);
    }
    return box;
  }
}
