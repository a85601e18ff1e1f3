package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.WFSession;

/** What the dialogs and panels need from the running client application (AppLogic). */
public interface WFApp
{
    WFSession getWFSession();

    TWFRoleManager getRoleManager();

    DocRepository getDocRepository();
}
