package com.dorlavel.lockcrypt.ui;

import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A JList containing check boxes, the interface of which resembles a multi-select list.
 */
public final class CheckList extends JList {

  /**
   * Border for unselected cells, shared by every renderer: 1px top and bottom, 4px left and right.
   */
  protected static Border emptyBorder = new EmptyBorder(1, 4, 1, 4);
  
  CheckListModel model;
  
  /** 
   * Constructs a new CheckList.
   * @param items the pre-populated list of items
   */
  public CheckList(LinkedHashMap items){
    // Each map key becomes one CheckItem, and the map's iteration order sets the row order.
    this.model = new CheckListModel(this, items);
    this.setModel(model);
    this.addMouseListener(new CheckClickListener(this));
    // Only one row can be selected at a time. Checking is done by click toggles, not by selection.
    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.setCellRenderer(new CheckCellRenderer(this));
  }
  
  /** Checks all items in the list. */
  public final void checkAll(){
    model.checkAll();
    // The model fires no change events when flags change, so the list must revalidate and repaint
    // itself.
    this.revalidate();
    this.repaint();
  }
  
  /** Unchecks all items in the list. */
  public final void uncheckAll(){
    model.uncheckAll();
    this.revalidate();
    this.repaint();
  }
  
  /** Gets a tool tip for the item at the mouse pointer. */
  public final String getToolTipText(MouseEvent e){
    int i = this.locationToIndex(e.getPoint());
    // -1 means no cell lies under the pointer, which gives an empty tool tip.
    if(i == -1) return "";
    CheckItem item = model.getElementAt(i);
    return item.value.toString();
  }
  
  /** Gets a map of values and their checked state. */
  public final LinkedHashMap getCheckedItems(){
    // The result keeps row order, and it has no duplicate values because the items came from map
    // keys.
    LinkedHashMap results = new LinkedHashMap();
    for(Object o : model.items){
      CheckItem item = (CheckItem) o;
      results.put(item.value, item.checked);
    }
    return results;
  }
}
