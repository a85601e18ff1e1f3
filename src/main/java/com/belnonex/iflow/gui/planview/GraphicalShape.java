package com.belnonex.iflow.gui.planview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The figure of a node on a graphical pane, its top-left corner at position: a box, or an oval
 * for start and exit nodes. Subclasses (GImageContainer) draw other figures.
 */
public class GraphicalShape {
    static final int WIDTH = 90, HEIGHT = 36;

    protected Point position;
    boolean oval;

    public GraphicalShape(Point p) {
        position = p;
    }

    public boolean contains(Point p) {
        return new Rectangle(position.x, position.y, WIDTH, HEIGHT).contains(p);
    }

    /** Outlines the figure where it is being dragged to. */
    public void dragging(Graphics2D g2, Point p) {
        g2.setPaint(Color.gray);
        g2.drawRect(p.x, p.y, WIDTH, HEIGHT);
    }

    /** The pane scales the graphics by the zoom, so z only reaches subclasses. */
    public void paint(Graphics2D g2, Point p, Color c, double z, boolean selected) {
        paint(g2, p, c, (float) z, selected);
    }

    public void paint(Graphics2D g2, Point p, Color c, float z, boolean selected) {
        g2.setPaint(Color.white);
        if (oval)
            g2.fillOval(p.x, p.y, WIDTH, HEIGHT);
        else
            g2.fillRoundRect(p.x, p.y, WIDTH, HEIGHT, 8, 8);
        g2.setPaint(selected ? GraphicalPane.SELECTION_COLOR : c);
        for (int i = 0; i < (selected ? 2 : 1); i++)
            if (oval)
                g2.drawOval(p.x - i, p.y - i, WIDTH + 2 * i, HEIGHT + 2 * i);
            else
                g2.drawRoundRect(p.x - i, p.y - i, WIDTH + 2 * i, HEIGHT + 2 * i, 8, 8);
    }
}
