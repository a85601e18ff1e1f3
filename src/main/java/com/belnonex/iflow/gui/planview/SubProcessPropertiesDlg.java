/*
 * Builds a NodeDlg for a sub-process or chained-process node. It adds an editable Template field
 * and, for a node instance, a label naming the process that the instance started. The constructor
 * resolves def, the plan's node definition, and reads the template name from it. apply first lets
 * NodeDlg write its own fields, then stores the trimmed template name on def. The NodeInstance
 * constructor only casts and delegates.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.ChainedProcessNodeInstance;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.SubProcessNodeInstance;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Properties of a sub-process (types 7, 11) or chained-process (9) node: name, description and
 * the template whose instance it starts; for a node instance also the process it started.
 */
public class SubProcessPropertiesDlg extends NodeDlg {
    /** The node definition, which names the template. */
    Node def;
    /**
     * Prefilled from def's template name and read back in apply.
     */
    JTextField planField = new JTextField(24);

    public SubProcessPropertiesDlg(JFrame frame, Node n, WFApp app) throws ModelException {
        // Only type CHAINED gets the chained title; every other type gets the sub-process title.
        super(frame, n, n.getType() == Node.CHAINED ? "Chained Process Node Properties" : "Sub-process Node Properties");
        Log.println(2, "SubProcessPropertiesDlg.SubProcessPropertiesDlg");
        // An instance carries no template of its own, so its definition is looked up in the plan
        // by node id; a plan node is its own definition.
        def = n instanceof NodeInstance ? n.getPlan().getNode(((NodeInstance) n).getNodeId()) : n;
        // Any definition that is not a ChainedProcessNode is treated as a SubProcessNode.
        planField.setText(def instanceof ChainedProcessNode ? ((ChainedProcessNode) def).getChainedPlanName()
                : ((SubProcessNode) def).getSubPlanName());
        addField("Template", planField);
        if (n instanceof NodeInstance) {
            // Stays empty if the lookup fails, so the label shows nothing instead of aborting the
            // dialog.
            String started = "";
            try {
                ProcessInstance pi = n instanceof SubProcessNodeInstance ? ((SubProcessNodeInstance) n).getSubProcessInstance()
                        : ((ChainedProcessNodeInstance) n).getChainedProcessInstance();
                started = pi.getName() + " (" + pi.getId() + ")";
            } catch (ModelException e) {
                // Only logged; the dialog still opens.
                Log.println(0, "SubProcessPropertiesDlg: " + e);
            }
            addField("Process", new JLabel(started));
        }
        finish();
    }

    public SubProcessPropertiesDlg(JFrame frame, NodeInstance n, WFApp app) throws ModelException {
        // The cast selects the Node constructor; without it this call would invoke this same
        // constructor again.
        this(frame, (Node) n, app);
    }

    /**
     * For an instance dialog, the template name is written to the plan's definition node, not to
     * the instance.
     */
    void apply() throws ModelException {
        super.apply();
        if (def instanceof ChainedProcessNode)
            ((ChainedProcessNode) def).setChainedPlanName(planField.getText().trim());
        else
            ((SubProcessNode) def).setSubPlanName(planField.getText().trim());
    }
}
