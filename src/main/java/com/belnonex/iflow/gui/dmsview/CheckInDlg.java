/*
 * Dialog that takes a local file path and a server path and, on OK, hands both to transfer(),
 * which checks the file into the DocRepository. The form is built in a static method and passed to
 * the OKCancelApplyDlg constructor, and the text fields are then taken back out of the content
 * pane by position. A subclass reuses the dialog for another kind of transfer by overriding
 * transfer() and setting failCode.
 */
package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Checks a local file in to the server's documents under the server path given. */
public class CheckInDlg extends OKCancelApplyDlg
{
	protected static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	protected DocRepository docRepos;
	protected JTextField local, server;
	/** The error code shown when the transfer fails. */
	protected int failCode = 19669;

	public CheckInDlg(JFrame f, DocRepository r)
	{
		this(f, msgCat.getMsg("Check In Document"), true, r);
	}

	protected CheckInDlg(JFrame f, String title, boolean modal, DocRepository r)
	{
		super(f, title, form());
		Log.println(2, "CheckInDlg.<constructor>");
		setModal(modal);
		docRepos = r;
		// The form must be content pane component 0. Inside it, grid order gives label 0, local
		// field 1, Browse button 2, label 3 and server field 4, so any change to form() must
		// change these indices too.
		JPanel p = (JPanel)getContentPane().getComponent(0);
		local = (JTextField)p.getComponent(1);
		server = (JTextField)p.getComponent(4);
		((JButton)p.getComponent(2)).addActionListener(e -> browse());
		WindowUtil.sizeDialog(this, 640, 150, false);
	}

	private static JPanel form()
	{
		JPanel p = new JPanel(new GridLayout(2, 3, 6, 6));
		p.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		p.add(new JLabel(msgCat.getMsg("Local file")));
		p.add(new JTextField(28));
		p.add(new JButton(msgCat.getMsg("Browse...")));
		p.add(new JLabel(msgCat.getMsg("Server path")));
		p.add(new JTextField(28));
		return p;
	}

	private void browse()
	{
		JFileChooser fc = new JFileChooser(local.getText());
		if (fc.showDialog(this, msgCat.getMsg("OK")) != JFileChooser.APPROVE_OPTION)
			return;
		local.setText(fc.getSelectedFile().getAbsolutePath());
		// The server path defaults to the chosen file's bare name, so /home/docs/plan.xml gives
		// plan.xml. A path the user already typed is kept.
		if (server.getText().trim().length() == 0)
			server.setText(fc.getSelectedFile().getName());
	}

	/** Sends the local file to the server path. */
	protected void transfer(File file, String serverPath) throws ModelException
	{
		docRepos.checkIn(file, serverPath);
	}

	/** OK transfers the document; a failure keeps the dialog open. */
	public void actionPerformed(ActionEvent e)
	{
		if ("OK".equals(e.getActionCommand()))
			try
			{
				transfer(new File(local.getText().trim()), server.getText().trim());
			}
			catch (Exception ex)
			{
				Log.println(0, "CheckInDlg.actionPerformed: " + ex);
				// Returning here skips super.actionPerformed for the OK command. failCode picks
				// the message, so AssociationDlg reports 19668 where this class reports 19669.
				WindowUtil.errDlg(failCode, ex);
				return;
			}
		super.actionPerformed(e);
	}
}
