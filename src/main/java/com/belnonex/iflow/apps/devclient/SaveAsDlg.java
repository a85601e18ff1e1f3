/*
 * Prefills a name field and a description field from the plan and reads them back after the dialog
 * closes. The fields are built in a static helper because they must exist before the superclass
 * constructor runs; the constructor then finds them again by position. OK with a blank name only
 * beeps.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Asks for the name and description under which a template is saved; a name is required. */
public class SaveAsDlg extends OKCancelApplyDlg
{
	/**
	 * Static because the title and labels are needed inside the super call, before any instance
	 * field exists.
	 */
	private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JTextField name, desc;

	public SaveAsDlg(JFrame f, boolean m, Plan p)
	{
		super(f, msgCat.getMsg("Save Template As"), fields(new JTextField(p.getName(), 24), new JTextField(p.getDesc(), 24)));
		Log.println(2, "SaveAsDlg.<constructor>");
		setModal(m);
		// Relies on the panel passed to the superclass being the content pane's first component;
		// in its grid the labels sit at 0 and 2 and the fields at 1 and 3.
		JPanel panel = (JPanel)getContentPane().getComponent(0);
		name = (JTextField)panel.getComponent(1);
		desc = (JTextField)panel.getComponent(3);
	}

	private static JPanel fields(JTextField name, JTextField desc)
	{
		JPanel p = new JPanel(new GridLayout(2, 2, 6, 6));
		p.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		p.add(new JLabel(msgCat.getMsg("Name")));
		p.add(name);
		p.add(new JLabel(msgCat.getMsg("Description")));
		p.add(desc);
		return p;
	}

	/** OK needs a name. */
	public void actionPerformed(ActionEvent e)
	{
		// A name of only spaces trims to empty and counts as missing, so the dialog stays open.
		if ("OK".equals(e.getActionCommand()) && getPlanName().length() == 0)
			Toolkit.getDefaultToolkit().beep();
		else
			super.actionPerformed(e);
	}

	public boolean operationCanceled()
	{
		return isUserCancel();
	}

	public String getPlanName()
	{
		return name.getText().trim();
	}

	public String getPlanDesc()
	{
		return desc.getText();
	}
}
