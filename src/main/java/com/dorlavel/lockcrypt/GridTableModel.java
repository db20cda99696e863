package com.dorlavel.lockcrypt;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * a JTable TableModel used to provide data to the MainFrame for the
 * icon and tile views
 * 
 * @see {@link javax.swing.table.AbstractTableModel}
 */
final class GridTableModel extends AbstractTableModel {
    private ArrayList items;
    private int rowCount;
    private int columnCount;
    private int cellWidth;
    private int cellHeight;
    private int iconSize;
    private Component container;

    /**
     * constructor
     * 
     * @param window main application window
     * @param nodes list of items to show
     * @param container component whose width determines the column count
     * @param iconSize size of the icons to be placed in table cells
     * @param type table type, "tile" or another view type
     */
    public GridTableModel(MainFrame window, ArrayList nodes, Component container, int iconSize, String type) {
        // Row and column counts are computed once here. A later change to the list or to the
        // container width needs a new model.
        this.items = nodes;
        this.iconSize = iconSize;
        this.container = container;

        // Tile cells are three icons wide; for example, icon size 32 gives 96 by 40.
        if (type.equals("tile")) {
            cellWidth = this.iconSize * 3;
            cellHeight = this.iconSize + 8;
        } else {
            // For example, viewMode 'L' with icon size 32 gives 42 by 57, and 'S' gives 39 by 54.
            if (window.viewMode == 'L') {
                cellWidth = this.iconSize + 10;
                cellHeight = this.iconSize + 25;
            } else if (window.viewMode == 'S') {
                cellWidth = this.iconSize + 7;
                cellHeight = this.iconSize + 22;
            }
        }

        // Integer division rounds down: a container 300 wide with 96-wide cells gives 3 columns.
        this.columnCount = this.container.getWidth() / this.cellWidth;
        // A container not yet laid out (or narrower than one cell) still gets one column.
        if (this.columnCount < 1) {
            this.columnCount = 1;
        }

        // An empty list still reports one row. Its cells return "", which the renderer draws as
        // nothing.
        if (this.items.isEmpty()) {
            this.rowCount = 1;
        } else {
            // This is the ceiling of items over columns; for example, 10 items in 3 columns give 4
            // rows.
            if ((this.items.size() % this.columnCount) == 0) {
                this.rowCount = this.items.size() / this.columnCount;
            } else {
                this.rowCount = (this.items.size() / this.columnCount) + 1;
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public final int getRowCount() {
        return rowCount;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public final int getColumnCount() {
        return columnCount;
    }

    /**
     * get the cell width
     * 
     * @return table cell width
     */
    public final int getCellWidth() {
        return cellWidth;
    }

    /**
     * get the cell height
     * 
     * @return table cell height
     */
    public final int getCellHeight() {
        return cellHeight;
    }

    /**
     * get the icon size
     * 
     * @return the icon size
     */
    public final int getIconSize() {
        return iconSize;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public final Object getValueAt(int rowIndex, int columnIndex) {
        // Items fill row by row: with 3 columns, row 2 column 1 is index 7.
        int arrayIndex = rowIndex * columnCount + columnIndex;

        try {
            // Cells past the end of the list, and any index error, give "" instead of an Account.
            if (arrayIndex >= items.size()) {
                return "";
            } else {
                return items.get(arrayIndex);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public final String getColumnName(int columnIndex) {
        return "";
    }
}
