/*
 * Renders each language entry of a list as a label. The label shows the language name looked up in
 * Constants.LANGUAGES and a small flag icon loaded from the classpath, and the same label instance
 * is reconfigured and returned for every cell.
 */
package com.dorlavel.lockcrypt;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * A custom list cell renderer that paints a country's flag and name.
 * 
 */
final class FlagListCellRenderer extends JLabel implements ListCellRenderer
{

   FlagListCellRenderer(FrmOptions owner)
   {
   }

   public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
   {
      // Set label text alignment
      setHorizontalTextPosition(SwingConstants.RIGHT);
      
      // The list item is the map key; its mapped name becomes both the label text and the icon
      // description.
      String country = Constants.LANGUAGES.get(value);
      setText(country);

      ImageIcon flag = null;
      try
      {
         // The path resolves relative to this class's package, so an item v loads
         // images/flags/v_small.png; if building the icon throws, flag stays null and the cell
         // shows text only.
         final URL iconUrl = this.getClass().getResource("images/flags/" + value + "_small.png"); //NOI18N
         flag = new ImageIcon(iconUrl, country);
      }
      catch (Exception ex) {}
      setIcon(flag);

      // Handle selection overrides
      if (cellHasFocus)
      {
         // Focus and selection both use the Plastic look and feel's selected menu-item background.
         setBackground(PlasticLookAndFeel.getMenuItemSelectedBackground());
      }
      else if (isSelected)
      {
         setBackground(PlasticLookAndFeel.getMenuItemSelectedBackground());
      }

      return this;
   }
}
