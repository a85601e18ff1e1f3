/*
 * Lists an activity's timers, apart from one named like its due date, and edits the selected one
 * in a time panel and an action panel. init fills two parallel vectors: defs holds the node's
 * TimerDef objects, and timers holds an editable TimerDefEx for each at the same index. Timers
 * added later sit past the end of defs. Switching the selection first copies the time panel back
 * into the timer shown, and applyChanges does the same before writing every timer to the node and
 * its data items into the plan.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.*;
import com.belnonex.iflow.model.workflow.*;
import java.awt.BorderLayout;
import java.awt.event.*;
import java.util.*;
import javax.swing.*;
import javax.swing.event.*;

/**
 * Timers tab: the activity's timers other than its due date. Each has a time (TimerTypePanel),
 * kept in a user-defined attribute of the plan, and the Java actions it runs.
 */
public class TimerPanel extends BasePropertyTabPane implements ListSelectionListener, ActionListener {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private Node node;
	private Plan plan;
	private boolean editable;
	/**
	 * Parallel vectors: for i below defs.size(), element i of timers edits element i of defs; the
	 * rest are new timers with no TimerDef yet.
	 */
	private Vector timers = new Vector(), defs = new Vector();
	private JList list = new JList();
	private TimerTypePanel typePnl = new TimerTypePanel();
	private TimerActionPanel actionPnl = new TimerActionPanel();
	/**
	 * The timer whose type and time the time panel shows, or null; keepShown copies the panel back
	 * into it.
	 */
	private TimerDefEx shown;

	public void initialize(WFApp w, Node n) {
		// Editable only while the plan is in edit mode.
		init(w, n, n.getPlan().isInEditMode());
	}

	/** Of a running activity the timers are shown only. */
	public void initialize(WFApp w, NodeInstance n) {
		init(w, n, false);
	}

	private void init(WFApp w, Node n, boolean edit) {
		Log.println(2, "TimerPanel.init");
		node = n;
		plan = n.getPlan();
		editable = edit;
		try {
			TimerDef due = n.getDueDateDef();
			TimerDef[] tds = n.getTimerDefs();
			for (int i = 0; i < tds.length; i++)
				if (due == null || !tds[i].getName().equals(due.getName())) {
					defs.addElement(tds[i]);
					// Added right after its TimerDef, so both vectors keep the same index.
					timers.addElement(new TimerDefEx(0, plan.getDataItemRefs(), tds[i]));
				}
		} catch (ModelException e) {
			Log.println(0, "TimerPanel.init: " + e);
			// On failure the timers read before the error stay listed, and the panel is still
			// built.
			WindowUtil.errDlg(21702, e);
		}
		actionPnl.initialize(w, edit, plan, n);
		typePnl.setEnabled(edit);
		list.addListSelectionListener(this);
		JButton add = new JButton(msgCat.getMsg("New timer..."));
		add.setEnabled(edit);
		add.addActionListener(this);
		JPanel left = new JPanel(new BorderLayout());
		left.add(new JScrollPane(list), BorderLayout.CENTER);
		left.add(add, BorderLayout.SOUTH);
		JPanel right = new JPanel(new BorderLayout());
		right.add(typePnl, BorderLayout.NORTH);
		right.add(actionPnl, BorderLayout.CENTER);
		setLayout(new BorderLayout(5, 5));
		add(left, BorderLayout.WEST);
		add(right, BorderLayout.CENTER);
		setHelpFileName("DefineTimers.html");
		list.setListData(timers);
		// Selecting the first timer fires valueChanged, which shows it; with no timers nothing is
		// selected or shown.
		list.setSelectedIndex(timers.isEmpty() ? -1 : 0);
	}

	/** Keeps the shown timer's time, then shows the selected one. */
	public void valueChanged(ListSelectionEvent e) {
		// Must run before shown changes, or edits to the previous timer's time would be lost.
		keepShown();
		int i = list.getSelectedIndex();
		shown = i < 0 ? null : (TimerDefEx)timers.elementAt(i);
		// No selection shows type 0 with an empty time.
		typePnl.setType(shown == null ? 0 : shown.getType(), shown == null ? "" : shown.getTimeValue());
		actionPnl.displayTimerActions(shown);
	}

	private void keepShown() {
		// A read-only panel never writes back, so its timers stay as read.
		if (shown != null && editable) {
			shown.setType(typePnl.getType());
			shown.setTimeValue(typePnl.getTime());
		}
	}

	/** Adds a new timer; the node gets it on apply. */
	public void actionPerformed(ActionEvent e) {
		String name = JOptionPane.showInputDialog(this, msgCat.getMsg("Timer name"));
		// Cancel or a blank name adds nothing.
		if (name == null || name.trim().length() == 0)
			return;
		timers.addElement(new TimerDefEx(0, plan.getDataItemRefs(), name.trim()));
		// Resetting the list data and selecting the new last entry runs valueChanged, which keeps
		// the previous timer's time before showing the new one.
		list.setListData(timers);
		list.setSelectedIndex(timers.size() - 1);
	}

	public String getTabTitle() {
		return msgCat.getMsg("Timers");
	}

	/** Writes each timer into the node and its time into the plan's attribute. */
	public void applyChanges() {
		Log.println(2, "TimerPanel.applyChanges");
		// Nothing is written for a running activity's read-only view.
		if (!editable)
			return;
		// Takes the edits of the timer still shown, which no selection change has kept yet.
		keepShown();
		try {
			for (int i = 0; i < timers.size(); i++) {
				TimerDefEx t = (TimerDefEx)timers.elementAt(i);
				for (Enumeration en = t.getDataItems().elements(); en.hasMoreElements();) {
					DataItemRef d = (DataItemRef)en.nextElement();
					// An attribute of the same name is removed and added again, so it ends up with
					// the timer's type and value.
					if (plan.getDataItemRef(d.getName()) != null)
						plan.removeDataItemRef(d.getName());
					plan.addDataItemRef(d.getName(), d.getType(), d.getValue());
				}
				// An index below defs.size() writes back into the node's existing TimerDef; later
				// indexes are new timers, which the node first creates by name.
				t.copyTo(i < defs.size() ? (TimerDef)defs.elementAt(i) : node.addTimerDef(t.getName()));
			}
		} catch (ModelException e) {
			Log.println(0, "TimerPanel.applyChanges: " + e);
			// An exception stops the loop, so timers after the failing one are not written.
			WindowUtil.errDlg(21702, e);
		}
	}
}
