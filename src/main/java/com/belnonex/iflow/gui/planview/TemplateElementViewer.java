/*
 * Shows a table of data items for either a process instance, where values can be edited, or a
 * plan, where everything is read-only. Both constructors fill items and then call build, which
 * copies each item's name, type and value into the table model. applyChanges commits an open edit
 * and writes back each value that changed in an editable row.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.*;
import com.belnonex.iflow.model.workflow.*;
import java.awt.BorderLayout;
import javax.swing.*;
import javax.swing.table.DefaultTableModel;

/**
 * User-defined Attributes tab: name, type and value of each attribute of the plan or of the
 * running process. Values of a running process can be changed.
 */
public class TemplateElementViewer extends BasePropertyTabPane {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	/**
	 * An empty array by default, so a null instance or a failed fetch gives an empty table and
	 * loops that do nothing.
	 */
	private DataItemRef[] items = new DataItemRef[0];
	private DefaultTableModel model;
	private JTable table;

	public TemplateElementViewer(ProcessInstance o) {
		try {
			// A null instance leaves items empty, and build(false) makes the table read-only.
			if (o != null)
				items = o.getDataItems();
		} catch (ModelException e) {
			Log.println(0, "TemplateElementViewer: " + e);
			// The table is still built below, just without rows.
			WindowUtil.errDlg(10114, e);
		}
		build(o != null);
	}

	public TemplateElementViewer(Plan p, WFSession s) {
		items = p.getDataItemRefs();
		// Plan attributes are never editable here, so applyChanges never writes for a plan.
		build(false);
	}

	private void build(final boolean editable) {
		Log.println(2, "TemplateElementViewer.build");
		String[] cols = {msgCat.getMsg("Name"), msgCat.getMsg("Type"), msgCat.getMsg("Value")};
		model = new DefaultTableModel(cols, 0) {
			// The editable flag is captured at build time; only the Value column can ever be
			// edited.
			public boolean isCellEditable(int r, int c) { return editable && c == 2; }
		};
		for (int i = 0; i < items.length; i++)
			model.addRow(new Object[] {items[i].getName(), items[i].getType(), items[i].getValue()});
		table = new JTable(model);
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		setHelpFileName("DefineUDAs.html");
	}

	public String getTabTitle() {
		return msgCat.getMsg("User-defined Attributes");
	}

	/** Writes the changed values of a process to the server. */
	public void applyChanges() {
		Log.println(2, "TemplateElementViewer.applyChanges");
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		try {
			for (int i = 0; i < items.length; i++) {
				// String.valueOf lets any cell object be compared as text.
				String v = String.valueOf(model.getValueAt(i, 2));
				// Checking editability keeps plan refs, which are only shown, away from the
				// DataItem cast below.
				if (v.equals(items[i].getValue()) || !model.isCellEditable(i, 2))
					continue;
				((DataItem)items[i]).setValue(v);
			}
		} catch (ModelException e) {
			// A failure stops the loop; values written before it stay written.
			Log.println(0, "TemplateElementViewer.applyChanges: " + e);
			WindowUtil.errDlg(18119, e);
		}
	}
}
