/*
 * Shows a combo box of template names, from which the template of a work item's subprocess is
 * chosen. The constructor reads every plan from the session's object list in batches of up to 100.
 * It collects their names in a TreeSet, so each name appears once and in sorted order, then fills
 * the combo box. applyChanges later writes the selected name into the work item.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.AppLogic;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.WFObjectListImpl;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.FlowLayout;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Picks the template whose process the work item starts as its subprocess. */
public class SubProcessPanel extends JPanel
{
	private WorkItem workItem;
	private JComboBox<String> plans = new JComboBox<String>();

	public SubProcessPanel(JFrame f, WorkItem w, AppLogic a)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		Log.println(2, "SubProcessPanel.<constructor>");
		workItem = w;
		add(new JLabel(new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings").getMsg("Template")));
		add(plans);
		try
		{
			// Plans sharing a name collapse into one entry, and iteration yields names in
			// ascending string order.
			TreeSet<String> names = new TreeSet<String>();
			WFObjectList l = WFObjectFactory.getWFObjectList(a.getWFSession());
			l.openBatchedList(WFObjectListImpl.PLANS);
			// The loop ends when a batch comes back empty; for example batches of 100, 100 and 50
			// are read, and the fourth, empty call stops it.
			for (Object[] r = l.getNextBatch(100); r.length > 0; r = l.getNextBatch(100))
				for (int i = 0; i < r.length; i++)
					names.add(((Plan)r[i]).getName());
			for (String n : names)
				plans.addItem(n);
		}
		catch (Exception e)
		{
			Log.println(0, "SubProcessPanel: " + e);
			WindowUtil.errDlg(10074, e);
		}
	}

	public void applyChanges()
	{
		Log.println(2, "SubProcessPanel.applyChanges");
		// With an empty combo box the selection is null, and that null is passed on unchanged.
		workItem.setSubProcessPlanName((String)plans.getSelectedItem());
	}
}
