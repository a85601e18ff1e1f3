/*
 * Shows a process instance's history in a table inside a scroll pane, which the base dialog frames
 * before it is sized. The constructor fetches the history, and rows turns each record into one
 * table row.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;

import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** The history of a process instance: one row per step, oldest first. */
public class ProcessHistoryDlg extends OKCancelApplyDlg
{
	private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	public ProcessHistoryDlg(JFrame f, Plan p, ProcessInstance pi) throws ModelException
	{
		// The table is built inside the super call, so its data must come from the static rows
		// method. The title joins the instance's id and name with the plan's name and version.
		super(f, msgCat.getMsg("Process History") + ": " + pi.getId() + " " + pi.getName() + " (" + p.getName() + " V" + p.getVersion() + ")",
			new JScrollPane(new JTable(rows(pi.getHistory()), new String[] {msgCat.getMsg("Time"), msgCat.getMsg("Event"),
				msgCat.getMsg("Activity"), msgCat.getMsg("User"), msgCat.getMsg("Detail")})));
		Log.println(2, "ProcessHistoryDlg.<constructor>");
		WindowUtil.sizeDialog(this, 640, 360, false);
	}

	private static Object[][] rows(HistoryStruct[] h)
	{
		// An empty history gives a table with its headers and no rows.
		Object[][] r = new Object[h.length][];
		// Each timestamp is read as milliseconds since the epoch, which is what Date expects. Each
		// event code becomes its enum value rather than the raw int.
		for (int i = 0; i < h.length; i++)
			r[i] = new Object[] {new Date(h[i].timestamp), HistoryEventCodeEnum.from_int(h[i].eventCode), h[i].activityInstanceId, h[i].userName, h[i].detail};
		return r;
	}
}
