/*
 * Renders an Account as one cell of the main window's icon grid. Cell and icon sizes come from the
 * table's GridTableModel, and the icon is loaded from images/types/<icon>_<size>.png next to this
 * class. When the main window's viewMode is 'T', a new panel holding icon, name and type is built
 * for each cell. Any other mode reuses this label, with the name centred below the icon. Values
 * that are not accounts, and accounts with an empty name, render as null.
 */
package com.dorlavel.lockcrypt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

final class GridCellRenderer extends DefaultTableCellRenderer implements
		TableCellRenderer {

	private MainFrame mainWindow;

	GridCellRenderer(MainFrame mainWindow) {

		this.mainWindow = mainWindow;

	}

	@Override
	public final Component getTableCellRendererComponent(JTable table,
			Object account, boolean isSelected, boolean hasFocus, int row,
			int col) {

		if (account instanceof Account) {

			Account item = (Account) account;
			if (item.getName().equals(""))
				return null;

			GridTableModel model = (GridTableModel) table.getModel();
			int w = model.getCellWidth();
			int h = model.getCellHeight();
			int iconSize = model.getIconSize();
			ImageIcon icon = null;

			try {
				URL url = getClass().getResource(
						"images/types/" + item.getIcon() + "_" + iconSize + ".png");
				// A missing image resource gives a null icon, so the cell shows no picture instead
				// of failing.
				icon = url == null ? null : new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));

				setIcon(icon);

				if (isSelected) {
					setBackground(Color.getHSBColor(0.58f, 0.2f, 1.0f));
				} else
					setBackground(Color.WHITE);

			} catch (Exception e) {
			}

			// This branch builds new components on every paint. The selection colour must
			// therefore be set on the panel itself, because the colours set on this label above
			// are not shown.
			if (mainWindow.viewMode == 'T') {
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				JLabel iconLabel = new JLabel(icon);
				panel.add(iconLabel);

				JPanel textPanel = new JPanel();
				panel.add(textPanel);
				textPanel.setBackground(null);
				textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.PAGE_AXIS));

				String title = item.getName();
				final JLabel titleLabel = new JLabel(title);
				titleLabel.getGraphics();
				FontMetrics fm = titleLabel.getFontMetrics(titleLabel.getFont());
				int width = fm.stringWidth(title);
				// Names wider than 120 pixels are cut to their first 15 characters plus "...". A
				// 30-character name becomes 15 characters and an ellipsis, while a wide
				// 10-character name is kept whole but still gets "..." appended.
				if (width > 120) {
					title = item.getName().substring(0,
							Math.min(15, item.getName().length())) + "...";
					titleLabel.setText(title);
				}
				textPanel.add(titleLabel);
				final JLabel typeLabel = new JLabel(item.getType());
				textPanel.add(typeLabel);

				panel.setMinimumSize(new Dimension(w, h));

				if (isSelected) {
					panel.setBackground(Color.getHSBColor(0.58f, 0.2f, 1.0f));
				} else
					panel.setBackground(Color.WHITE);

				return panel;

			} else {
				this.setVerticalTextPosition(SwingConstants.BOTTOM);
				this.setHorizontalTextPosition(SwingConstants.CENTER);
				this.setHorizontalAlignment(SwingConstants.CENTER);
				this.setVerticalAlignment(SwingConstants.CENTER);
				this.setMinimumSize(new Dimension(w, h));
				this.setText(item.getName());
				// The tooltip carries the full name.
				this.setToolTipText(item.getName());

				if (isSelected)
					this.setBackground(Color.getHSBColor(0.58f, 0.2f, 1.0f));
				else
					this.setBackground(Color.WHITE);

				return this;
			}
		}
		return null;
	}

}
