package com.dorlavel.lockcrypt.ui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Lays added values out row by row in a grid; call complete() after the last add().
 */
public class IconTableModel extends AbstractTableModel {
	private Object[][] data;
	private ArrayList<Object> dataRaw;
	private int rows, cols;
	
	public IconTableModel(int columns) {
		// Until complete() runs, one empty row of the given width.
		data = new Object[1][columns];
		dataRaw = new ArrayList<Object>();
		this.cols = columns;
	}
	
	public void add(Object iconFileName) {
		dataRaw.add(iconFileName);
	}
	
	public void complete() {
		int numIcons = dataRaw.size();
		// Rounds up: 7 values in 3 columns give 3 rows, and the last row holds one value and two
		// nulls.
		if(numIcons % cols == 0) {
			rows = numIcons/cols;
		} else {
			rows = numIcons/cols + 1;
		}
		data = new Object[rows][cols];

		int row=0, col=0;
		for(int c=0; c<numIcons; row++) {
			for(col=0; col<cols; col++) {
				if(c<numIcons) data[row][col]=dataRaw.get(c);
				else return;
				c++;
			}
		}
	}

	@Override
	public int getColumnCount() {
		if(data.length>0) return data[0].length;
		else return 0;
	}

	@Override
	public int getRowCount() {
		return data.length;
	}
	
	/**
	 * This method returns a two element array describing the location of the value.
	 * Index 0 = row, Index 1 = col.
	 * @param value the value to look for
	 * @return the location, or null if the value is not found
	 */
	public int[] getValueLocation(String value) {
		// Uses the rows set by complete(); before that it is 0, so this returns null.
		for(int row=0; row<rows; row++) {
			for(int col=0; col<cols; col++) {
				if(data[row][col] != null && data[row][col].equals(value)) return new int[]{row, col};
			}
		}
		return null;
	}

	@Override
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}
}
