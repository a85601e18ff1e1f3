package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Node;

import javax.swing.JFrame;

/** Properties of an OR node, which goes on at the first arrow reaching it. */
public class OrNodeDlg extends NodeDlg {
    public OrNodeDlg(JFrame frame, Node n, WFApp app) {
        super(frame, n, "OR Node Properties");
        Log.println(2, "OrNodeDlg.OrNodeDlg");
        addSources("Goes on at the first of");
        finish();
    }
}
