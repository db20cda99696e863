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
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A button with a popup menu attached to one side.
 */
public final class DropDownButton extends JButton implements ActionListener {
	
	private JButton mainButton;
	private JButton arrowButton;
	
	private JPopupMenu menu;
	
	// create default button using a BasicArrowButton (black arrow)
	public DropDownButton(){
		this(" ");
	}
	
	private DropDownButton(String text){
		this(text, SwingConstants.SOUTH);
	}
	
	private DropDownButton(String text, int direction){
		this(new JButton(text), SwingConstants.SOUTH, new JPopupMenu());
	}
	
	/**
	 * Constructs a new DropDownButton
	 * @param mainButton		the primary button
	 * @param direction			SwingConstants.NORTH, SOUTH, EAST, WEST
	 */
	public DropDownButton(JButton mainButton, int direction, JPopupMenu menu){
		
		this.mainButton = mainButton;
		// The arrow button only toggles the popup. Caller listeners go on the main button (see
		// addActionListener).
		arrowButton = new BasicArrowButton(direction);
		arrowButton.addActionListener(this);
		
		this.setLayout(new BorderLayout());
		this.setMargin(new Insets(0, 0, 0, 0));
		this.add(this.mainButton, BorderLayout.CENTER);
		this.add(this.arrowButton, BorderLayout.EAST);
		
		// This outer button takes over the main button's border, and the main button's own border
		// is then removed so that only one outline shows.
		this.setBorder(mainButton.getBorder());
		arrowButton.setBorder(BorderFactory.createEtchedBorder());
		
		this.mainButton.setBorderPainted(false);
    this.mainButton.setBorder(null);
		
		// transparent
		mainButton.setContentAreaFilled(false);
		arrowButton.setContentAreaFilled(false);
		
		// set popup menu and check minimum button dimensions
		this.menu = menu;
		int h = mainButton.getPreferredSize().height;
		int w = mainButton.getPreferredSize().width;
		// A fixed size: the main button's preferred size plus 30 px width and 12 px height. For
		// example, 80x24 becomes 110x36. Minimum, preferred and maximum are equal, so layouts
		// never stretch or shrink it.
		Dimension d = new Dimension(w+30, h+12);
		this.setMinimumSize(d);
		this.setPreferredSize(d);
		this.setMaximumSize(d);
	}
	
	/**
	 * Enables or disables the main and arrow buttons. 
	 */
	public final void setEnabled(boolean enable){
		// Only the two inner buttons change; this outer button's own enabled state is left as it
		// was.
		mainButton.setEnabled(enable);
		arrowButton.setEnabled(enable);
	}
	
	public final JPopupMenu getMenu(){
		return menu;
	}
	
	/**
	 * Called when the drop down arrow is pressed.
	 */
	public final void togglePopup(){
		// With no menu, pressing the arrow does nothing.
		if(menu == null){
			return;
		}
		if(!menu.isVisible()){
			
			// show the menu below this button, right of the main button
			Point point = this.getLocationOnScreen();
			// Example: this button at screen (100, 200), main button 80 wide, height 36 puts the
			// menu at (180, 236). getLocationOnScreen needs the button to be showing.
			menu.setLocation((int)point.getX() + mainButton.getWidth(), (int)point.getY() + this.getHeight());
			menu.pack();
			menu.setVisible(true);
			menu.requestFocusInWindow();
		}
		else{
			menu.setVisible(false);
		}
	}
	
	/** Toggles the popup when the arrow button is pressed. */
	public final void actionPerformed(ActionEvent e){
		this.togglePopup();
	}
	
	// registers the listener on this button and on the main button
	public final void addActionListener(ActionListener e){
		// Registered on both this button and the main button, so clicks on the main button reach
		// the listener.
		super.addActionListener(e);
		mainButton.addActionListener(e);
	}
}
