package com.belnonex.iflow.gui.workitemview;

import com.belnonex.iflow.apps.devclient.AppLogic;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The "DocviewResp" applet under the work item view: a button per choice of the work item, which
 * completes it with that choice, and the accept, decline and reassign buttons that AppLogic's
 * commands also offer. Tells its AvailabilityListeners when it has started and stopped.
 */
public class WorkItemChoiceBar extends JApplet implements ActionListener
{
	private static Vector<AvailabilityListener> listeners = new Vector<AvailabilityListener>();
	private static WorkItemChoiceBar current;
	/** As AppLogic.setCommands last set them: what the work item allows and the server's settings. */
	private static boolean canAccept, canDecline, reassign, acceptRequired, keepTime, assignee;

	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private AppLogic app;
	private WorkItem workItem;
	private long shownAt;
	private JPanel choices = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JButton accept, decline, reassignBtn;

	public static void addListener(AvailabilityListener l)
	{
		listeners.add(l);
	}

	public static void removeListener(AvailabilityListener l)
	{
		listeners.remove(l);
	}

	/** Accept and decline show when the server requires accepting, reassign unless its mode is "none"; both only for the assignee. */
	public static void setAcceptDecline(boolean a, boolean d, String reassignMode, boolean serverAcceptRequired, boolean timeKept, boolean isAssignee)
	{
		canAccept = a;
		canDecline = d;
		reassign = !"none".equalsIgnoreCase(reassignMode);
		acceptRequired = serverAcceptRequired;
		keepTime = timeKept;
		assignee = isAssignee;
		if (current != null)
			current.showButtons();
	}

	public void init()
	{
		Log.println(2, "WorkItemChoiceBar.init");
		JPanel acts = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		accept = button("Accept", "#accept", acts);
		decline = button("Decline", "#decline", acts);
		reassignBtn = button("Reassign", "#reassign", acts);
		getContentPane().add(choices, BorderLayout.CENTER);
		getContentPane().add(acts, BorderLayout.EAST);
		showButtons();
	}

	private JButton button(String label, String cmd, JPanel p)
	{
		JButton b = new JButton(msgCat.getMsg(label));
		b.setActionCommand(cmd);
		b.addActionListener(this);
		p.add(b);
		return b;
	}

	public void start()
	{
		current = this;
		for (AvailabilityListener l : new Vector<AvailabilityListener>(listeners))
			l.objectAvailable(this);
	}

	public void stop()
	{
		if (current == this)
			current = null;
		for (AvailabilityListener l : new Vector<AvailabilityListener>(listeners))
			l.objectNotAvailable(this);
	}

	private void showButtons()
	{
		accept.setVisible(acceptRequired && assignee);
		decline.setVisible(acceptRequired && assignee);
		reassignBtn.setVisible(reassign && assignee);
		setAcceptDeclineButtons(canAccept, canDecline);
	}

	public void open(AppLogic a)
	{
		app = a;
	}

	public void setWorkItem(WorkItem w, boolean b)
	{
		Log.println(2, "WorkItemChoiceBar.setWorkItem");
		workItem = w;
		assignee = b;
		shownAt = System.currentTimeMillis();
		choices.removeAll();
		String[] c = w.getChoices();
		for (int i = 0; i < c.length && b; i++)
			button(c[i], c[i], choices);
		showButtons();
		choices.revalidate();
		choices.repaint();
	}

	public void setAcceptDeclineButtons(boolean a, boolean b)
	{
		accept.setEnabled(a);
		decline.setEnabled(b);
	}

	public void setChoicesEnabled(boolean b)
	{
		for (Component c : choices.getComponents())
			c.setEnabled(b);
	}

	/**
	 * With time keeping on (an analytics server is set), offers to add the minutes spent on the
	 * work item shown to its process's "TimeSpent" attribute, if the process has one.
	 */
	public void promptToSaveTime()
	{
		Log.println(2, "WorkItemChoiceBar.promptToSaveTime");
		if (!keepTime || workItem == null || shownAt == 0)
			return;
		long minutes = (System.currentTimeMillis() - shownAt) / 60000;
		shownAt = 0;
		try
		{
			DataItem d = workItem.getProcessInstance().getDataItem("TimeSpent");
			if (d != null && WindowUtil.showMsgDlg(WindowUtil.getFrame(this), msgCat.getMsg("Save the time spent on")
				+ " " + workItem.getName() + ": " + minutes + " min?", msgCat.getMsg("Time Spent"), 2, 4) == 1)
				d.setValue(String.valueOf(minutes + (d.getValue().trim().length() == 0 ? 0 : Long.parseLong(d.getValue().trim()))));
		}
		catch (Exception e)
		{
			Log.println(0, "WorkItemChoiceBar.promptToSaveTime: " + e);
			WindowUtil.errDlg(10455, e);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Log.println(2, "WorkItemChoiceBar.actionPerformed");
		String c = e.getActionCommand();
		if (c.equals("#accept"))
			app.acceptActivity();
		else if (c.equals("#decline"))
			app.declineActivity();
		else if (c.equals("#reassign"))
			app.reassignActivity();
		else
		{
			// The choice completes the work item; the organizer's list then drops it.
			try
			{
				workItem.makeChoice(c);
				setChoicesEnabled(false);
				app.getOrganizer().updateList();
			}
			catch (Exception ex)
			{
				Log.println(0, "WorkItemChoiceBar.actionPerformed: " + ex);
				WindowUtil.errDlg(19780, c, ex);
			}
		}
	}
}
