/*
 * Collects a user name and password and logs the given session in with them. OK calls logIn. A
 * refused log in reports the error, clears only the password and leaves the dialog up for another
 * try, while a successful one hides the dialog with success true. Cancel and the window's close
 * box hide it with success false. The caller reads isSuccess, getUser and getPassword afterwards.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The log in dialog: logs the session in with the user and password typed. A refused log in keeps
 * the dialog open; Cancel or closing it ends it without success.
 */
public class LogInDlg extends JDialog implements ActionListener
{
	private WFSession session;
	private boolean success;
	private JTextField user = new JTextField(16);
	private JPasswordField password = new JPasswordField(16);
	private JLabel userLbl = new JLabel("User"), passwordLbl = new JLabel("Password");
	private JButton ok = new JButton("OK"), cancel = new JButton("Cancel");

	/** success starts true when there is a session to log in, so the caller shows the dialog. */
	public LogInDlg(JFrame f, boolean m, WFSession s)
	{
		super(f, "Log In", m);
		Log.println(2, "LogInDlg.<constructor>");
		session = s;
		success = s != null;
		JPanel fields = new JPanel(new GridLayout(2, 2, 6, 6));
		fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		fields.add(userLbl);
		fields.add(user);
		fields.add(passwordLbl);
		fields.add(password);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		ok.setActionCommand("OK");
		cancel.setActionCommand("Cancel");
		ok.addActionListener(this);
		cancel.addActionListener(this);
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		// Hiding rather than disposing keeps the dialog's state readable after it closes; the
		// listener below marks a close as failure.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { success = false; }
		});
		pack();
	}

	public void setMessageCatalog(MessageCatalog m)
	{
		// Relabels the already built dialog in the catalog's language; the keys are the English
		// texts set at construction.
		setTitle(m.getMsg("Log In"));
		userLbl.setText(m.getMsg("User"));
		passwordLbl.setText(m.getMsg("Password"));
		ok.setText(m.getMsg("OK"));
		cancel.setText(m.getMsg("Cancel"));
	}

	public void actionPerformed(ActionEvent e)
	{
		Log.println(2, "LogInDlg.actionPerformed");
		if (e.getActionCommand().equals("OK"))
		{
			try
			{
				// The user name is trimmed; the password is sent exactly as typed.
				session.logIn(getUser(), getPassword());
			}
			catch (ModelException ex)
			{
				Log.println(0, "LogInDlg.actionPerformed: " + ex);
				WindowUtil.errDlg(11005, ex);
				password.setText("");
				// Returns without hiding the dialog and without changing success.
				return;
			}
			success = true;
		}
		else
			success = false;
		setVisible(false);
	}

	public boolean isSuccess()
	{
		return success;
	}

	public String getUser()
	{
		return user.getText().trim();
	}

	public String getPassword()
	{
		return new String(password.getPassword());
	}
}
