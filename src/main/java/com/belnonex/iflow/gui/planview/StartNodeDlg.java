package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Node;

import javax.swing.JFrame;

/** Properties of the start node: its name and description. */
public class StartNodeDlg extends NodeDlg {
    public StartNodeDlg(JFrame frame, Node n, WFApp app) {
        super(frame, n, "Start Node Properties");
        Log.println(2, "StartNodeDlg.StartNodeDlg");
        finish();
    }
}
