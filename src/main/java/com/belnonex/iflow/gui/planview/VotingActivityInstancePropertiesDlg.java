/*
 * Reuses ActivityInstancePropertiesDlg unchanged and only replaces its title with the
 * voting-instance title from NodeDlg's catalog.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.NodeInstance;

import javax.swing.JFrame;

/** Properties of a running voting activity: the activity instance's tabs. */
public class VotingActivityInstancePropertiesDlg extends ActivityInstancePropertiesDlg {
    public VotingActivityInstancePropertiesDlg(JFrame frame, NodeInstance n, WFApp app) throws ModelException {
        super(frame, n, app);
        Log.println(2, "VotingActivityInstancePropertiesDlg.VotingActivityInstancePropertiesDlg");
        // Called after the base constructor, so this title replaces the one the base dialog set.
        setTitle(NodeDlg.msgCat.getMsg("Voting Activity Instance Properties"));
    }
}
