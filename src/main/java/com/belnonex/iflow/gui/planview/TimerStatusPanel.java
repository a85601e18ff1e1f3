/*
 * Builds a read-only table of a node instance's timers. For an activity instance the first row is
 * its due date, marked Pending if it lies after now and Expired otherwise. Each other timer
 * definition then gets a row whose time is read from the process data item the timer names. For
 * type 0 the raw value is shown; for other types a non-empty value is parsed as milliseconds and
 * formatted. If an error occurs, the rows gathered so far are still shown.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.*;
import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.*;
import javax.swing.*;

/**
 * Timer Status tab of a running activity: when its due date falls and whether it has passed, and
 * the value each other timer holds (type 0: seconds, others: ms since 1970).
 */
public class TimerStatusPanel extends BasePropertyTabPane {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	public TimerStatusPanel(JFrame f, WFApp w, NodeInstance n) {
		Log.println(2, "TimerStatusPanel");
		// One medium date-and-time formatter in the default locale serves every row.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		Vector rows = new Vector();
		try {
			// Nodes that are not activity instances get no due-date row.
			Date due = n instanceof ActivityNodeInstance ? ((ActivityNodeInstance)n).getDueDate() : null;
			if (due != null)
				rows.addElement(new Object[] {msgCat.getMsg("Due Date"), df.format(due),
					msgCat.getMsg(due.after(new Date()) ? "Pending" : "Expired")});
			TimerDef dd = n.getDueDateDef();
			TimerDef[] tds = n.getTimerDefs();
			for (int i = 0; i < tds.length; i++) {
				// A missing data item shows as an empty time.
				DataItem d = n.getProcessInstance().getDataItem(tds[i].getTime());
				String v = d == null ? "" : d.getValue().trim();
				// The timer whose name matches the due-date definition is left out, since the
				// due-date row stands for it.
				if (dd == null || !tds[i].getName().equals(dd.getName()))
					rows.addElement(new Object[] {tds[i].getName(), v.length() > 0 && tds[i].getType() != 0
						? df.format(new Date((long)Double.parseDouble(v))) : v, ""});
			}
		} catch (Exception e) {
			// Rows added before the failure remain and are shown.
			Log.println(0, "TimerStatusPanel: " + e);
			WindowUtil.errDlg(21702, e);
		}
		String[] cols = {msgCat.getMsg("Timer"), msgCat.getMsg("Time"), msgCat.getMsg("Status")};
		JTable table = new JTable((Object[][])rows.toArray(new Object[rows.size()][]), cols);
		// Disabled, so the table can be neither edited nor selected.
		table.setEnabled(false);
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		setHelpFileName("TimerStatus.html");
	}

	public String getTabTitle() {
		return msgCat.getMsg("Timer Status");
	}

	/** The tab only shows the timers' state; it has nothing to write. */
	public void applyChanges() {
		// Nothing to write, so it only logs.
		Log.println(2, "TimerStatusPanel.applyChanges: status only");
	}
}
