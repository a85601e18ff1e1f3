package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.workflow.TriggerDef;

import javax.swing.JPanel;

/** One tab of the trigger editor; TriggerTabPanel hands it the trigger being viewed. */
public abstract class BaseTriggerPropTab extends JPanel
{
	public abstract String getTabTitle();

	public abstract void setTrigger(TriggerDef t);

	public abstract void clear();

	public abstract void close();

	public abstract void setEditable(boolean canEdit);

	public abstract boolean validateChanges();

	public abstract void applyChanges();
}
