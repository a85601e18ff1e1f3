package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The superclass of all custom node implementors. It uses a variant of the
 * common double/proxy class method where the initial visible shape that you are
 * interacting with (the "dummy" instance) calls to its associated (invisible)
 * instance to manipulate the data model.
 */
public abstract class BaseCustomNode extends UIObject {
    /**
     * Creates a new BaseCustomNode object.
     * 
     * @param p
     *            initial position on the node on the graphical view pane
     * @param inGPane
     *            the graphical view pane in which the custom node will be
     *            displayed.
     * @param custNode
     *            the type information for the node.
     */
    protected BaseCustomNode(Point p, GraphicalPane inGPane,
            CustomNodeType custNode) {
        // Bounds match the icon size at the initial position.
        super(p, inGPane);
        myType = custNode;
        myIcon = new ImageIcon(custNode.getDefaultImage());

        area = new Rectangle(pos.x, pos.y, myIcon.getIconWidth(), myIcon
                .getIconHeight());

        popupMenu = new JPopupMenu();
        generalMenu = new JMenuItem(msgCat.getMsg("General"));
        generalMenu.setActionCommand("General");
        generalMenu.addActionListener(this);
        popupMenu.add(generalMenu);
        add(popupMenu);

        // automatically generate a shape that is simply rendering a GImage
        shape = new GImageContainer(pos, myIcon, inGPane);

        // The first setVisible call also creates the name label, so descText exists from
        // construction onward.
        setVisible(true);
    }

    public void setVisible(boolean isvisible) {
        super.setVisible(isvisible);
        ((GImageContainer) shape).setVisible(isvisible);
        // The label is built once. Later calls only change its visibility.
        if (descText == null) {
            Font ft = new Font(myType.getFontName(), myType.getFontStyle(),
                    myType.getFontSize());
            descText = new JTextPane();
            descText.setEditable(true);
            descText.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent evt) {
                }

                // Leaving the label writes its text to the model node as the node's name.
                public void focusLost(FocusEvent evt) {
                    String s = descText.getText();
                    try {
                        ((Node) modelObject).setName(s);
                    } catch (ModelException mex) {
                        WindowUtil.errDlg(18212, mex);
                    }
                }
            }
            );

            String nm = null;
            if (modelObject != null) {
                nm = ((Node) modelObject).getName(); // get name from model
            }
            // Falls back to the loaded object name when the model has no name or an empty one.
            if (nm == null || nm.length() == 0) {
                nm = objectName; // get name from loaded properties 
            }
            
            descText.setText(nm);

            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            descText.getStyledDocument();
            StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_CENTER);
            StyleConstants.setFontFamily(attrSet, myType.getFontName());
            StyleConstants.setFontSize(attrSet, myType.getFontSize());
            descText.setParagraphAttributes(attrSet, true);

            // The label is twice the icon width plus 5 and two text lines tall. With a 32 px icon
            // it is 69 px wide.
            descText.setSize(
                             myIcon.getIconWidth() * 2 + 5,
                             descText.getFontMetrics(ft).getHeight() * 2);
            gPane.add(descText);
        }
        descText.setVisible(isvisible);
    }

    /**
     * allows the subclass to add menu items to the popup menu
     * 
     * @param item
     *            menu item
     */
    protected void addPopupMenuItem(JMenuItem item) {
        // The item's action command becomes the tabName given to createDialog.
        popupMenu.add(item);
        item.addActionListener(this);
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        shape.paint(g2, pos, color, gPane.zoomRatio, selected);

        // Placed 2 px below the icon and shifted left by half the icon width. With a 32 px icon at
        // x=100 the label spans 84..153 and centres near the icon's middle.
        descText.setLocation(pos.x - myIcon.getIconWidth()/2,
                pos.y + myIcon.getIconHeight() + 2);
    }

    /**
     * respond to menu items
     */
    public void actionPerformed(ActionEvent event) {
        // Every registered source must be a JMenuItem. Its action command is passed on as the tab
        // name to open.
        JMenuItem jmi = (JMenuItem) event.getSource();
        invokeDlg(jmi.getActionCommand());
    }

    /************************************************************************
     * invokes dlg box here for input and then calls dlg to commit data
     ************************************************************************/
    private void invokeDlg(String tabName) {
        // open up diag box for user to change values
        JDialog dlg = createDialog(WindowUtil.getFrame(this), gPane
                .getParentApplet(), tabName);
        WindowUtil.center(dlg);
        dlg.show();
        repaint();
        dlg.dispose();
        
        // get name affected by activity properties dialog
        setModelNodeName(((Node) modelObject).getName());
    }

    /**
     * event handler for menu item will call this abstract.
     */
    protected abstract JDialog createDialog(JFrame frame, WFApp wfApp, String tabName);

    /**
     * instantiates the "proxy" instance and get all things set in the right
     * order for it.
     */
    UIObject getDummy() {
        // Builds a new instance of the runtime subclass by reflection. Every subclass therefore
        // needs a public (Point, GraphicalPane, CustomNodeType) constructor. The constructor is
        // looked up once per instance and then reused.
        try {
            if (subClassConstructor == null) {
                Class[] types = { Point.class, GraphicalPane.class, CustomNodeType.class };
                subClassConstructor = this.getClass().getConstructor(types);
            }
            // The position is copied so the hidden instance does not share this node's Point.
            Object[] args = { new Point(pos.x, pos.y), gPane, myType };
            UIObject ghost = (UIObject) subClassConstructor.newInstance(args);
            ghost.setVisible(false);
            return ghost;
        } catch (Exception ex) {
            // On any failure the error is reported and null is returned.
            WindowUtil.errDlg(19021, ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * if popups are enabled, make popup menu visible.
     */
    public void maybeShowPopup(MouseEvent e) {
        // gPane must be a GVPane. The menu is shown only while that pane allows popups.
        if (((GVPane) gPane).isPopupEnabled()) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
            ((GVPane) gPane).savePopupVisible(popupMenu);
        }
    }

    public int getNodeWidth() {
        return myIcon.getIconWidth();
    }

    public int getNodeHeight() {
        return myIcon.getIconHeight();
    }

    protected CustomNodeType getCustomNodeType() {
        return myType;
    }

    protected Node getModelNode() {
        return (Node) modelObject;
    }
    
    void setModelObject(Object obj) {
        super.setModelObject(obj);
        if (modelObject != null) {
            String nm = ((Node) modelObject).getName();
            // A null or empty model name leaves the current label text in place.
            if (nm != null && nm.length() > 0) {
                descText.setText(nm);
            }
        }
    }
    
    /**
     * Updates the stored name and the label only. The model node is not changed here.
     */
    void setModelNodeName(String newName) {
        System.out.println("BaseCustomNode.setModelNodeName() " + newName);
        objectName = newName;
        descText.setText(newName);
    }

    private JPopupMenu popupMenu;

    private JMenuItem generalMenu;

    private JTextPane descText;
    private ImageIcon myIcon;

    private CustomNodeType myType;

    private Constructor subClassConstructor;
}
