package com.dorlavel.lockcrypt;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

//renders the created/modified dates of the list view in the bundle's locale
final class DateCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer
{
	private DateFormat format;
	
	DateCellRenderer(MainFrame frame)
	{
		// Medium date and short time in the bundle's locale. The format is fixed at construction,
		// so a later locale change needs a new renderer.
		format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, frame.bundle.getLocale());
	}
	
    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
    	// The super call sets the default text and colours, which the lines below then override.
    	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	// A Date is formatted; a String is shown as it is.
    	if (value instanceof Date) this.setText(format.format((Date) value));
        // Selected rows get a pale blue from HSB 0.58, 0.20, 1.0; others plain white.
        if (isSelected) this.setBackground(Color.getHSBColor((float) 0.58, (float) 0.20, (float) 1.0));
        else this.setBackground(Color.WHITE);
        // Swing reuses this one instance for every cell, so the background has to be set on both
        // branches or a stale colour carries over.
        return this;
    }
}
