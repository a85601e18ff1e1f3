/*
 * Lists the user names from the directory service for picking the users a work item is reassigned
 * to. The multiSelect flag switches between single and multiple selection, and getUsers returns
 * the names picked.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.AppLogic;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** The users of the directory, to pick those a work item is reassigned to; multiSelect allows picking several. */
public class UserSelectionPanelReassign extends JPanel
{
	private JList<String> users = new JList<String>();

	public UserSelectionPanelReassign(JFrame f, AppLogic a, boolean multiSelect)
	{
		super(new BorderLayout());
		Log.println(2, "UserSelectionPanelReassign.<constructor>");
		// MULTIPLE_INTERVAL_SELECTION allows any set of rows, for example rows 1, 3 and 4.
		users.setSelectionMode(multiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(users), BorderLayout.CENTER);
		try
		{
			// If the directory fetch fails, the list stays empty and an error is shown.
			users.setListData(a.getDirectoryServices().getUsers());
		}
		catch (Exception e)
		{
			Log.println(0, "UserSelectionPanelReassign: " + e);
			WindowUtil.errDlg(10506, e);
		}
	}

	public String[] getUsers()
	{
		// Returns the selected names in list order, or an empty array when nothing is selected.
		return users.getSelectedValuesList().toArray(new String[0]);
	}
}
