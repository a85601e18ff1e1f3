package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.ActivityNodeInstance;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.TimerDef;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Timer Status tab of a running activity: for its due date and each timer, when it fires (type 0
 * holds seconds after the activity started, others ms since 1970) and whether that has passed.
 */
public class TimerStatusPanel extends BasePropertyTabPane
{
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    public TimerStatusPanel(JFrame f, WFApp w, NodeInstance n)
    {
        Log.println(2, "TimerStatusPanel");
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        String[] cols = {msgCat.getMsg("Timer"), msgCat.getMsg("Fires"), msgCat.getMsg("Status")};
        java.util.Vector rows = new java.util.Vector();
        try
        {
            Date due = n instanceof ActivityNodeInstance ? ((ActivityNodeInstance)n).getDueDate() : null;
            if (due != null)
                rows.addElement(row(msgCat.getMsg("Due Date"), df.format(due), due.getTime()));
            TimerDef dd = n.getDueDateDef();
            TimerDef[] tds = n.getTimerDefs();
            for (int i = 0; i < tds.length; i++)
            {
                if (dd != null && tds[i].getName().equals(dd.getName()))
                    continue;
                DataItem d = n.getProcessInstance().getDataItem(tds[i].getTime());
                String v = d == null ? "" : d.getValue().trim();
                if (v.length() == 0 || tds[i].getType() == 0)
                    rows.addElement(row(tds[i].getName(), v.length() == 0 ? "" : v + " s", -1));
                else
                    rows.addElement(row(tds[i].getName(), df.format(new Date((long)Double.parseDouble(v))), (long)Double.parseDouble(v)));
            }
        }
        catch (Exception e)
        {
            Log.println(0, "TimerStatusPanel: " + e);
            WindowUtil.errDlg(21702, e);
        }
        Object[][] data = (Object[][])rows.toArray(new Object[rows.size()][]);
        JTable table = new JTable(data, cols);
        table.setEnabled(false);
        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
        setHelpFileName("TimerStatus.html");
    }

    /** A timer's row; a fire time of -1 is unknown here. */
    private Object[] row(String name, String when, long fireTime)
    {
        String s = fireTime < 0 ? "" : msgCat.getMsg(fireTime > System.currentTimeMillis() ? "Pending" : "Expired");
        return new Object[] {name, when, s};
    }

    public String getTabTitle()
    {
        return msgCat.getMsg("Timer Status");
    }

    /** The tab only shows the timers' state; it has nothing to write. */
    public void applyChanges()
    {
        Log.println(2, "TimerStatusPanel.applyChanges: status only");
    }
}
