package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * An element of a graphical pane standing for a model object: its position and area on the
 * pane, its figure, colour and selection. The pane paints it into its own graphics.
 */
public abstract class UIObject extends JComponent implements ActionListener {
    protected static MessageCatalog msgCat = new MessageCatalog(
            "com.belnonex.iflow.common.locale.DevMgrStrings");

    protected Point pos;
    protected Rectangle area;
    protected GraphicalShape shape;
    protected Color color = Color.black;
    protected boolean selected;
    protected GraphicalPane gPane;
    protected Object modelObject;
    protected String objectName;

    protected UIObject(Point p, GraphicalPane g) {
        pos = p;
        gPane = g;
    }

    void setModelObject(Object o) {
        modelObject = o;
    }

    /** Paints the figure into the pane's graphics (already scaled by the zoom). */
    public void paintComponent(Graphics g) {
        shape.paint((Graphics2D) g, pos, color, gPane.zoomRatio, selected);
    }

    /** Shows the element's menu for a popup mouse event on it. */
    public abstract void maybeShowPopup(MouseEvent e);

    boolean hit(Point p) {
        return area != null && area.contains(p);
    }

    void moveTo(int x, int y) {
        pos.setLocation(x, y);
        area.setLocation(x, y);
    }
}
