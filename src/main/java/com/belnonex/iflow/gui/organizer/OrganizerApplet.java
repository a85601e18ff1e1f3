/*
 * Swing applet with three tabbed lists, filled in batches of 100 through a WFObjectList opened
 * with the static session. For a user's tab switch or list selection, every SelectionListener is
 * asked through selectionChanging first. A single refusal puts back the previous tab or selection,
 * taken from shownTab and shownSel; an accepted change is followed by selectionChanged. Changes
 * made through open, displayList, setSelection and updateList skip the asking, and the quiet flag
 * swallows the Swing events they raise. setWFManager must come before open(), since load() reads
 * the static session.
 */
package com.belnonex.iflow.gui.organizer;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.Organizer;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.WFManagerUser;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.WFObjectListImpl;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The organizer applet: the user's work items, the templates and the processes, a tab each. The
 * user's selections and tab changes are offered to the SelectionListeners (which may refuse them),
 * then reported; the program's are only reported. Tab i has SelectionEvent category and type i+1.
 */
public class OrganizerApplet extends JApplet implements Organizer, WFManagerUser, ChangeListener, ListSelectionListener
{
	/**
	 * Static, so every applet instance shares the session that setWFManager sets. close() sets it
	 * back to null.
	 */
	public static WFSession m_wfs;

	private static final String[] TABS = {"Work Items", "Templates", "Processes"};
	/** WFObjectList list types: work items, plans, active and closed processes. */
	private static final int[] LIST_TYPES = {WFObjectListImpl.WORKITEMS, WFObjectListImpl.PLANS,
		WFObjectListImpl.PROCESSES, WFObjectListImpl.CLOSED_PROCESSES};
	private static final String[] STATES = {"Draft", "Published", "Private", "Obsolete", "Deleted"};

	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JTabbedPane tabs = new JTabbedPane();
	/**
	 * One model and one list per tab, in TABS order. Index 2 holds whichever process list the
	 * filter picks.
	 */
	private DefaultListModel<Object>[] models = new DefaultListModel[3];
	private JList<Object>[] lists = new JList[3];
	/** Process filters 1 active, 2 closed (getSelectedFilter). */
	private JComboBox<String> filter = new JComboBox<String>(new String[] {msgCat.getMsg("Active processes"), msgCat.getMsg("Closed processes")});
	private JLabel status = new JLabel(" ");
	private Vector<SelectionListener> listeners = new Vector<SelectionListener>();
	/** True while the program changes tabs or selections, so that the widgets' own events are not passed on. */
	private boolean quiet;
	/**
	 * The tab whose list is loaded. It keeps its old value while listeners are asked, and it is
	 * put back into the tabbed pane when a listener refuses.
	 */
	private int shownTab;
	/**
	 * The indices last reported, restored into the list when a listener refuses a user's
	 * selection.
	 */
	private int[] shownSel = new int[0];

	public void init()
	{
		Log.println(2, "OrganizerApplet.init");
		for (int i = 0; i < 3; i++)
		{
			lists[i] = new JList<Object>(models[i] = new DefaultListModel<Object>());
			lists[i].setCellRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList<?> l, Object v, int i, boolean s, boolean f)
				{
					return super.getListCellRendererComponent(l, text(v), i, s, f);
				}
			});
			lists[i].addListSelectionListener(this);
			JPanel p = new JPanel(new BorderLayout());
			p.add(new JScrollPane(lists[i]), BorderLayout.CENTER);
			if (i == 2)
				p.add(filter, BorderLayout.NORTH);
			tabs.addTab(msgCat.getMsg(TABS[i]), p);
		}
		// Switching between active and closed processes reloads the process tab and reports a list
		// change.
		filter.addActionListener(e -> { if (!quiet) showList(); });
		tabs.addChangeListener(this);
		tabs.setEnabled(false);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
	}

	private static String text(Object o)
	{
		if (o instanceof Plan)
		{
			Plan p = (Plan)o;
			// Example: plan Order at version 3 with state 1 reads "Order V3 (Published)"; any
			// state above 4 shows as Deleted.
			return p.getName() + " V" + p.getVersion() + " (" + STATES[Math.min(p.getState(), 4)] + ")";
		}
		if (o instanceof ProcessInstance)
			return ((ProcessInstance)o).getId() + " " + ((ProcessInstance)o).getName();
		if (o instanceof WorkItem)
			return ((WorkItem)o).getName() + " (" + ((WorkItem)o).getAssignee() + ")";
		return String.valueOf(o);
	}

	private static long id(Object o)
	{
		// Objects of any other type all get -1, so select() tells them apart only by class.
		return o instanceof Plan ? ((Plan)o).getId() : o instanceof ProcessInstance ? ((ProcessInstance)o).getId()
			: o instanceof WorkItem ? ((WorkItem)o).getId() : -1;
	}

	private static long[] ids(Object[] o)
	{
		return Arrays.stream(o).mapToLong(OrganizerApplet::id).toArray();
	}

	public void setWFManager(WFSession session)
	{
		m_wfs = session;
	}

	public void setStatus(String s)
	{
		status.setText(s);
	}

	public int getSelectedFilter()
	{
		return filter.getSelectedIndex() + 1;
	}

	/** Shows each tab's title with the number of its entries. */
	public void updateTabPainting()
	{
		for (int i = 0; i < 3; i++)
			tabs.setTitleAt(i, msgCat.getMsg(TABS[i]) + " (" + models[i].size() + ")");
		tabs.repaint();
	}

	public Object[] getSelection()
	{
		return lists[tabs.getSelectedIndex()].getSelectedValuesList().toArray();
	}

	public void addSelectionListener(SelectionListener l)
	{
		listeners.add(l);
	}

	public void removeSelectionListener(SelectionListener l)
	{
		listeners.remove(l);
	}

	/** Shows the work items of the session's user. */
	public void open() throws ModelException
	{
		Log.println(2, "OrganizerApplet.open");
		quiet = true;
		// shownTab is set before load(), and the quiet switch keeps the user-path tab handler from
		// asking listeners.
		tabs.setSelectedIndex(shownTab = 0);
		quiet = false;
		tabs.setEnabled(true);
		load();
	}

	public void close()
	{
		Log.println(2, "OrganizerApplet.close");
		quiet = true;
		// Clearing the models fires selection events, which quiet suppresses. Resetting shownSel
		// means a later refusal restores an empty selection.
		for (int i = 0; i < 3; i++)
			models[i].clear();
		quiet = false;
		shownSel = new int[0];
		tabs.setEnabled(false);
		updateTabPainting();
		m_wfs = null;
	}

	/** l: 1 templates, 2 processes, 3 work items. */
	public void displayList(int l)
	{
		Log.println(2, "OrganizerApplet.displayList");
		quiet = true;
		// List code 3 (work items) maps to tab 0, and codes 1 and 2 map to tabs 1 and 2. showList
		// then reports type 4 without asking listeners.
		tabs.setSelectedIndex(shownTab = l == 3 ? 0 : l);
		quiet = false;
		showList();
	}

	/** Reads the list shown again, keeping the selected entries that are still in it. */
	public void updateList() throws ModelException
	{
		Log.println(2, "OrganizerApplet.updateList");
		// The selection is kept as objects, not indices, because load() replaces every entry.
		Object[] sel = getSelection();
		load();
		select(sel);
		// Only the count is compared: with three entries selected and two found after reloading, a
		// change is reported.
		if (getSelection().length != sel.length)
			changed(shownTab + 1);
		shownSel = lists[shownTab].getSelectedIndices();
	}

	public void setSelection(Object[] o)
	{
		Log.println(2, "OrganizerApplet.setSelection");
		long[] before = ids(getSelection());
		select(o);
		if (!Arrays.equals(before, ids(getSelection())))
			changed(shownTab + 1);
	}

	/** Selects the objects, reading the list again if one is not in it. */
	private void select(Object[] o)
	{
		// Pass 0 looks in the loaded list. If any object is missing, the list is reloaded once,
		// and pass 1 selects whatever matches and drops the rest.
		for (int pass = 0; pass < 2; pass++)
		{
			Vector<Integer> idx = new Vector<Integer>();
			for (int i = 0; i < o.length; i++)
				for (int j = 0; j < models[shownTab].size(); j++)
					if (o[i] != null && o[i].getClass() == models[shownTab].get(j).getClass() && id(o[i]) == id(models[shownTab].get(j)))
						idx.add(j);
			if (idx.size() == o.length || pass == 1)
			{
				quiet = true;
				lists[shownTab].setSelectedIndices(idx.stream().mapToInt(Integer::intValue).toArray());
				quiet = false;
				return;
			}
			try
			{
				load();
			}
			catch (ModelException e)
			{
				Log.println(0, "OrganizerApplet.setSelection: " + e);
				WindowUtil.errDlg(10074, e);
			}
		}
	}

	/** Reads the entries of the tab shown from the server. */
	private void load() throws ModelException
	{
		int t = shownTab;
		WFObjectList l = WFObjectFactory.getWFObjectList(m_wfs);
		// Tabs 0 and 1 use their own list type. Tab 2 takes LIST_TYPES[2] (active processes) with
		// filter 1 and LIST_TYPES[3] (closed processes) with filter 2.
		l.openBatchedList(LIST_TYPES[t == 2 ? 1 + getSelectedFilter() : t]);
		quiet = true;
		try
		{
			models[t].clear();
			for (Object[] r = l.getNextBatch(100); r.length > 0; r = l.getNextBatch(100))
				for (int i = 0; i < r.length; i++)
					models[t].addElement(r[i]);
		}
		finally
		{
			// The finally block closes the list and updates the counts even when a fetch fails,
			// keeping the entries that already arrived.
			quiet = false;
			l.closeList();
			updateTabPainting();
		}
	}

	/** Reads the tab shown and reports that the organizer shows that list. */
	private void showList()
	{
		try
		{
			load();
		}
		catch (ModelException e)
		{
			Log.println(0, "OrganizerApplet.showList: " + e);
			WindowUtil.errDlg(10074, e);
		}
		// The change is reported even when loading failed.
		changed(4);
	}

	/** A tab chosen by the user. */
	public void stateChanged(ChangeEvent e)
	{
		if (quiet)
			return;
		// The event's category is still the old tab here, because shownTab changes only after
		// consent.
		if (!changing(4))
		{
			quiet = true;
			tabs.setSelectedIndex(shownTab);
			quiet = false;
			return;
		}
		shownTab = tabs.getSelectedIndex();
		showList();
	}

	/** Entries chosen by the user. */
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips the intermediate events of a drag and events from the lists of hidden tabs.
		if (quiet || e.getValueIsAdjusting() || e.getSource() != lists[shownTab])
			return;
		if (!changing(shownTab + 1))
		{
			quiet = true;
			lists[shownTab].setSelectedIndices(shownSel);
			quiet = false;
			return;
		}
		changed(shownTab + 1);
	}

	private boolean changing(int type)
	{
		SelectionEvent ev = new SelectionEvent(this, type, shownTab + 1);
		// The loop runs over a copy, so a listener may add or remove listeners during the call.
		// The first refusal ends the asking, and later listeners are not consulted.
		for (SelectionListener l : new Vector<SelectionListener>(listeners))
			if (!l.selectionChanging(ev))
				return false;
		return true;
	}

	private void changed(int type)
	{
		// Recording the selection here makes it the state that a later refusal returns to.
		shownSel = lists[shownTab].getSelectedIndices();
		SelectionEvent ev = new SelectionEvent(this, type, shownTab + 1);
		for (SelectionListener l : new Vector<SelectionListener>(listeners))
			l.selectionChanged(ev);
	}
}
