package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.workflow.WFSession;

/** A view that works with the logged-in session. */
public interface WFManagerUser
{
    void setWFManager(WFSession session);
}
