package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.ActionListDlg;
import com.belnonex.iflow.gui.planview.ActionPropertyDtlsDlg;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.ComponentManager;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.JavaActionImpl;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A list of Java actions (of a timer, or of an activity's action set) with Add (through the
 * action list), Edit and Remove. The shown Vector of JavaActions is edited in place.
 */
public class TimerActionPanel extends JPanel implements ActionListener
{
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    private WFApp wfApp;
    private Plan plan;
    private Node node;
    private boolean editMode;
    private Vector actions;
    private JList list = new JList();
    private JButton[] buttons = new JButton[3];

    public TimerActionPanel()
    {
        this("Actions");
    }

    public TimerActionPanel(String title)
    {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(msgCat.getMsg(title)));
        add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel bp = new JPanel();
        String[] cmds = {"Add...", "Edit...", "Remove"};
        for (int i = 0; i < 3; i++)
        {
            buttons[i] = new JButton(msgCat.getMsg(cmds[i]));
            buttons[i].setActionCommand(cmds[i]);
            buttons[i].addActionListener(this);
            bp.add(buttons[i]);
        }
        add(bp, BorderLayout.SOUTH);
    }

    public void initialize(WFApp w, boolean b, Plan p, Node n)
    {
        Log.println(2, "TimerActionPanel.initialize");
        wfApp = w;
        editMode = b;
        plan = p;
        node = n;
        setEnabled(b);
    }

    /** Shows the timer's actions; null shows none. */
    public void displayTimerActions(TimerDefEx t)
    {
        displayActions(t == null ? null : t.getActions());
    }

    public void displayActions(Vector v)
    {
        actions = v;
        Vector lines = new Vector();
        for (int i = 0; v != null && i < v.size(); i++)
            lines.addElement(ActionUDAMapping.toLine((JavaAction)v.elementAt(i)));
        list.setListData(lines);
    }

    public void actionPerformed(ActionEvent e)
    {
        Log.println(2, "TimerActionPanel.actionPerformed " + e.getActionCommand());
        int sel = list.getSelectedIndex();
        JFrame frame = WindowUtil.getFrame(this);
        if (actions == null)
            return;
        if (e.getActionCommand().equals("Add..."))
        {
            JavaAction a = new JavaActionImpl();
            ActionListDlg dlg = new ActionListDlg(frame, true, node instanceof NodeInstance ? null : node,
                node instanceof NodeInstance ? (NodeInstance)node : null, plan, wfApp.getDocRepository(), a, wfApp.getWFSession());
            if (dlg.isTreeCreated())
                new ComponentManager().displayModal(dlg);
            if (a.getActionName().trim().length() > 0 && a.getClassName().trim().length() > 0)
                actions.addElement(a);
        }
        else if (sel < 0)
        {
            WindowUtil.errDlg(18409, msgCat.getMsg(e.getActionCommand()));
            return;
        }
        else if (e.getActionCommand().equals("Edit..."))
        {
            JavaAction a = (JavaAction)actions.elementAt(sel);
            ActionPropertyDtlsDlg dlg = new ActionPropertyDtlsDlg(frame, plan, new ActionUDAMapping(), a,
                wfApp.getDocRepository(), editMode);
            new ComponentManager().displayModal(dlg);
        }
        else
            actions.removeElementAt(sel);
        displayActions(actions);
    }

    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        buttons[0].setEnabled(b);
        buttons[2].setEnabled(b);
    }
}
