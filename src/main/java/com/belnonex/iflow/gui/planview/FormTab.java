/*
 * A property tab that shows a node's form read-only, using FormPropertiesDlg.tableModel. The tab
 * keeps its own copy of the form text. "Edit form..." opens FormPropertiesDlg on that copy, and
 * unless it is cancelled, replaces the copy and redisplays the table. applyChanges stores the copy
 * on the node only when it differs from the node's current form.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.*;
import com.belnonex.iflow.model.util.*;
import com.belnonex.iflow.model.workflow.*;
import java.awt.BorderLayout;
import java.awt.event.*;
import javax.swing.*;

/**
 * Forms tab: the elements of the activity's form; "Edit form..." opens the form editor while the
 * plan is edited.
 */
public class FormTab extends BasePropertyTabPane implements ActionListener {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JFrame frame;
	private Node node;
	/**
	 * A working copy; the node keeps its old form until applyChanges.
	 */
	private String form;
	private JTable table = new JTable();

	public FormTab(JFrame f, WFApp w, Node n) {
		init(f, n, n.getPlan().isInEditMode());
	}

	public FormTab(JFrame f, WFApp w, NodeInstance n) {
		init(f, n, false);
	}

	private void init(JFrame f, Node n, boolean edit) {
		Log.println(2, "FormTab.init");
		frame = f;
		node = n;
		form = n.getForm();
		table.setModel(FormPropertiesDlg.tableModel(form, false));
		JButton b = new JButton(msgCat.getMsg("Edit form..."));
		// The edit button works only for a plan node while the plan is in edit mode.
		b.setEnabled(edit);
		b.addActionListener(this);
		JPanel bp = new JPanel();
		bp.add(b);
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);
		setHelpFileName("DefineForms.html");
	}

	public void actionPerformed(ActionEvent e) {
		FormPropertiesDlg dlg = new FormPropertiesDlg(frame, node.getPlan(), form);
		// getForm is read straight after this call, so the code relies on the call returning only
		// once the modal dialog has closed.
		new ComponentManager().displayModal(dlg);
		// A null result means Cancel, so the current copy is kept.
		if (dlg.getForm() != null) {
			form = dlg.getForm();
			table.setModel(FormPropertiesDlg.tableModel(form, false));
		}
	}

	public String getTabTitle() {
		return msgCat.getMsg("Forms");
	}

	public void applyChanges() {
		Log.println(2, "FormTab.applyChanges");
		try {
			// There is no editable check here. An unchanged form skips setForm, so a read-only tab
			// writes nothing.
			if (!form.equals(node.getForm()))
				node.setForm(form);
		} catch (ModelException e) {
			Log.println(0, "FormTab.applyChanges: " + e);
			WindowUtil.errDlg(18119, e);
		}
	}
}
