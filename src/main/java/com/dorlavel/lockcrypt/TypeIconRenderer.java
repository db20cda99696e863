/*
 * Draws an account type cell as a centered 32-pixel icon with no text.
 */
package com.dorlavel.lockcrypt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

//renders the type icon in a table cell
public final class TypeIconRenderer extends DefaultTableCellRenderer implements TableCellRenderer
{
    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
    	try
    	{
    		// An empty or null value returns null instead of this component.
    		if ((value == null) || (value.equals(""))) return null;
        	this.setHorizontalAlignment(JLabel.CENTER);
            this.setVerticalAlignment(JLabel.CENTER);
	        // The value is used as a file-name stem, resolved relative to this class's package:
	        // "email" looks up "images/types/email_32.png", and a missing file leaves the cell
	        // without an icon.
	        URL imageURL = this.getClass().getResource("images/types/" + value + "_32.png");
	        this.setIcon(imageURL == null ? null : new ImageIcon(Toolkit.getDefaultToolkit().getImage(imageURL)));
	        this.setText("");
	        // The one renderer instance serves every cell, so icon, text and background are all
	        // reset on each call; selected rows get a pale tint with hue 0.58, saturation 0.20 and
	        // full brightness.
	        if (isSelected) this.setBackground(Color.getHSBColor((float) 0.58, (float) 0.20, (float) 1.0));
	        else this.setBackground(Color.WHITE);
        } catch (Exception e) { }
          // Any exception while setting up is swallowed and the component is returned in whatever
          // state it reached.
          return this;
    }
}
