package com.dorlavel.lockcrypt;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JTextField;

/**
 * A text field that shows a phone icon at its right edge.
 */
final class PhoneTextField extends JTextField {

    /**
     * Creates a new text field of this type with the provided owner and index
     * @param parent the owner of this field
     * @param index the position of this field in the list
     */
    PhoneTextField( AccountEditDialog parent, final int index )
    {
        // Neither the parent nor the index is stored; only the column width of 22 is used.
        super( 22 );
    }
    
    /**
     * Paints this component
     * @param g Graphics context
     */
    @Override protected final void paintComponent( final Graphics g )
    {
        super.paintComponent( g );
        
        try
        {
            // The icon is read from disk on every repaint. If the image is missing or fails to
            // load, the exception is swallowed and the field paints without the icon.
            BufferedImage image = ImageIO.read( getClass().getResource( 
                    "images/phone.png" ) );
            
            final javax.swing.border.Border b = javax.swing.UIManager.getBorder( "TextField.border" );
            final JTextField tempField = new JTextField();
            final Insets tempInsets = b.getBorderInsets( tempField );
            
            int x = super.getWidth() - tempInsets.right - image.getWidth();
            // The right margin is widened to the border inset plus the icon width, so typed text
            // stops before the icon.
            super.setMargin( new Insets( 2, 2, 2, super.getWidth() - x ) );
            g.drawImage( image, x, ( this.getHeight() - image.getHeight() ) / 2, this );
        }
        catch ( Exception e ) {}
    }
}
