/*
 * Declares what the plan editor and viewer offers: opening for a WFApp, taking a session and a
 * plan, showing process instances, following a selection, and an edit cycle that startEdit opens
 * and commitEdit or cancelEdit ends. As a SelectionSource, it also reports its own selection
 * changes to listeners.
 */
package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;

/** The plan editor and viewer (GPUI). */
public interface GraphicalView extends SelectionSource
{
    void open(WFApp app);

    void close();

    void setWFSession(WFSession session);

    void setPlan(Plan plan) throws ModelException;

    void openProcessInstance(ProcessInstance process) throws ModelException;

    void closeProcessInstance(ProcessInstance process) throws ModelException;

    void setSelection(Object[] selection);

    /** Sets the state of the selected node instance. */
    void setSelectedNodeState(int state) throws ModelException;

    void startEdit() throws ModelException;

    void commitEdit() throws ModelException;

    void cancelEdit() throws ModelException;
}
