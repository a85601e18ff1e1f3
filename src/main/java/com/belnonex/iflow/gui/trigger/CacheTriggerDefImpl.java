package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.util.Vector;

/**
 * A trigger as the trigger editor holds it while the dialog is open: a copy of a node's trigger (or
 * a new one) that the tabs edit, written to the node only by commit.
 */
public class CacheTriggerDefImpl implements TriggerDef
{
	private TriggerDef trig;
	private String name, hint, actions;
	private Vector conds = new Vector();
	private EventTypePanel evtPnl;

	/** A copy of the node's trigger. */
	public CacheTriggerDefImpl(TriggerDef t) throws ModelException
	{
		trig = t;
		name = t.getName();
		hint = t.getHint();
		actions = t.getActions();
		String[] c = t.getControlConditions();
		for (int i = 0; i < c.length; i++)
			conds.addElement(c[i]);
	}

	/** A trigger that the node gets on commit. */
	public CacheTriggerDefImpl(String name)
	{
		this.name = name;
	}

	public String getName() { return name; }
	public String getHint() { return hint; }
	public void setHint(String h) { hint = h; }
	public String getActions() { return actions; }
	public void setActions(String a) { actions = a; }
	public String[] getControlConditions() { return (String[])conds.toArray(new String[conds.size()]); }
	public void addControlCondition(String c) { conds.addElement(c); }
	public void deleteControlCondition(int i) { conds.removeElementAt(i); }

	/** The event panel whose event type the trigger last got. */
	public void setRelatedEventTypePnl(EventTypePanel p)
	{
		evtPnl = p;
	}

	/** Writes the edited trigger to the node, adding it there if it is new. */
	public void commit(Node node) throws ModelException
	{
		if (trig == null)
			trig = node.addTriggerDef(name);
		trig.setHint(hint);
		if (actions != null)
			trig.setActions(actions);
		for (int i = trig.getControlConditions().length - 1; i >= 0; i--)
			trig.deleteControlCondition(i);
		for (int i = 0; i < conds.size(); i++)
			trig.addControlCondition((String)conds.elementAt(i));
	}

	/** The name, and the event type once one is set, as the trigger list shows it. */
	public String toString()
	{
		return evtPnl == null ? name : name + " - " + evtPnl.getDisplayName();
	}
}
