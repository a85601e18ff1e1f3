package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.TimerDef;

import javax.swing.JComboBox;
import javax.swing.JFrame;

/**
 * Properties of a delay node: name, description and its timer, which waits for the number of
 * seconds (relative) or until the time in milliseconds (absolute) held by a user-defined attribute.
 */
public class DelayNodePropertiesDlg extends NodeDlg {
    TimerDef timer;
    JComboBox typeBox = new JComboBox(new String[] { msgCat.getMsg("Relative (seconds)"),
            msgCat.getMsg("Absolute time (ms)") });
    JComboBox udaBox = new JComboBox();

    public DelayNodePropertiesDlg(JFrame frame, Node n, WFApp app) {
        super(frame, n, "Delay Node Properties");
        Log.println(2, "DelayNodePropertiesDlg.DelayNodePropertiesDlg");
        TimerDef[] t = n.getTimerDefs();
        timer = t.length > 0 ? t[0] : null;
        DataItemRef[] d = n.getPlan().getDataItemRefs();
        for (int i = 0; i < d.length; i++)
            udaBox.addItem(d[i].getName());
        udaBox.setEditable(true);
        udaBox.setSelectedItem(timer == null ? "" : timer.getTime());
        typeBox.setSelectedIndex(timer == null || timer.getType() == 0 ? 0 : 1);
        addField("Delay", typeBox);
        addField("Time attribute", udaBox);
        finish();
    }

    public DelayNodePropertiesDlg(JFrame frame, NodeInstance n, WFApp app) {
        this(frame, (Node) n, app);
    }

    /** Names the time attribute in the node's timer, made when the first one is named. */
    void apply() throws ModelException {
        super.apply();
        Object u = udaBox.getEditor().getItem();
        String uda = u == null ? "" : u.toString().trim();
        if (timer == null && uda.length() == 0)
            return;
        if (timer == null)
            timer = node.addTimerDef("Delay");
        timer.setType(typeBox.getSelectedIndex());
        timer.setTime(uda);
    }
}
