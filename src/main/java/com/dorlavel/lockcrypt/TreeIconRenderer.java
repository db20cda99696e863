/*
 * Draws account tree rows with per-type icons. Leaf nodes treated as accounts get an icon named
 * after their type and show their name as text. Any other node gets an open or closed folder icon
 * depending on whether it is expanded.
 */
package com.dorlavel.lockcrypt;

import java.awt.Component;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer used for displaying node icons.
 */
final class TreeIconRenderer extends DefaultTreeCellRenderer
{
	/**
	 * The frame argument is ignored; no state is kept besides what DefaultTreeCellRenderer holds.
	 */
	TreeIconRenderer(MainFrame frame)
	{
		// do nothing
	}

	/**
	 * @see DefaultTreeCellRenderer#getTreeCellRendererComponent(JTree, Object, boolean, boolean, boolean, int, boolean)
	 */
    @Override public final Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus )
    {
    	// The base class sets itself up for this row and returns itself, so one component is
    	// adjusted and returned for every row.
    	DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus );
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
    	
    	// Leaf status is taken from the node itself, not from the leaf parameter.
    	if (node.isLeaf())
    	{
    		try
            {
    			// If the leaf is not an Account the cast throws, and the catch below shows a
    			// folder icon instead; an icon value of key, for example, resolves to
    			// images/types/key_16.png next to this class.
    			Account a = (Account) node;
	            URL rsrc = this.getClass().getResource( "images/types/" + a.getIcon() + "_16.png" );
	            renderer.setIcon(new ImageIcon( Toolkit.getDefaultToolkit().getImage(rsrc) ));
	            renderer.setText(a.getName());
            }
            catch ( Exception ex )
            {
            	// The fallback folder icon follows expanded, and a second failure leaves the base
            	// renderer's icon in place.
            	try
            	{
            		URL rsrc;
                	if (expanded)
                	{
                		rsrc = this.getClass().getResource( "images/types/folder_open_16.png" );
                		}
                	else
                	{
	                	rsrc = this.getClass().getResource( "images/types/folder_closed_16.png" );
                	}
	                
	                renderer.setIcon(new ImageIcon( Toolkit.getDefaultToolkit().getImage(rsrc) ));
            	}
            	catch (Exception e)
            	{
            		// icon could not be loaded; keep the default icon
            	}
            }
    	}
    	else
    	{
    		try
        	{
        		URL rsrc;
            	if (expanded)
            	{
            		rsrc = this.getClass().getResource( "images/types/folder_open_16.png" );
            		}
            	else
            	{
                	rsrc = this.getClass().getResource( "images/types/folder_closed_16.png" );
            	}
                
                renderer.setIcon(new ImageIcon( Toolkit.getDefaultToolkit().getImage(rsrc) ));
        	}
        	catch (Exception e)
        	{
        		// icon could not be loaded; keep the default icon
        	}
    	}
        
        return renderer;
    }
}
