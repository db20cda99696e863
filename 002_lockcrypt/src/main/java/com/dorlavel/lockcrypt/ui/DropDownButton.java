package com.dorlavel.lockcrypt.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Button with a drop-down arrow that shows a popup menu when the arrow is clicked.
 *
 */
public class DropDownButton extends JButton implements ActionListener {
	private JButton mainButton;		// button with main action
	private JButton dropDownButton;	// drop-down arrow
	private JPopupMenu menu;			// popup on arrow click
	
	public DropDownButton() {
		this(" ");
	}
	
	public DropDownButton(String text) {
		this(text, BasicArrowButton.SOUTH);
	}
	
	public DropDownButton(String text, int direction) {
		this(new JButton(text), direction, new JPopupMenu());
	}
	
	public DropDownButton(JButton mainButton, int direction, JPopupMenu menu) {
		super();
		
		// create components
		this.mainButton = mainButton;
		// The arrow's clicks only toggle the menu; they never reach listeners added through
		// addActionListener.
		this.dropDownButton = new BasicArrowButton(direction);
		dropDownButton.addActionListener(this);
		
		// add components
		setLayout(new BorderLayout());
		setMargin(new Insets(0,0,0,0));
		add(mainButton, BorderLayout.CENTER);
		add(dropDownButton, BorderLayout.EAST);
		// The outer button takes the main button's border, which is then removed, so only one
		// border is drawn.
		setBorder(mainButton.getBorder());
		dropDownButton.setBorder(BorderFactory.createEtchedBorder());
		
		// configure main button
		this.mainButton.setBorderPainted(false);
		this.mainButton.setBorder(null);
		
		// configure content areas
		mainButton.setContentAreaFilled(false);
		dropDownButton.setContentAreaFilled(false);
		
		// null menu means there's no menu
		this.menu = menu;
		
		// correct size
		int prefHeight = mainButton.getPreferredSize().height;
		int prefWidth = mainButton.getPreferredSize().width;
		// Fixed size from the main button, e.g. 80x20 gives 110x32; min, preferred and max are
		// equal so layouts never stretch it.
		Dimension wholeSize = new Dimension(prefWidth+30, prefHeight+12);
		setMinimumSize(wholeSize);
		setPreferredSize(wholeSize);
		setMaximumSize(wholeSize);
	}
	
	// enable/disable the inner buttons, not the whole drop down button
	@Override
	public void setEnabled(boolean enabled) {
		// Only the inner buttons change; the outer button keeps its own enabled state.
		mainButton.setEnabled(enabled);
		dropDownButton.setEnabled(enabled);
	}
	
	public JPopupMenu getMenu() {
		return this.menu;
	}
	
	public void showMenu(ActionEvent e) {
		// make sure we have a menu to show
		if(menu==null) return;
		
		// A second arrow click while the menu is open hides it.
		if(!menu.isVisible()) {
			// display popup window
			Point p = getLocationOnScreen();
			// Screen coordinates just below the button, starting at the main button's right edge,
			// i.e. under the arrow.
			menu.setLocation((int)p.getX()+mainButton.getWidth(), (int)p.getY()+getHeight());
			menu.pack();
			menu.setVisible(true);
			menu.requestFocusInWindow();
		}
		else {
			menu.setVisible(false);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		showMenu(e);
	}
	
	@Override
	public void addActionListener(ActionListener listener) {
		// Registered on the main button too, so clicks on the label area reach the listener.
		super.addActionListener(listener);
		mainButton.addActionListener(listener);
	}
}
