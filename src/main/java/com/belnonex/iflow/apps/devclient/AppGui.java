/*
 * Builds the developer client's menu bar and tool bar from the MENUS table and routes each command
 * to AppLogic. init creates every button and records it under its numeric command id, and only
 * then creates the AppLogic. start hands the logic the frame and the Organizer and Thumbnail
 * applets; destroy detaches from WorkItemApplet before shutting the logic down. A click reaches
 * actionPerformed with the id as its action command, and setCommandEnabled greys out a command's
 * menu item and tool button together.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.Organizer;
import com.belnonex.iflow.gui.api.ThumbnailView;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.workitemview.WorkItemApplet;
import com.belnonex.iflow.model.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * The "Toolbar" applet of the developer client: the menus and tool buttons. It owns the AppLogic,
 * which enables the commands (setCommandEnabled) and carries them out.
 */
public class AppGui extends javax.swing.JApplet implements ActionListener, AvailabilityListener
{
	/**
	 * The English labels in MENUS serve as keys into this catalog.
	 */
	public MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	/** Per menu: its title, then pairs of command id and label; a label starting with '*' is also a tool button. */
	private static final String[][] MENUS = {
		{"File", "110", "*Log In", "120", "*Log Out", "140", "Go To Process...", "1010", "*Refresh",
			"130", "Print...", "590", "Import XPDL...", "600", "Export XPDL..."},
		{"View", "150", "*Zoom In", "160", "*Zoom Out", "170", "Actual Size",
			"610", "Work Item Detail", "620", "Process Graph"},
		{"Template", "510", "*New Template", "530", "Edit Template", "550", "*Save Template",
			"540", "Cancel Template Edit", "560", "Copy Template...", "570", "Delete Template",
			"580", "Template Properties..."},
		{"Process", "310", "*Create Process", "320", "Edit Process", "330", "Save Process",
			"370", "Cancel Process Edit", "350", "Process Properties...", "360", "Process History..."},
		{"Activity", "410", "Activity Properties...", "420", "Activate", "430", "Deactivate",
			"440", "*Accept", "450", "*Decline", "460", "Reassign...", "470", "Create Subprocess..."},
		{"Documents", "810", "Check In Document...", "820", "Document Association...", "830", "User Profile..."},
		{"Help", "710", "Help", "720", "About"}};

	private AppLogic _logic;
	/**
	 * Maps each command id to every button that issues it: the tool button first when the label is
	 * starred, then the menu item. A repeated id in MENUS would replace the earlier entry.
	 */
	private Hashtable<Integer, Vector<AbstractButton>> commands = new Hashtable<Integer, Vector<AbstractButton>>();

	public void init()
	{
		Log.println(2, "AppGui.init");
		JMenuBar bar = new JMenuBar();
		JToolBar tools = new JToolBar();
		tools.setFloatable(false);
		for (int i = 0; i < MENUS.length; i++)
		{
			JMenu menu = new JMenu(msgCat.getMsg(MENUS[i][0]));
			for (int j = 1; j < MENUS[i].length; j += 2)
			{
				// Example: in the File menu, j=1 reads id "110" and label "*Log In". The star
				// yields a tool button and a menu item, both labelled with the catalog text for
				// "Log In" and both with action command "110", and commands maps 110 to the two of
				// them.
				String label = MENUS[i][j + 1];
				Vector<AbstractButton> v = new Vector<AbstractButton>();
				// The star is stripped before the catalog lookup, and label keeps the translated
				// text so the menu item created next gets the same text.
				if (label.startsWith("*"))
					v.add((AbstractButton)tools.add(new JButton(label = msgCat.getMsg(label.substring(1)))));
				else
					label = msgCat.getMsg(label);
				v.add(menu.add(new JMenuItem(label)));
				for (AbstractButton b : v)
				{
					b.setActionCommand(MENUS[i][j]);
					b.addActionListener(this);
				}
				commands.put(Integer.valueOf(MENUS[i][j]), v);
			}
			bar.add(menu);
		}
		setJMenuBar(bar);
		getContentPane().add(tools);
		// The command map is complete by now, so setCommandEnabled reaches the buttons from the
		// moment the logic exists.
		_logic = new AppLogic(this);
		_logic.setParentApplet(this);
		// Registers for work item view availability; objectAvailable then hands that view to the
		// logic.
		WorkItemApplet.addListener(this);
	}

	/** Joins the applets loaded with this page to the logic. */
	public void start()
	{
		Log.println(2, "AppGui.start");
		_logic.setParentFrame(WindowUtil.getFrame(this));
		// An applet not found yet stays null here and is looked up again on the next start.
		if (_logic.getOrganizer() == null)
			_logic.setOrganizer((Organizer)AppletList.getApplet("Organizer"));
		if (_logic.getThumbnail() == null)
			_logic.setThumbnail((ThumbnailView)AppletList.getApplet("Thumbnail"));
	}

	public void destroy()
	{
		Log.println(2, "AppGui.destroy");
		// Unregistered before shutDown so no availability callback arrives while or after the
		// logic shuts down.
		WorkItemApplet.removeListener(this);
		_logic.shutDown();
	}

	public void setCommandEnabled(int c, boolean b)
	{
		Vector<AbstractButton> v = commands.get(Integer.valueOf(c));
		// Ids without buttons are ignored.
		if (v != null)
			for (AbstractButton button : v)
				button.setEnabled(b);
	}

	/** Shows a page of the help (help/ beside the pages), its start page for null. */
	public void showHelpSection(String s)
	{
		Log.println(2, "AppGui.showHelpSection");
		try
		{
			// The page is resolved against the applet's code base, e.g. "forms.html" becomes
			// help/forms.html there, and is shown in the browser window named "help". A malformed
			// address is logged and reported.
			getAppletContext().showDocument(new URL(getCodeBase(), "help/" + (s == null ? "index.html" : s)), "help");
		}
		catch (Exception e)
		{
			Log.println(0, "AppGui.showHelpSection: " + e);
			WindowUtil.errDlg(18408, e);
		}
	}

	/** The work item view has loaded: it is given the current work item. */
	public void objectAvailable(Object object)
	{
		Log.println(2, "AppGui.objectAvailable");
		// Other objects that become available are ignored.
		if (object instanceof WorkItemApplet)
			_logic.setDocView((WorkItemApplet)object);
	}

	public void objectNotAvailable(Object object)
	{
		Log.println(2, "AppGui.objectNotAvailable");
	}

	public void actionPerformed(ActionEvent e)
	{
		Log.println(2, "AppGui.actionPerformed");
		// Every action command is one of the numeric ids from MENUS, so parsing succeeds; an id
		// without a case does nothing.
		switch (Integer.parseInt(e.getActionCommand()))
		{
			case 110: _logic.logIn(); break;
			case 120: _logic.logOut(); break;
			case 130: _logic.printing(); break;
			case 140: goToProcess(); break;
			case 150: _logic.ZoomIn(); break;
			case 160: _logic.ZoomOut(); break;
			case 170: _logic.Identity(); break;
			case 310: _logic.createProcess(); break;
			case 320: _logic.editProcess(); break;
			case 330: _logic.saveProcess(); break;
			case 350: _logic.displayProcessProp(); break;
			case 360: _logic.displayProcessHistory(); break;
			case 370: _logic.cancelProcessEdit(); break;
			case 410: _logic.displayActivityProp(); break;
			case 420: _logic.activateActivity(); break;
			case 430: _logic.deactivateActivity(); break;
			case 440: _logic.acceptActivity(); break;
			case 450: _logic.declineActivity(); break;
			case 460: _logic.reassignActivity(); break;
			case 470: _logic.createSubprocess(); break;
			case 510: _logic.editNewTemplate(); break;
			case 530: _logic.editTemplate(); break;
			case 540: _logic.cancelTemplateEdit(); break;
			case 550: _logic.saveTemplate(); break;
			case 560: _logic.copyTemplate(); break;
			case 570: deleteTemplate(); break;
			case 580: _logic.displayTemplateProp(); break;
			case 590: _logic.createTemplateFromXPDL(); break;
			case 600: _logic.saveTemplateToXPDL(); break;
			case 610: _logic.setTargetArea(AppLogic.WORKITEM_VIEW); break;
			case 620: _logic.setTargetArea(AppLogic.GRAPHICAL_VIEW); break;
			case 710: showHelpSection(null); break;
			case 720: JOptionPane.showMessageDialog(this, msgCat.getMsg("ABOUT_TEXT"), msgCat.getMsg("About"), JOptionPane.INFORMATION_MESSAGE); break;
			case 810: _logic.checkInDoc(); break;
			case 820: _logic.displayDocAssocDlg(); break;
			case 830: _logic.displayUserProfile(); break;
			case 1010: refresh(); break;
		}
	}

	private void goToProcess()
	{
		String id = JOptionPane.showInputDialog(this, msgCat.getMsg("Process ID"), msgCat.getMsg("Go To Process"), JOptionPane.QUESTION_MESSAGE);
		// Null means the user cancelled the input dialog.
		if (id == null)
			return;
		try
		{
			// Surrounding spaces are allowed, so " 42 " goes to process 42. Text that is not a
			// whole number is logged and shown as an error.
			_logic.goToProcess(Long.parseLong(id.trim()));
		}
		catch (NumberFormatException e)
		{
			Log.println(0, "AppGui.goToProcess: " + e);
			WindowUtil.errDlg(10114, e);
		}
	}

	/** Deletes the selected template once the user confirms, then lists the templates again. */
	private void deleteTemplate()
	{
		// The confirmation shows the selected template's name; any answer other than 1 leaves the
		// template in place.
		if (WindowUtil.showMsgDlg(WindowUtil.getFrame(this), _logic.getPlan().getName(), msgCat.getMsg("Delete Template"), 2, 4) != 1)
			return;
		_logic.deleteTemplate();
		// Relists so the deleted template drops out of the organizer's list.
		refresh();
	}

	private void refresh()
	{
		try
		{
			// Errors while relisting are logged and shown rather than thrown back to the button
			// handler.
			_logic.getOrganizer().updateList();
		}
		catch (Exception e)
		{
			Log.println(0, "AppGui.refresh: " + e);
			WindowUtil.errDlg(19003, e);
		}
	}
}
