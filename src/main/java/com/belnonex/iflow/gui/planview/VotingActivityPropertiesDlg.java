package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;

import javax.swing.JFrame;

/**
 * Properties of a voting activity: the activity's tabs. Every assignee votes for one of the
 * names of the arrows leaving it, and the process follows the choice with most votes.
 */
public class VotingActivityPropertiesDlg extends ActivityPropertiesDlg {
    public VotingActivityPropertiesDlg(JFrame frame, Node n, WFApp app) throws ModelException {
        super(frame, n, app);
        Log.println(2, "VotingActivityPropertiesDlg.VotingActivityPropertiesDlg");
        setTitle(NodeDlg.msgCat.getMsg("Voting Activity Node Properties"));
    }
}
