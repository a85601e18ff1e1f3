package com.belnonex.iflow.gui.planview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Class GImageContainer.
 */
public class GImageContainer extends GraphicalShape {
    
    /**
     * The Label to hold the image icon.
     */
    private JLabel iconLbl;
    
    /**
     * Constructs a new instance of an image container at the given position, and place in the given panel.
     * 
     * @param p The x,y position.
     * @param img The image for the image container.
     * @param inPanel  The panel in which to place the image container.
     */
    public GImageContainer(Point p, ImageIcon img, JPanel inPanel) {
        // The position kept by the superclass is what contains() tests against.
        super(p);
        this.iconLbl = new JLabel(img);
        // The label's top-left corner goes at p and its size is the icon's own, e.g. a 32x24 icon
        // at (100,50) covers x 100..131 and y 50..73.
        this.iconLbl.setBounds(p.x, p.y, img.getIconWidth(), img.getIconHeight());
        inPanel.add(iconLbl);
    }

    /**
     * Checks whether the given point lies on the image.
     * 
     * @param p The x,y position.
     * @return True if the point is on the image, else, false.
     */
    public boolean contains(Point p) {
        // position is the icon's top-left corner, as the label is placed, so a 32x24 icon at
        // (100,50) matches x 100..131 and y 50..73.
        int height = this.iconLbl.getIcon().getIconHeight();
        int width = this.iconLbl.getIcon().getIconWidth();
        return (p.x >= this.position.x && p.x < (this.position.x + width) &&
                p.y >= this.position.y && p.y < (this.position.y + height));
    }
    
    /**
     * Dragging.
     * 
     * @param g2 The Graphic object to be modified by this call.
     * @param p The current mouse point on the surface of the canvas.
     * @see com.belnonex.iflow.gui.planview.GraphicalShape#dragging(java.awt.Graphics2D, java.awt.Point)
     */
    public void dragging(Graphics2D g2, Point p) {
        // The label is a Swing component, so moving it is all that is needed and nothing is drawn
        // into g2.
        this.iconLbl.setLocation(p.x, p.y);
    }
    
    /**
     * Draws the image icon.
     * 
     * @param g2 The graphic context.
     * @param p The location in x,y coordinates to draw the icon.
     * @param strokeColor The color used to draw the icon.
     * @param zoomRatio The zoom ratio.
     */
    public void paint(Graphics2D g2, Point p, Color strokeColor, float zoomRatio) {
        this.iconLbl.setLocation(p.x, p.y);
    }
    
    /**
     * Draws the image icon.  If selected, draws a box around the icon.
     * 
     * @param g2 The graphic context.
     * @param p The location in x,y coordinates to draw the icon.
     * @param strokeColor The color used to draw the icon.
     * @param zoomRatio The zoom ratio.
     * @param  selected Selected or not selected.
     */
    public void paint(Graphics2D g2, Point p, Color strokeColor, float zoomRatio, boolean selected) {
        // Move the label first so the selection box is drawn around its new place.
        paint(g2, p, strokeColor, zoomRatio);
        if (selected) {
            g2.setPaint(GraphicalPane.SELECTION_COLOR);
            // drawRect covers width+1 pixels, so this frames the icon one pixel outside on each
            // side. A 32-wide icon at x=100 gets a box from 99 to 132.
            g2.drawRect(p.x-1, p.y-1, this.iconLbl.getIcon().getIconWidth()+1, this.iconLbl.getIcon().getIconHeight()+1);
        }
    }
    
  
    /**
     * Sets whether a GImageContainer is visible or not, based on its argument.
     * 
     * @param isvisible Whether GImageContainer is visible.
     */
    public void setVisible(boolean isvisible) {
        this.iconLbl.setVisible(isvisible);
    }
}
