/*
 * Collects values with addValue and lays them out row by row when rebuildGrid runs; before that
 * the grid is one empty row.
 */
package com.dorlavel.lockcrypt.ui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/** A TableModel which lays out a flat list of values in a grid. */
public final class ListTableModel extends AbstractTableModel {

  private Object[][] cells;
  private ArrayList values;
  private int columnCount;
  private int rowCount;
  
  /**
   * A column count of zero makes rebuildGrid divide by zero.
   */
  public ListTableModel(int columnCount){
    this.cells = new Object[1][columnCount];
    this.values = new ArrayList();
    this.columnCount = columnCount;
  }
  
  public final void addValue(Object o){
    values.add(o);
  }
  
  public final void rebuildGrid(){
    int length = values.size();
    // Rounds up: 7 values in 3 columns give 2 + 1 = 3 rows, the seventh at [2][0] and the other
    // two cells null.
    if(values.size() % columnCount == 0){
      rowCount = length / columnCount;
    }
    else{
      rowCount = (length / columnCount) + 1;
    }
    // The grid is replaced without firing a table-model event.
    cells = new Object[rowCount][columnCount];
    int i = 0;
    row_loop:  
    for(int row = 0; row < rowCount; row++){
      for(int col = 0; col < columnCount; col++, i++){
        if(i < length){
          cells[row][col] = values.get(i);
        }
        else{
          break row_loop;
        }
      }
    }
  }
  
  public final int getColumnCount(){
    return (cells.length > 0) ? cells[0].length : 0;
  }

  /**
   * Is 1 before the first rebuild while rowCount is 0, so findCell finds nothing then.
   */
  public final int getRowCount(){
    return cells.length;
  }

  /** Gets the row/column where a value resides. */
  public final int[] findCell(String value){
    for(int row = 0; row < rowCount; row++){ 
      for(int col = 0; col < columnCount; col++){
        // the last row may have empty cells
        if(cells[row][col] != null && cells[row][col].equals(value)){
          return new int[] {row, col};
        }
      }
    }
    return null;
  }
  
  public final Object getValueAt(int rowIndex, int colIndex) {
    return cells[rowIndex][colIndex];
  }
}
