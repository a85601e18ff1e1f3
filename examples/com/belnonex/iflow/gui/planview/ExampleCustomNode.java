package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.SelectionSource;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * An example, not used by the product: the smallest custom node. Its image is a placeholder it
 * draws itself, and its "General" dialog edits the name of the model node. main plays the host:
 * a frame with a plan view pane on a new plan, and this node standing for the plan's one node.
 */
public class ExampleCustomNode extends BaseCustomNode {
    public ExampleCustomNode(Point p, GraphicalPane inGPane, CustomNodeType custNode) {
        super(p, inGPane, custNode);
    }

    protected JDialog createDialog(JFrame frame, WFApp wfApp, String tabName) {
        final JDialog dlg = new JDialog(frame, tabName, true);
        final JTextField name = new JTextField(getModelNode().getName(), 20);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            try {
                getModelNode().setName(name.getText());
            } catch (ModelException mex) {
                WindowUtil.errDlg(18212, mex);
            }
            dlg.setVisible(false);
        });
        dlg.getContentPane().add(name, BorderLayout.CENTER);
        dlg.getContentPane().add(ok, BorderLayout.SOUTH);
        dlg.getRootPane().setDefaultButton(ok);
        dlg.pack();
        return dlg;
    }

    public static void main(String[] args) throws ModelException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.orange);
        g.fillRect(0, 0, 32, 32);
        g.setColor(Color.black);
        g.drawRect(0, 0, 31, 31);
        g.dispose();
        CustomNodeType type = new CustomNodeType(img, "Dialog", Font.PLAIN, 12);

        final GVPane[] owned = new GVPane[1]; // the pane is its own selection source here
        GVPane pane = owned[0] = new GVPane(new SelectionSource() {
            public Object[] getSelection() {
                return owned[0].getSelection();
            }

            public void addSelectionListener(SelectionListener l) {
                owned[0].addSelectionListener(l);
            }

            public void removeSelectionListener(SelectionListener l) {
                owned[0].removeSelectionListener(l);
            }
        });
        Plan plan = WFObjectFactory.getPlan();
        pane.setPlan(plan);
        plan.startEdit(); // the node's popup menu works only while the plan is edited
        Node n = plan.addNode(Node.ACTIVITY, "Example", 80, 40);
        ExampleCustomNode v = new ExampleCustomNode(new Point(n.getX(), n.getY()), pane, type);
        v.setModelObject(n);
        pane.views.addElement(v);

        JFrame f = new JFrame("Custom node example");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.getContentPane().add(pane);
        f.setSize(300, 200);
        f.setVisible(true);
    }
}
