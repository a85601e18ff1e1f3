/*
 * A modal dialog that edits an activity's form, stored as one "uda|label|editable" line per
 * element. tableModel parses such text into a three-column table and is also used by FormTab for
 * read-only display. Here the attribute column is edited with a combo box of the plan's attribute
 * names. OK serializes the rows back into form and disposes; Cancel disposes and leaves form null,
 * which callers treat as cancellation.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.*;
import java.awt.BorderLayout;
import java.awt.event.*;
import java.util.StringTokenizer;
import javax.swing.*;
import javax.swing.table.DefaultTableModel;

/**
 * The form editor: per element of an activity's form, the plan attribute, its label and whether
 * the assignee may change it; kept as one "uda|label|editable" line each.
 */
public class FormPropertiesDlg extends JDialog implements ActionListener {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	JTable formElementsTable;
	private DefaultTableModel model;
	/**
	 * Null until OK; then it holds the serialized form.
	 */
	private String form;

	public FormPropertiesDlg(JFrame f, Plan p, String form) {
		super(f, true);
		Log.println(2, "FormPropertiesDlg");
		setTitle(msgCat.getMsg("Form Properties"));
		model = tableModel(form, true);
		formElementsTable = new JTable(model);
		formElementsTable.addFocusListener(new FormTableFocusAdapter(this));
		JComboBox udas = new JComboBox();
		DataItemRef[] d = p.getDataItemRefs();
		for (int i = 0; i < d.length; i++)
			udas.addItem(d[i].getName());
		// A JComboBox is not editable by default, so attribute cells can only take one of the
		// plan's attribute names.
		formElementsTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(udas));
		getContentPane().add(new JScrollPane(formElementsTable), BorderLayout.CENTER);
		// The four buttons pass their untranslated keys as action commands to actionPerformed.
		getContentPane().add(ActionPropertyDtlsDlg.buttons(this, "Add", "Remove", "OK", "Cancel"), BorderLayout.SOUTH);
		WindowUtil.sizeDialog(this, 450, 300, true);
	}

	/** The rows of a form: attribute, label, editable. */
	static DefaultTableModel tableModel(String form, final boolean editable) {
		MessageCatalog mc = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		DefaultTableModel m = new DefaultTableModel(new Object[] {mc.getMsg("Attribute"), mc.getMsg("Label"), mc.getMsg("Editable")}, 0) {
			public boolean isCellEditable(int r, int c) { return editable; }
			// Declaring column 2 as Boolean makes JTable show it as a check box.
			public Class getColumnClass(int c) { return c == 2 ? Boolean.class : String.class; }
		};
		// A null form becomes "", which gives no rows. StringTokenizer skips empty lines.
		StringTokenizer st = new StringTokenizer(form == null ? "" : form, "\n");
		while (st.hasMoreTokens()) {
			// Appending "||" guarantees at least three fields. For example, "amount" becomes
			// "amount||", which splits into [amount, "", ""]: empty label, not editable. A full
			// line such as "amount|Amount|true" yields [amount, Amount, true, "", ""].
			String[] p = (st.nextToken() + "||").split("\\|", -1);
			// Lines with a blank attribute are dropped. Boolean.valueOf gives true only for
			// "true", ignoring case.
			if (p[0].trim().length() > 0)
				m.addRow(new Object[] {p[0].trim(), p[1], Boolean.valueOf(p[2].trim())});
		}
		return m;
	}

	/** The edited form, or null if the dialog was cancelled. */
	public String getForm() {
		return form;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Commits a cell still being typed in, so Remove and OK see its value.
		if (formElementsTable.isEditing())
			formElementsTable.getCellEditor().stopCellEditing();
		int sel = formElementsTable.getSelectedRow();
		// A new row starts blank and not editable. It is dropped at OK if its attribute stays
		// blank.
		if (cmd.equals("Add"))
			model.addRow(new Object[] {"", "", Boolean.FALSE});
		else if (cmd.equals("Remove") && sel >= 0)
			model.removeRow(sel);
		else if (cmd.equals("OK")) {
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < model.getRowCount(); i++) {
				// Rows whose attribute is blank are skipped.
				String uda = String.valueOf(model.getValueAt(i, 0)).trim();
				// Pipes in a label become spaces so each line still splits into three fields. For
				// example, the row (amount, "A|B", true) is written as "amount|A B|true\n".
				if (uda.length() > 0)
					b.append(uda).append('|').append(String.valueOf(model.getValueAt(i, 1)).replace('|', ' '))
						.append('|').append(model.getValueAt(i, 2)).append('\n');
			}
			// A form with no rows gives "", not null, so the caller can still tell OK from Cancel.
			form = b.toString();
			dispose();
		} else if (cmd.equals("Cancel"))
			dispose();
	}
}
