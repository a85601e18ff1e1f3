/*
 * Builds a one-label HTML dialog naming the user and the user's groups. The groups are worked out
 * statically because the label is made inside the superclass constructor call.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DirectoryServices;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;

/** Shows the logged-in user and the groups of the directory that the user belongs to. */
public class UserProfileDlg extends OKCancelApplyDlg
{
	private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	public UserProfileDlg(JFrame f, DirectoryServices d, DocRepository r, String u)
	{
		// The group list appears in Vector's own text form, e.g. "[admins, staff]".
		super(f, msgCat.getMsg("User Profile"), new JLabel("<html>" + msgCat.getMsg("User") + ": " + u
			+ "<br>" + msgCat.getMsg("Groups") + ": " + groups(d, u) + "</html>"));
		Log.println(2, "UserProfileDlg.<constructor>");
	}

	private static Vector<String> groups(DirectoryServices d, String u)
	{
		Vector<String> v = new Vector<String>();
		try
		{
			// With no directory service the list stays empty. Membership is an exact string match
			// of the user name against each group's members.
			String[] g = d == null ? new String[0] : d.getGroups();
			for (int i = 0; i < g.length; i++)
				if (Arrays.asList(d.getGroupMembers(g[i])).contains(u))
					v.add(g[i]);
		}
		catch (Exception e)
		{
			Log.println(0, "UserProfileDlg.groups: " + e);
			// A failure is shown, and the groups found before it are still returned.
			WindowUtil.errDlg(18823, e);
		}
		return v;
	}
}
