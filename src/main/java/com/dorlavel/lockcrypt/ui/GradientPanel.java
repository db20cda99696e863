package com.dorlavel.lockcrypt.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * An opaque JPanel with an optional horizontal gradient background and fixed margins.
 */
public final class GradientPanel extends JPanel {

	// gradient background
	private Color startColor;
	private Color endColor;
	
	/**
	 * Constructs a new GradientPanel.
	 */
	public GradientPanel(){
		// Opaque from the start so that paintComponent takes the gradient path, not the plain
		// path.
		this.setOpaque(true);
	}
	
	/**
	 * Constructs a new GradientPanel using the given LayoutManager.
	 */
	public GradientPanel(LayoutManager manager){
		// Made opaque here as well, for the same reason as in the no-argument constructor.
		super(manager);
		this.setOpaque(true);
	}
	
	/**
	 * Sets the background gradient of this panel. 
	 */
	public final void setGradient(Color start, Color end){
		this.startColor = start;
		this.endColor = end;
		// Repaint so a new gradient shows at once. A null for either color turns the gradient off,
		// and then only the normal background is painted.
		this.repaint();
	}
	
	/**
	 * Gets the insets of this panel: 2px on top and bottom, 
	 * 15px on left and right.
	 */
	public final Insets getInsets(){
		// A new Insets object on every call, so callers may change the returned value without
		// affecting the panel. These margins apply whatever border is set.
		return new Insets(2, 15, 2, 15);
	}
	
	/**
	 * Sets a border on this panel.
	 */
	public final void setBorder(Border border){
	  // Only passes the border to JPanel. The final modifier stops subclasses from overriding it,
	  // and the border's own insets do not change the margins.
	  super.setBorder(border);
	}
	
	/**
	 * Paints the content area and gradient of this panel first, then 
	 * any child components on top.
	 */
	public final void paintComponent(Graphics graphics){
		
		// paint normally when not opaque
		if(!this.isOpaque()){
			// A panel that is not opaque never draws the gradient.
			super.paintComponent(graphics);
			return;
		}
		
		// get component width, height
		Graphics2D g2 = (Graphics2D) graphics;
		// The full component size, not the area inside the insets, so the gradient also fills the
		// margins.
		int width = this.getWidth();
		int height = this.getHeight();
		
		// draw gradient
		if(startColor != null && endColor != null){
			// The gradient runs left to right, with the start color at x=0 and the end color at
			// the right edge.
			g2.setPaint(new GradientPaint(0, 0, startColor, width, 0, endColor));
			g2.fillRect(0, 0, width, height);
		}
		
		// make component transparent and draw children
		this.setOpaque(false);
		// Opacity is cleared for the super call so it does not fill the background over the
		// gradient. It is set again straight after, so the next paint takes this path again.
		super.paintComponent(graphics);
		this.setOpaque(true);
	}
}
