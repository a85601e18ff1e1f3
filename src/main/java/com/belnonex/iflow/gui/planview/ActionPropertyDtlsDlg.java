/*
 * A modal editor for one JavaAction. The constructor copies the action's name, notes, class and
 * method into four text fields, and loads its argument attribute names into a list through
 * mapping.read. Add and Remove change the mapping's name vector, which the list re-reads after
 * every button. OK checks the required fields, then writes the fields and, through mapping.write,
 * the argument names into the action before disposing. With editMode false, the fields are
 * read-only and Add, Remove and OK are disabled. Cancel stays enabled so the dialog can still be
 * closed.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.*;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.*;
import java.awt.*;
import java.awt.event.*;
import javax.swing.*;

/**
 * The generic Java action editor: name, description, class and method, and the plan's attributes
 * passed as arguments in order. OK writes them into the action; Cancel leaves it as it was.
 */
public class ActionPropertyDtlsDlg extends JDialog implements ActionListener {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JavaAction action;
	private ActionUDAMapping mapping;
	/**
	 * Parallel to LABELS: index 0 is the name, 1 the notes, 2 the class and 3 the method. The OK
	 * handler relies on these indices.
	 */
	private JTextField[] fields = new JTextField[4];
	private JList args = new JList();
	private JComboBox udas = new JComboBox();
	private static final String[] LABELS = {"Action name", "Notes", "Class name", "Method name"};

	public ActionPropertyDtlsDlg(JFrame f, Plan p, ActionUDAMapping m, JavaAction a, DocRepository r, boolean editMode) {
		super(f, true);
		setTitle(msgCat.getMsg("Java action properties"));
		Log.println(2, "ActionPropertyDtlsDlg");
		action = a;
		mapping = m;
		mapping.read(a);
		String[] values = {a.getActionName(), a.getActionDescription(), a.getClassName(), a.getMethodName()};
		JPanel top = new JPanel(new GridLayout(0, 2, 5, 5));
		for (int i = 0; i < 4; i++) {
			fields[i] = new JTextField(values[i], 25);
			fields[i].setEditable(editMode);
			top.add(new JLabel(msgCat.getMsg(LABELS[i])));
			top.add(fields[i]);
		}
		// A null plan gives an empty combo box. Because the combo box is editable, an attribute
		// name can still be typed.
		DataItemRef[] d = p == null ? new DataItemRef[0] : p.getDataItemRefs();
		for (int i = 0; i < d.length; i++)
			udas.addItem(d[i].getName());
		udas.setEditable(true);
		args.setListData(mapping.getUdaNames());
		// buttons() adds the buttons in argument order. After the label and combo box are inserted
		// at indices 0 and 1, Add sits at index 2 and Remove at index 3.
		JPanel argBtns = buttons(this, "Add", "Remove"), bottom = buttons(this, "OK", "Cancel");
		argBtns.add(new JLabel(msgCat.getMsg("Arguments")), 0);
		argBtns.add(udas, 1);
		// For i = 0 and 1 this reaches Add and Remove at indices 2 and 3. For i = 2 it reaches OK,
		// the first component of the bottom row. It depends on the two insertions above having
		// already shifted the buttons.
		for (int i = 0; i < 3; i++)
			(i < 2 ? argBtns.getComponent(i + 2) : bottom.getComponent(0)).setEnabled(editMode);
		JPanel mid = new JPanel(new BorderLayout());
		mid.add(argBtns, BorderLayout.NORTH);
		mid.add(new JScrollPane(args), BorderLayout.CENTER);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(mid, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		WindowUtil.sizeDialog(this, 480, 380, true);
	}

	/** A row of buttons, each with its command as action command and text key. */
	public static JPanel buttons(ActionListener l, String... cmds) {
		JPanel p = new JPanel();
		for (int i = 0; i < cmds.length; i++) {
			// The button text is the catalog message for the command, but the action command stays
			// the untranslated key, so listeners compare against keys like "OK" whatever the
			// locale.
			JButton b = new JButton(new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings").getMsg(cmds[i]));
			b.setActionCommand(cmds[i]);
			b.addActionListener(l);
			p.add(b);
		}
		return p;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		Object u = udas.getSelectedItem();
		// The typed or chosen name is trimmed, and a null or blank entry is ignored. The same name
		// can be added more than once.
		if (cmd.equals("Add") && u != null && u.toString().trim().length() > 0)
			mapping.getUdaNames().addElement(u.toString().trim());
		else if (cmd.equals("Remove") && args.getSelectedIndex() >= 0)
			mapping.getUdaNames().removeElementAt(args.getSelectedIndex());
		else if (cmd.equals("OK")) {
			// Index 1 (Notes) may be blank. At the first empty required field, an error names its
			// label, focus moves there, and the action is left unchanged.
			for (int i = 0; i < 4; i++)
				if (i != 1 && fields[i].getText().trim().length() == 0) {
					WindowUtil.errDlg(21101, msgCat.getMsg(LABELS[i]));
					fields[i].requestFocus();
					return;
				}
			action.setActionName(fields[0].getText().trim());
			// Unlike the other three values, the description is stored untrimmed.
			action.setActionDescription(fields[1].getText());
			action.setClassName(fields[2].getText().trim());
			action.setMethodName(fields[3].getText().trim());
			mapping.write(action);
			dispose();
		} else if (cmd.equals("Cancel"))
			dispose();
		// Runs after every command so the list shows Add and Remove results; it also runs after
		// dispose on OK or Cancel.
		args.setListData(mapping.getUdaNames());
	}
}
