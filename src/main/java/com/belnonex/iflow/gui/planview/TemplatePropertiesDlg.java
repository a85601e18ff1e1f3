/*
 * Builds a two-tab dialog for a plan. The General tab is a grid with name and description fields,
 * editable only in edit mode, and labels for version, state and owner. The second tab is a table
 * of attribute refs with Add and Remove buttons. Edits stay in the table model until OK, and then
 * only if the plan is still in edit mode. actionPerformed then commits the cell edit and writes
 * the name and description. It then removes each ref whose name matches no row, and adds or
 * replaces each named row whose type or value differs from the plan's ref. A failure keeps the
 * dialog open.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.AppLogic;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.DataItemImpl;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * A template's properties: name, description, version, state, owner and its user-defined
 * attributes. While the template is being edited, OK writes the name, description and attributes.
 */
public class TemplatePropertiesDlg extends OKCancelApplyDlg
{
	private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	/**
	 * Indexed by plan state; Math.min maps any state above 4 to the last entry, for example state
	 * 7 shows "Deleted".
	 */
	private static final String[] STATES = {"Draft", "Published", "Private", "Obsolete", "Deleted"};
	private Plan plan;
	private JTextField name, desc;
	private DefaultTableModel attrs;
	private JTable table;

	public TemplatePropertiesDlg(JFrame f, Plan p, AppLogic a)
	{
		super(f, msgCat.getMsg("Template Properties"));
		Log.println(2, "TemplatePropertiesDlg.<constructor>");
		plan = p;
		// Read once here, so the table, fields and buttons keep this mode for the dialog's life;
		// OK checks the plan's mode again when pressed.
		boolean edit = p.isInEditMode();
		// Five rows of label and component, filled pairwise from the labels and fields arrays in
		// the same order.
		JPanel g = new JPanel(new GridLayout(5, 2, 6, 6));
		g.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		String[] labels = {"Name", "Description", "Version", "State", "Owner"};
		// name and desc are kept as fields because OK reads them back.
		Object[] fields = {name = new JTextField(p.getName(), 20), desc = new JTextField(p.getDesc(), 20),
			new JLabel(p.getVersion()), new JLabel(msgCat.getMsg(STATES[Math.min(p.getState(), 4)])), new JLabel(p.getOwner())};
		for (int i = 0; i < labels.length; i++)
		{
			g.add(new JLabel(msgCat.getMsg(labels[i])));
			g.add((java.awt.Component)fields[i]);
		}
		name.setEditable(edit);
		desc.setEditable(edit);
		addTab(msgCat.getMsg("General"), null, g, null);

		attrs = new DefaultTableModel(new String[] {msgCat.getMsg("Name"), msgCat.getMsg("Type"), msgCat.getMsg("Value")}, 0) {
			// In edit mode all three columns, including Name and Type, can be edited.
			public boolean isCellEditable(int r, int c) { return edit; }
		};
		DataItemRef[] refs = p.getDataItemRefs();
		for (int i = 0; i < refs.length; i++)
			attrs.addRow(new Object[] {refs[i].getName(), refs[i].getType(), refs[i].getValue()});
		table = new JTable(attrs);
		// The Type column is edited through a combo box, so only entries of DataItemImpl.TYPES can
		// be chosen.
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox<String>(DataItemImpl.TYPES)));
		JPanel u = new JPanel(new BorderLayout());
		u.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton add = new JButton(msgCat.getMsg("Add")), remove = new JButton(msgCat.getMsg("Remove"));
		// A new row has an empty name, the first type and an empty value; OK skips it until it is
		// given a name.
		add.addActionListener(e -> attrs.addRow(new Object[] {"", DataItemImpl.TYPES[0], ""}));
		// With no row selected getSelectedRow is -1 and nothing is removed.
		remove.addActionListener(e -> { if (table.getSelectedRow() >= 0) attrs.removeRow(table.getSelectedRow()); });
		add.setEnabled(edit);
		remove.setEnabled(edit);
		b.add(add);
		b.add(remove);
		u.add(b, BorderLayout.SOUTH);
		addTab(msgCat.getMsg("User-defined Attributes"), null, u, null);
		WindowUtil.sizeDialog(this, 480, 340, false);
	}

	/** OK, while the template is edited, writes the fields and replaces the attributes that changed. */
	public void actionPerformed(ActionEvent e)
	{
		// Outside edit mode OK writes nothing and goes straight to the base handling.
		if ("OK".equals(e.getActionCommand()) && plan.isInEditMode())
		{
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			try
			{
				plan.setName(name.getText().trim());
				plan.setDesc(desc.getText());
				// First pass: a ref whose name no row holds any more is removed; for example,
				// renaming row "x" to "y" removes "x" here, and the second pass adds "y".
				DataItemRef[] refs = plan.getDataItemRefs();
				for (int i = 0; i < refs.length; i++)
					if (find(refs[i].getName()) < 0)
						plan.removeDataItemRef(refs[i].getName());
				for (int r = 0; r < attrs.getRowCount(); r++)
				{
					// Only the name is trimmed; type and value are used as they stand.
					String n = ((String)attrs.getValueAt(r, 0)).trim(), t = (String)attrs.getValueAt(r, 1), v = (String)attrs.getValueAt(r, 2);
					DataItemRef old = plan.getDataItemRef(n);
					// Blank names are skipped, as are rows identical to the existing ref; && binds
					// tighter than ||, so both comparisons apply only when old exists.
					if (n.length() == 0 || old != null && old.getType().equals(t) && old.getValue().equals(v))
						continue;
					// A change is made by removing the ref and adding it anew; if two rows share a
					// name, the later one replaces the earlier, so the last row wins.
					if (old != null)
						plan.removeDataItemRef(n);
					plan.addDataItemRef(n, t, v);
				}
			}
			catch (ModelException ex)
			{
				// Changes made before the failure stay on the plan.
				Log.println(0, "TemplatePropertiesDlg.actionPerformed: " + ex);
				WindowUtil.errDlg(19608, ex);
				// Skipping the base handling keeps the dialog open.
				return;
			}
		}
		super.actionPerformed(e);
	}

	/**
	 * Returns the first row whose trimmed name equals n, or -1 when none does; each call scans
	 * every row.
	 */
	private int find(String n)
	{
		for (int r = 0; r < attrs.getRowCount(); r++)
			if (n.equals(((String)attrs.getValueAt(r, 0)).trim()))
				return r;
		return -1;
	}
}
