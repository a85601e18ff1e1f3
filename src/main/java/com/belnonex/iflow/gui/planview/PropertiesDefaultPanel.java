/*
 * A General tab with a name field and a wrapping description area, for either a plan node or a
 * node instance. Both constructors go through init, which stores the node and an editable flag and
 * lays out the widgets. The flag is the plan's edit mode for a plan node and always false for an
 * instance. The fields are filled through setWFElementName and setDesc. validateChanges rejects a
 * blank name, and applyChanges writes the trimmed name and the description back to the node, both
 * only when the panel is editable.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.*;
import com.belnonex.iflow.model.workflow.*;
import java.awt.*;
import javax.swing.*;

/**
 * General tab: the node's name and description. Editable only
 * for a node of a plan in edit mode.
 */
public class PropertiesDefaultPanel extends BasePropertyTabPane {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private Node node;
	private boolean editable;
	private JTextField name = new JTextField();
	private JTextArea desc = new JTextArea(4, 30);

	public PropertiesDefaultPanel(JFrame f, Plan p, Node n) {
		init(n, p.isInEditMode());
	}

	/**
	 * The NodeInstance is kept as a Node; a running instance is always shown read-only.
	 */
	public PropertiesDefaultPanel(JFrame f, ProcessInstance p, NodeInstance n) {
		init(n, false);
	}

	private void init(Node n, boolean edit) {
		Log.println(2, "PropertiesDefaultPanel.init");
		node = n;
		// This flag gates both validateChanges and applyChanges, so a read-only panel never
		// complains and never writes.
		editable = edit;
		setLayout(new BorderLayout(5, 5));
		JPanel top = new JPanel(new BorderLayout(5, 5));
		top.add(new JLabel(msgCat.getMsg("Name")), BorderLayout.WEST);
		top.add(name, BorderLayout.CENTER);
		add(top, BorderLayout.NORTH);
		JPanel d = new JPanel(new BorderLayout());
		d.add(new JLabel(msgCat.getMsg("Description")), BorderLayout.NORTH);
		d.add(new JScrollPane(desc), BorderLayout.CENTER);
		add(d, BorderLayout.CENTER);
		name.setEditable(edit);
		desc.setEditable(edit);
		desc.setLineWrap(true);
		setHelpFileName("DefineActivity.html");
	}

	public void setWFElementName(String s) {
		name.setText(s);
	}

	public void setDesc(String s) {
		desc.setText(s);
	}

	public String getTabTitle() {
		return msgCat.getMsg("General");
	}

	public boolean validateChanges() {
		// Trimming makes a name of only spaces count as empty; read-only panels skip the check
		// entirely.
		if (editable && name.getText().trim().length() == 0) {
			WindowUtil.errDlg(21101, msgCat.getMsg("Name"));
			return false;
		}
		return true;
	}

	public void applyChanges() {
		Log.println(2, "PropertiesDefaultPanel.applyChanges");
		if (!editable)
			return;
		try {
			// The name is stored trimmed, the description exactly as typed.
			node.setName(name.getText().trim());
			node.setDesc(desc.getText());
		} catch (ModelException e) {
			Log.println(0, "PropertiesDefaultPanel.applyChanges: " + e);
			WindowUtil.errDlg(18212, e);
		}
	}
}
