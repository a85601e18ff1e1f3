/*
 * Builds a header label, an attribute table and an attachment list in init, and setWorkItem then
 * refills all three from a work item and its process instance. The listener list is static and
 * shared by every instance, and start and stop pass this applet to each registered
 * AvailabilityListener. init must run before setWorkItem, because the table model is created
 * there.
 */
package com.belnonex.iflow.gui.workitemview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The work item detail view of docview.html: the work item, its process's user-defined attributes
 * and attachments. Tells its AvailabilityListeners when it has started and stopped.
 */
public class WorkItemApplet extends JApplet
{
	/**
	 * Static, so a listener added once hears every instance start and stop; Vector synchronizes
	 * add and remove.
	 */
	private static Vector<AvailabilityListener> listeners = new Vector<AvailabilityListener>();
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JLabel head = new JLabel(" ");
	private DefaultTableModel attributes;
	private DefaultListModel<String> attachments = new DefaultListModel<String>();

	public static void addListener(AvailabilityListener l)
	{
		listeners.add(l);
	}

	public static void removeListener(AvailabilityListener l)
	{
		listeners.remove(l);
	}

	public void init()
	{
		Log.println(2, "WorkItemApplet.init");
		// The rows added in setWorkItem must keep this Name, Type, Value column order.
		attributes = new DefaultTableModel(new String[] {msgCat.getMsg("Name"), msgCat.getMsg("Type"), msgCat.getMsg("Value")}, 0);
		JScrollPane docs = new JScrollPane(new JList<String>(attachments));
		docs.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Attachments")));
		head.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(head, BorderLayout.NORTH);
		getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(new JTable(attributes)), docs), BorderLayout.CENTER);
	}

	public void start()
	{
		// Iterates over a copy, so a listener may add or remove itself during the call without
		// disturbing the loop.
		for (AvailabilityListener l : new Vector<AvailabilityListener>(listeners))
			l.objectAvailable(this);
	}

	public void stop()
	{
		for (AvailabilityListener l : new Vector<AvailabilityListener>(listeners))
			l.objectNotAvailable(this);
	}

	public void setWorkItem(WorkItem w)
	{
		Log.println(2, "WorkItemApplet.setWorkItem");
		// Clears both views first, so a null work item leaves them empty and a failure part way
		// leaves only the new item's rows, never the previous item's.
		attributes.setRowCount(0);
		attachments.clear();
		if (w == null)
		{
			head.setText(" ");
			return;
		}
		try
		{
			ProcessInstance p = w.getProcessInstance();
			head.setText("<html><b>" + w.getName() + "</b><br>" + msgCat.getMsg("Assignee") + ": " + w.getAssignee()
				+ ", " + msgCat.getMsg("State") + ": " + w.getState() + "<br>" + msgCat.getMsg("Process") + ": "
				+ p.getId() + " " + p.getName() + "</html>");
			DataItem[] d = p.getDataItems();
			for (int i = 0; i < d.length; i++)
				attributes.addRow(new Object[] {d[i].getName(), d[i].getType(), d[i].getValue()});
			AttachmentRef[] a = p.getAttachments();
			for (int i = 0; i < a.length; i++)
				attachments.addElement(a[i].getName() + "  " + a[i].getPath());
		}
		catch (Exception e)
		{
			// WindowUtil.errDlg shows code 10455's text followed by the exception's message,
			// unless the two are the same; rows added before the failure stay shown.
			Log.println(0, "WorkItemApplet.setWorkItem: " + e);
			WindowUtil.errDlg(10455, e);
		}
	}
}
