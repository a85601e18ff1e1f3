package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

/**
 * Base of the editors of a Java action's arguments. The action list dialog creates the class its
 * action XML names, hands it the action and its context through these setters, then calls show().
 */
public abstract class ActionEditorImpl
{
	protected JavaAction action;
	/** True when the action has no arguments yet, so there is nothing to read back. */
	protected boolean brandNewAction;
	protected DocRepository docRepos;
	protected MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	protected boolean inEditMode;
	protected Node node;
	protected Plan plan;
	protected WFSession session;

	public void setEditMode(boolean b) { inEditMode = b; }

	public void setJavaAction(JavaAction a)
	{
		action = a;
		brandNewAction = a.getArgumentsUDANames() == null || a.getArgumentsUDANames().trim().length() == 0;
	}

	public void setDocRepository(DocRepository r) { docRepos = r; }

	public void setNode(Node n) { node = n; }

	public void setPlan(Plan p) { plan = p; }

	public void setSession(WFSession s) { session = s; }

	/** Shows the editor; OK writes the arguments into the action. */
	public abstract void show();
}
