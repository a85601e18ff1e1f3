/*
 * Edits a node's triggers: the list on the left holds a CacheTriggerDefImpl copy of each trigger,
 * and the EventTrigTab on the right shows the selected one. Selecting another trigger validates
 * the shown one's edits and applies them into its copy, and the switch is refused when validation
 * fails. New triggers exist only in the list until applied. applyChanges pulls the shown trigger's
 * edits once more and commits every copy to the node, while event panels under the tab call back
 * here for the catalog and application.
 */
package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The Triggers tab of the activity dialogs: the node's triggers in a list, and the event tab for
 * the one selected. Edits stay in CacheTriggerDefImpl copies until applyChanges writes them to the
 * node; an activity instance shows its definition's triggers read-only.
 */
public class TriggerTabPanel extends BasePropertyTabPane
{
	private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JFrame frame;
	private WFApp wfApp;
	private Plan plan;
	private Node node;
	/**
	 * switching is set while a refused selection is put back, so the list listener ignores that
	 * change.
	 */
	private boolean editable, switching;
	private DefaultListModel trigs = new DefaultListModel();
	private JList trigList = new JList(trigs);
	private JButton newBtn = new JButton();
	private EventTrigTab evtTab;
	/**
	 * The trigger whose settings the event tab holds; its edits reach the copy only through
	 * evtTab.applyChanges.
	 */
	private CacheTriggerDefImpl shown;

	public TriggerTabPanel(JFrame f, WFApp w, Plan p, Node n)
	{
		// Editable only while the plan is in edit mode; the instance constructor always passes
		// false.
		this(f, w, p, n, p.isInEditMode());
	}

	public TriggerTabPanel(JFrame f, WFApp w, Plan p, NodeInstance n)
	{
		this(f, w, p, n, false);
	}

	private TriggerTabPanel(JFrame f, WFApp w, Plan p, Node n, boolean edit)
	{
		Log.println(2, "TriggerTabPanel.TriggerTabPanel");
		frame = f;
		wfApp = w;
		plan = p;
		node = n;
		editable = edit;
		setLayout(new BorderLayout());
		evtTab = new EventTrigTab(this);
		JPanel left = new JPanel(new BorderLayout());
		left.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Triggers")));
		JScrollPane sp = new JScrollPane(trigList);
		sp.setPreferredSize(new Dimension(150, 150));
		left.add(sp, BorderLayout.CENTER);
		newBtn.setText(msgCat.getMsg("New Trigger"));
		newBtn.setName("NewTrigger");
		newBtn.setEnabled(editable);
		newBtn.addActionListener(e -> newTrigger());
		left.add(newBtn, BorderLayout.SOUTH);
		add(left, BorderLayout.WEST);
		add(evtTab, BorderLayout.CENTER);
		trigList.setName("TriggerList");
		trigList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		try
		{
			// Each trigger is wrapped in a copy; if reading fails, the triggers copied before the
			// error stay listed.
			TriggerDef[] t = n.getTriggerDefs();
			for (int i = 0; i < t.length; i++)
				trigs.addElement(new CacheTriggerDefImpl(t[i]));
		}
		catch (ModelException e)
		{
			Log.println(0, "TriggerTabPanel: " + e);
			WindowUtil.errDlg(e.getErrorCode(), e);
		}
		// Kept disabled until showTrigger shows a trigger.
		evtTab.setEditable(false);
		trigList.addListSelectionListener(e -> {
			// Adjusting events are skipped, so a drag selection is handled once at its end.
			if (!e.getValueIsAdjusting() && !switching)
				showTrigger((CacheTriggerDefImpl)trigList.getSelectedValue());
		});
		if (trigs.size() > 0)
			trigList.setSelectedIndex(0);
	}

	/** Keeps the shown trigger's edits, if valid, and shows the selected one. */
	private void showTrigger(CacheTriggerDefImpl t)
	{
		if (t == shown)
			return;
		if (shown != null && editable)
		{
			if (!evtTab.validateChanges())
			{
				// The list goes back to the shown trigger and the switch is refused; the guard
				// keeps this from calling showTrigger again, and the invalid edits stay on screen.
				switching = true;
				trigList.setSelectedValue(shown, true);
				switching = false;
				return;
			}
			// Stores the tab's values into the shown copy before another trigger replaces them.
			evtTab.applyChanges();
		}
		evtTab.clear();
		shown = t;
		if (t != null)
			evtTab.setTrigger(t);
		evtTab.setEditable(editable && t != null);
		// Redraws the cells, whose text comes from each trigger's toString.
		trigList.repaint();
	}

	private void newTrigger()
	{
		String name = JOptionPane.showInputDialog(frame, msgCat.getMsg("Trigger name:"));
		// Cancel or a blank name adds nothing.
		if (name != null && name.trim().length() > 0)
		{
			CacheTriggerDefImpl t = new CacheTriggerDefImpl(name.trim());
			trigs.addElement(t);
			// Selecting the new trigger goes through showTrigger; if the shown trigger fails
			// validation, the new one stays listed but unselected.
			trigList.setSelectedValue(t, true);
		}
	}

	public int getEventTypeCount() { return evtTab.getEventTypeCount(); }

	public MessageCatalog getMsgCat() { return msgCat; }

	public Plan getPlan() { return plan; }

	public WFApp getWFApp() { return wfApp; }

	public String getTabTitle() { return msgCat.getMsg("Triggers"); }

	public boolean validateChanges()
	{
		// There is nothing to check when no trigger is shown or the panel is read-only.
		return shown == null || !editable || evtTab.validateChanges();
	}

	/** Writes every trigger of the list to the node. */
	public void applyChanges()
	{
		Log.println(2, "TriggerTabPanel.applyChanges");
		if (!editable)
			return;
		// Pulls the shown trigger's latest edits into its copy first.
		if (shown != null)
			evtTab.applyChanges();
		try
		{
			for (int i = 0; i < trigs.size(); i++)
				((CacheTriggerDefImpl)trigs.elementAt(i)).commit(node);
		}
		catch (ModelException e)
		{
			Log.println(0, "TriggerTabPanel.applyChanges(): " + e);
			WindowUtil.errDlg(e.getErrorCode(), e);
		}
	}

	public void close()
	{
		// Closes the event tab before the base pane.
		evtTab.close();
		super.close();
	}
}
