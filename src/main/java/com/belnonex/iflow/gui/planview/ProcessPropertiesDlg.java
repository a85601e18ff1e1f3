/*
 * Builds a two-tab dialog for one process instance. The first tab is a read-only HTML label with
 * the instance's id, name and state, and its template's name and version. The second tab is a
 * table of the instance's data items, in which only the value column can be edited. The items
 * array and the table model are filled in the same order, so row i of the model always describes
 * items[i]. On OK, actionPerformed commits any open cell edit and writes back each value that
 * differs. It passes the event on to the base dialog only if no write failed.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.AppLogic;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** A process instance's properties: what it is, and its user-defined attributes, whose values OK writes. */
public class ProcessPropertiesDlg extends OKCancelApplyDlg
{
	/**
	 * Static, so one catalog serves every dialog for all its labels.
	 */
	private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	/**
	 * Fetched once in the constructor and never refreshed; its indexes match the model's rows.
	 */
	private DataItem[] items;
	private DefaultTableModel values;
	private JTable table;

	public ProcessPropertiesDlg(JFrame f, ProcessInstance p, AppLogic a) throws ModelException
	{
		super(f, msgCat.getMsg("Process Properties"));
		Log.println(2, "ProcessPropertiesDlg.<constructor>");
		addTab(msgCat.getMsg("General"), null, new JLabel("<html>" + msgCat.getMsg("Process") + ": " + p.getId() + " " + p.getName()
			+ "<br>" + msgCat.getMsg("State") + ": " + p.getState() + "<br>" + msgCat.getMsg("Template") + ": "
			+ p.getPlan().getName() + " V" + p.getPlan().getVersion() + "</html>"), null);
		items = p.getDataItems();
		// Only column 2, Value, accepts edits; Name and Type stay as the server gave them.
		values = new DefaultTableModel(new String[] {msgCat.getMsg("Name"), msgCat.getMsg("Type"), msgCat.getMsg("Value")}, 0) {
			public boolean isCellEditable(int r, int c) { return c == 2; }
		};
		for (int i = 0; i < items.length; i++)
			values.addRow(new Object[] {items[i].getName(), items[i].getType(), items[i].getValue()});
		addTab(msgCat.getMsg("User-defined Attributes"), null, new JScrollPane(table = new JTable(values)), null);
		WindowUtil.sizeDialog(this, 480, 320, false);
	}

	/** OK writes the changed values; a refused value keeps the dialog open. */
	public void actionPerformed(ActionEvent e)
	{
		if ("OK".equals(e.getActionCommand()))
		{
			// Commits a value still held by the cell editor into the model; without this, text
			// typed but not yet confirmed would be compared and written as the old value.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			try
			{
				// Only rows whose model value differs from the item's current value are written,
				// so an untouched item causes no server call.
				for (int i = 0; i < items.length; i++)
					if (!items[i].getValue().equals(values.getValueAt(i, 2)))
						items[i].setValue((String)values.getValueAt(i, 2));
			}
			catch (ModelException ex)
			{
				// Items written before the failing one stay written, because nothing is rolled
				// back.
				Log.println(0, "ProcessPropertiesDlg.actionPerformed: " + ex);
				WindowUtil.errDlg(19608, ex);
				// Returning here skips the base handling, which leaves the dialog open for the
				// user to correct the refused value.
				return;
			}
		}
		// Cancel, Apply and a successful OK all reach OKCancelApplyDlg's own handling.
		super.actionPerformed(e);
	}
}
