package com.dorlavel.lockcrypt;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell of the setup dialog's language grid: the flag with the
 * native language name below it. Empty cells stay blank.
 */
final class LanguageRenderer extends JLabel implements TableCellRenderer {

    /**
     * Creates a new language renderer.
     *
     * @param owner the SetupDialog showing the grid
     */
    LanguageRenderer(SetupDialog owner) {
        // Centring the text under the icon puts the flag above the language name.
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
    }

    /**
     * Value is a locale key, or null past the last language. It is used both to look up the
     * native name and to build the flag image path images/flags/<value>_small.png.
     */
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setFont(table.getFont());
        // Reset on every call, because this one label paints every cell; only selected cells turn
        // opaque below.
        setOpaque(false);
        if (value == null) {
            setText(null);
            setIcon(null);
            return this;
        }
        String name = Constants.LANGUAGES.get(value);
        setText(name);

        ImageIcon flag = null;
        // If building the flag icon throws, the cell shows the name without a flag.
        try {
            final URL iconUrl = getClass().getResource("images/flags/" + value + "_small.png"); //NO18N
            flag = new ImageIcon(iconUrl, name);
        } catch (Exception ex) {}
        setIcon(flag);

        if (isSelected) {
            setOpaque(true);
            setBackground(PlasticLookAndFeel.getMenuItemSelectedBackground());
        }
        return this;
    }
}
