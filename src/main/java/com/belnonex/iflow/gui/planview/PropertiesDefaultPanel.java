package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * General tab: the node's name and description; of a running node also its state. Editable only
 * for a node of a plan in edit mode.
 */
public class PropertiesDefaultPanel extends BasePropertyTabPane
{
    /** Node instance states: 0 not reached, 3 active, 4 waiting, 8 completed, 10 deactivated. */
    private static final String[] STATES = {"Not reached", "", "", "Active", "Waiting", "", "", "", "Completed", "", "Deactivated"};

    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    private Node node;
    private boolean editable;
    private JTextField name = new JTextField();
    private JTextArea desc = new JTextArea(4, 30);

    public PropertiesDefaultPanel(JFrame f, Plan p, Node n)
    {
        init(n, p.isInEditMode(), null);
    }

    public PropertiesDefaultPanel(JFrame f, ProcessInstance p, NodeInstance n)
    {
        int s = n.getState();
        init(n, false, s >= 0 && s < STATES.length && STATES[s].length() > 0 ? STATES[s] : String.valueOf(s));
    }

    private void init(Node n, boolean edit, String state)
    {
        Log.println(2, "PropertiesDefaultPanel.init");
        node = n;
        editable = edit;
        setLayout(new BorderLayout(5, 5));
        JPanel top = new JPanel(new GridLayout(0, 2, 5, 5));
        top.add(new JLabel(msgCat.getMsg("Name")));
        top.add(name);
        if (state != null)
        {
            top.add(new JLabel(msgCat.getMsg("State")));
            top.add(new JLabel(msgCat.getMsg(state)));
        }
        add(top, BorderLayout.NORTH);
        JPanel d = new JPanel(new BorderLayout());
        d.add(new JLabel(msgCat.getMsg("Description")), BorderLayout.NORTH);
        d.add(new JScrollPane(desc), BorderLayout.CENTER);
        add(d, BorderLayout.CENTER);
        name.setEditable(edit);
        desc.setEditable(edit);
        desc.setLineWrap(true);
        setHelpFileName("DefineActivity.html");
    }

    public void setWFElementName(String s)
    {
        name.setText(s);
    }

    public void setDesc(String s)
    {
        desc.setText(s);
    }

    public String getTabTitle()
    {
        return msgCat.getMsg("General");
    }

    public boolean validateChanges()
    {
        if (editable && name.getText().trim().length() == 0)
        {
            WindowUtil.errDlg(21101, msgCat.getMsg("Name"));
            return false;
        }
        return true;
    }

    public void applyChanges()
    {
        Log.println(2, "PropertiesDefaultPanel.applyChanges");
        if (!editable)
            return;
        try
        {
            node.setName(name.getText().trim());
            node.setDesc(desc.getText());
        }
        catch (ModelException e)
        {
            Log.println(0, "PropertiesDefaultPanel.applyChanges: " + e);
            WindowUtil.errDlg(18212, e);
        }
    }
}
