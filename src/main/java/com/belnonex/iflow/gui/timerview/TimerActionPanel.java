/*
 * Shows a titled list with Add, Edit and Remove buttons acting on a Vector of JavaActions handed
 * to displayActions. The panel keeps that Vector itself, so every change goes straight into the
 * caller's Vector, and the list is redrawn after each one. Add and Edit read wfApp, plan and node,
 * so initialize must be called before they are used. Until displayActions receives a non-null
 * Vector, every button does nothing.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.*;
import com.belnonex.iflow.gui.util.*;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.JavaActionImpl;
import com.belnonex.iflow.model.workflow.*;
import java.awt.BorderLayout;
import java.awt.event.*;
import java.util.Vector;
import javax.swing.*;

/**
 * A list of Java actions (of a timer, or of an activity's action set) with Add (through the
 * action list), Edit and Remove. The shown Vector of JavaActions is edited in place.
 */
public class TimerActionPanel extends JPanel implements ActionListener {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private WFApp wfApp;
	private Plan plan;
	private Node node;
	private boolean editMode;
	private Vector actions;
	/**
	 * One line per action, produced by ActionUDAMapping.toLine.
	 */
	private JList list = new JList();
	private JPanel bp;

	public TimerActionPanel() {
		this("Actions");
	}

	public TimerActionPanel(String title) {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(msgCat.getMsg(title)));
		add(new JScrollPane(list), BorderLayout.CENTER);
		bp = ActionPropertyDtlsDlg.buttons(this, "Add...", "Edit...", "Remove");
		add(bp, BorderLayout.SOUTH);
	}

	public void initialize(WFApp w, boolean b, Plan p, Node n) {
		Log.println(2, "TimerActionPanel.initialize");
		wfApp = w;
		editMode = b;
		plan = p;
		node = n;
		// Runs the override below, which also enables or disables the buttons.
		setEnabled(b);
	}

	/** Shows the timer's actions; null shows none. */
	public void displayTimerActions(TimerDefEx t) {
		displayActions(t == null ? null : t.getActions());
	}

	public void displayActions(Vector v) {
		// The reference is stored, not a copy, so later edits change the caller's Vector.
		actions = v;
		Vector lines = new Vector();
		// A null Vector gives an empty list.
		for (int i = 0; v != null && i < v.size(); i++)
			lines.addElement(ActionUDAMapping.toLine((JavaAction)v.elementAt(i)));
		list.setListData(lines);
	}

	public void actionPerformed(ActionEvent e) {
		Log.println(2, "TimerActionPanel.actionPerformed " + e.getActionCommand());
		int sel = list.getSelectedIndex();
		JFrame frame = WindowUtil.getFrame(this);
		// With no Vector shown, a button press is ignored without a message.
		if (actions == null)
			return;
		if (e.getActionCommand().equals("Add...")) {
			JavaAction a = new JavaActionImpl();
			// For a NodeInstance the instance argument is filled and the node argument is null;
			// for a plan node it is the other way round.
			ActionListDlg dlg = new ActionListDlg(frame, true, node instanceof NodeInstance ? null : node,
				node instanceof NodeInstance ? (NodeInstance)node : null, plan, wfApp.getDocRepository(), a, wfApp.getWFSession());
			if (dlg.isTreeCreated())
				new ComponentManager().displayModal(dlg);
			// The fresh action is kept only if the dialog left both its action name and class name
			// non-blank.
			if (a.getActionName().trim().length() > 0 && a.getClassName().trim().length() > 0)
				actions.addElement(a);
		} else if (sel < 0) {
			WindowUtil.errDlg(18409, msgCat.getMsg(e.getActionCommand()));
			return;
		} else if (e.getActionCommand().equals("Edit...")) {
			JavaAction a = (JavaAction)actions.elementAt(sel);
			// Edits the selected action in place, passing editMode so the dialog follows the
			// panel's mode.
			ActionPropertyDtlsDlg dlg = new ActionPropertyDtlsDlg(frame, plan, new ActionUDAMapping(), a,
				wfApp.getDocRepository(), editMode);
			new ComponentManager().displayModal(dlg);
		} else
			actions.removeElementAt(sel);
		displayActions(actions);
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// Components 0 and 2 of the button panel follow the flag; component 1 is left as it is.
		bp.getComponent(0).setEnabled(b);
		bp.getComponent(2).setEnabled(b);
	}
}
