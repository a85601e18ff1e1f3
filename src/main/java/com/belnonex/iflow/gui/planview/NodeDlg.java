package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Base of the node dialogs: a form with the node's name, description (and state, for a node
 * instance) and the fields a subclass adds, over OK and Cancel. OK writes the form to the node
 * while its plan is edited; otherwise, and for a node instance, the form is read-only.
 */
abstract class NodeDlg extends JDialog implements ActionListener {
    static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    protected Node node;
    protected boolean editable;
    JTextField nameField = new JTextField(24);
    JTextArea descArea = new JTextArea(3, 24);
    private JPanel form = new JPanel(new GridBagLayout());
    private int row;

    NodeDlg(JFrame frame, Node n, String title) {
        super(frame, msgCat.getMsg(title), true);
        node = n;
        editable = !(n instanceof NodeInstance) && n.getPlan() != null && n.getPlan().isInEditMode();
        nameField.setText(n.getName());
        descArea.setText(n.getDesc());
        descArea.setEditable(editable);
        addField("Name", nameField);
        addField("Description", new JScrollPane(descArea));
        if (n instanceof NodeInstance) {
            int s = ((NodeInstance) n).getState();
            addField("Status", new JLabel(msgCat.getMsg(s == 3 ? "Active" : s == 4 ? "Waiting"
                    : s == 8 ? "Completed" : s == 10 ? "Deactivated" : String.valueOf(s))));
        }
    }

    /** Adds a labelled row to the form; its input follows editable. */
    void addField(String label, JComponent c) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = row++;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(4, 6, 4, 6);
        form.add(new JLabel(msgCat.getMsg(label)), gc);
        gc.gridx = 1;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1;
        gc.weighty = c instanceof JScrollPane ? 1 : 0;
        form.add(c, gc);
        if (c instanceof JTextComponent)
            ((JTextComponent) c).setEditable(editable);
        else if (!(c instanceof JScrollPane) && !(c instanceof JLabel))
            c.setEnabled(editable);
    }

    /** Puts the form over OK and Cancel; a subclass calls it after adding its fields. */
    void finish() {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        String[] names = { "OK", "Cancel" };
        for (int i = 0; i < names.length; i++) {
            JButton b = new JButton(msgCat.getMsg(names[i]));
            b.setActionCommand(names[i]);
            b.addActionListener(this);
            buttons.add(b);
        }
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if ("OK".equals(e.getActionCommand()) && editable)
            try {
                apply();
            } catch (ModelException ex) {
                Log.println(0, "NodeDlg.actionPerformed: " + ex);
                WindowUtil.errDlg(19700, ex);
                return;
            }
        setVisible(false);
    }

    /** Writes the form to the node. */
    void apply() throws ModelException {
        node.setName(nameField.getText().trim());
        node.setDesc(descArea.getText());
    }

    /** The arrows leaving (out) or reaching the node. */
    Arrow[] arrows(boolean out) {
        java.util.Vector v = new java.util.Vector();
        Arrow[] all = node.getPlan().getArrows();
        long id = GraphicalPane.defId(node);
        for (int i = 0; i < all.length; i++)
            if ((out ? all[i].getSource() : all[i].getTarget()).getId() == id)
                v.addElement(all[i]);
        return (Arrow[]) v.toArray(new Arrow[v.size()]);
    }

    /** Adds a row naming the nodes whose arrows reach this node. */
    void addSources(String label) {
        Arrow[] in = arrows(false);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < in.length; i++)
            sb.append(i > 0 ? ", " : "").append(in[i].getSource().getName());
        addField(label, new JLabel(sb.toString()));
    }
}
