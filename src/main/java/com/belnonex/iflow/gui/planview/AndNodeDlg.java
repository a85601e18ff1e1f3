package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Node;

import javax.swing.JFrame;

/** Properties of an AND node, which goes on once every arrow reaching it has come. */
public class AndNodeDlg extends NodeDlg {
    public AndNodeDlg(JFrame frame, Node n, WFApp app) {
        super(frame, n, "AND Node Properties");
        Log.println(2, "AndNodeDlg.AndNodeDlg");
        addSources("Waits for");
        finish();
    }
}
