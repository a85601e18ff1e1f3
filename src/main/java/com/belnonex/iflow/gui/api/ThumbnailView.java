package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/** The small overall picture of the plan shown in the graphical view. */
public interface ThumbnailView extends SelectionSource
{
    void setPlan(Plan plan) throws ModelException;

    void openProcessInstance(ProcessInstance process) throws ModelException;

    void closeProcessInstance(ProcessInstance process) throws ModelException;

    void setSelection(Object[] selection);
}
