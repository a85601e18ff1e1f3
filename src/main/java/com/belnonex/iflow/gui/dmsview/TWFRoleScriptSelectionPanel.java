/*
 * Swing tab for an activity's assignee. It holds a role text field, a combo of directory names
 * from TWFRoleManager (the Add button appends the chosen name to the role), and a role-script text
 * area. Whether the tab is editable is decided in the constructor from the owner. setActivity or
 * setActivityInstance must be called before validateChanges, which uses the node's name, and
 * before applyChanges, which writes the role and script back to the node.
 */
package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.*;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.*;
import java.awt.*;
import java.awt.event.*;
import javax.swing.*;

/**
 * Assignee tab: the activity's role (a user, a group or "a,b") and role script (JavaScript naming
 * more assignees). Editable when the owner is a Plan in edit mode.
 */
public class TWFRoleScriptSelectionPanel extends BasePropertyTabPane implements ActionListener {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JTextField roleField = new JTextField(25);
	private JComboBox names = new JComboBox();
	private JTextArea script = new JTextArea();
	private JButton add;
	private Node node;
	private boolean editable;

	public TWFRoleScriptSelectionPanel(JFrame f, TWFRoleManager m, DocRepository r, String roleLabel,
		String role, String roleScript, Object owner) {
		Log.println(2, "TWFRoleScriptSelectionPanel");
		// Only a Plan owner in edit mode gives an editable tab; any other owner, including null,
		// gives a read-only one.
		editable = owner instanceof Plan && ((Plan)owner).isInEditMode();
		roleField.setText(role);
		script.setText(roleScript);
		try {
			// Without a role manager the combo stays empty. A directory failure shows an error,
			// but the panel is still built.
			if (m != null)
				for (int i = 0; i < m.getRoles().size(); i++)
					names.addItem(m.getRoles().elementAt(i));
		} catch (ModelException e) {
			Log.println(0, "TWFRoleScriptSelectionPanel: " + e);
			WindowUtil.errDlg(18823, e);
		}
		add = new JButton(msgCat.getMsg("Add"));
		add.addActionListener(this);
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel(roleLabel));
		top.add(roleField);
		top.add(names);
		top.add(add);
		JScrollPane sp = new JScrollPane(script);
		sp.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Role script")));
		setLayout(new BorderLayout(5, 5));
		add(top, BorderLayout.NORTH);
		add(sp, BorderLayout.CENTER);
		roleField.setEditable(editable);
		script.setEditable(editable);
		names.setEnabled(editable);
		add.setEnabled(editable);
		setHelpFileName("DefineAssignee.html");
	}

	public void setActivity(Node n) {
		node = n;
	}

	public void setActivityInstance(NodeInstance n) {
		// Clearing editable makes validateChanges and applyChanges do nothing for an instance.
		node = n;
		editable = false;
	}

	/** Adds the chosen directory name to the role. */
	public void actionPerformed(ActionEvent e) {
		String role = roleField.getText().trim(), n = (String)names.getSelectedItem();
		// Example: role "Managers" plus the chosen "Clerks" gives "Managers,Clerks". An empty role
		// takes the name alone, and duplicate names are not checked.
		if (n != null)
			roleField.setText(role.length() == 0 ? n : role + "," + n);
	}

	public String getTabTitle() {
		return msgCat.getMsg("Assignee");
	}

	public boolean validateChanges() {
		if (!editable)
			return true;
		// A role or a role script is required, and either one alone is enough.
		if (roleField.getText().trim().length() == 0 && script.getText().trim().length() == 0) {
			WindowUtil.errDlg(19655, node.getName());
			return false;
		}
		// The script is checked as typed, untrimmed, with the "Role script" label used for its
		// messages.
		return com.belnonex.iflow.gui.planview.ActivityScriptsPanel.checkScript(script.getText(), msgCat.getMsg("Role script"));
	}

	public void applyChanges() {
		Log.println(2, "TWFRoleScriptSelectionPanel.applyChanges");
		if (!editable)
			return;
		try {
			// The role is stored trimmed and the script as typed; a model failure only logs and
			// shows an error.
			node.setRole(roleField.getText().trim());
			node.setRoleScript(script.getText());
		} catch (ModelException e) {
			Log.println(0, "TWFRoleScriptSelectionPanel.applyChanges: " + e);
			WindowUtil.errDlg(18119, e);
		}
	}
}
