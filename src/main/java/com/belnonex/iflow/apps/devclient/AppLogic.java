package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.api.Organizer;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.SelectionSource;
import com.belnonex.iflow.gui.api.ThumbnailView;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.api.WFManagerUser;
import com.belnonex.iflow.gui.dmsview.AssociationDlg;
import com.belnonex.iflow.gui.dmsview.CheckInDlg;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.organizer.OrganizerApplet;
import com.belnonex.iflow.gui.planview.ActivityInstancePropertiesDlg;
import com.belnonex.iflow.gui.planview.ActivityPropertiesDlg;
import com.belnonex.iflow.gui.planview.AndNodeDlg;
import com.belnonex.iflow.gui.planview.CondNodeDlg;
import com.belnonex.iflow.gui.planview.DelayNodePropertiesDlg;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.planview.OrNodeDlg;
import com.belnonex.iflow.gui.planview.ProcessHistoryDlg;
import com.belnonex.iflow.gui.planview.ProcessPropertiesDlg;
import com.belnonex.iflow.gui.planview.StartNodeDlg;
import com.belnonex.iflow.gui.planview.SubProcessPanel;
import com.belnonex.iflow.gui.planview.SubProcessPropertiesDlg;
import com.belnonex.iflow.gui.planview.TNApplet;
import com.belnonex.iflow.gui.planview.TWFAGP;
import com.belnonex.iflow.gui.planview.TemplatePropertiesDlg;
import com.belnonex.iflow.gui.planview.UserSelectionPanelReassign;
import com.belnonex.iflow.gui.planview.VotingActivityInstancePropertiesDlg;
import com.belnonex.iflow.gui.planview.VotingActivityPropertiesDlg;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.ComponentManager;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.ProgressDlg;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.workitemview.WorkItemApplet;
import com.belnonex.iflow.gui.workitemview.WorkItemChoiceBar;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfcore.WFObjectListImpl;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.ChainedProcessNodeInstance;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.SubProcessNodeInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.utilities.Util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * AppLogic is the controller for the i-Flow Developer application.  It
 * receives events from the organizer, graphical view, AppGui commands, and
 * several other sources.  It is responsible for interpreting the actions and
 * responding with an update to one or more of the views.
 */
public class AppLogic implements WFApp, SelectionListener, AvailabilityListener
{
	/** Target area flag set to display graphical information */
	public static final int GRAPHICAL_VIEW =	1;
	/** Target area flag set to display detail view */
	public static final int WORKITEM_VIEW  =	2;

	///////////////////////////////////////////////////////////////////////////
	// edit state flags
	///////////////////////////////////////////////////////////////////////////
	private static final int EDITING_NOTHING	= 0;
	/**
	 * Umbrella value, never stored: matches EDITING_NEWTEMPLATE and EDITING_OLDTEMPLATE in
	 * isEditState.
	 */
	private static final int EDITING_TEMPLATE	= 1;
	private static final int EDITING_NEWTEMPLATE= 2;
	private static final int EDITING_OLDTEMPLATE= 3;
	private static final int EDITING_PROCESS	= 4;
	/**
	 * Umbrella value, never stored: matches any template or process edit in isEditState.
	 */
	private static final int EDITING		  	= 5;

	///////////////////////////////////////////////////////////////////////////
	// organizer states
	///////////////////////////////////////////////////////////////////////////
	private static final int TEMPLATE_LIST 	= 1;
	private static final int PROCESS_LIST	= 2;
	private static final int WORKITEM_LIST	= 3;

	///////////////////////////////////////////////////////////////////////////
	// pending display actions, carried out once the graphical view is set
	///////////////////////////////////////////////////////////////////////////
	private static final int PENDING_PROCESSDISPLAY	= 1;
	/**
	 * Only one pending action is held; a later request overwrites an earlier one.
	 */
	private static final int PENDING_TEMPLATEDISPLAY= 2;
	private static final int PENDING_TEMPLATEEDIT	= 3;

	/**
	 * Holds the display action that the next setGraphicalViewer performs. Set when setView loads a
	 * new page.
	 */
	private int  _pending;
	private boolean _loggedIn = false;
	private int _editState;
	private int _targetView;
	private int _organizerView;
	/**
	 * While true, organizer selections do not change what is displayed. _orgHasSelection and the
	 * view flags are still updated.
	 */
	private boolean _ignoreOrgSelection;
	private boolean _orgHasSelection;
	/**
	 * True only when the graphical view or thumbnail holds a node. Drives the node-based commands
	 * in setCommands.
	 */
	private boolean _gpuiHasSelection;
	private JApplet _applet;
	private JFrame _parentFrame;
	private DMS _dms;
	private Plan _plan;
	private Node _selectedNode;
	private WorkItem _workitem;
	private AppGui _ui;
	private DocRepository _docRepos;
	private ProcessInstance _process;
	private WorkItemChoiceBar _docViewResp;
	private TWFRoleManager _twfRoleManager;
	private GraphicalView _gpui;
	private WFSession _session;
	private Organizer _organizer;
	private ThumbnailView _thumbnail;

	private DirectoryServices _directoryServices;

	private String _user;

	private ComponentManager _compMgr  = new ComponentManager();
	private boolean _bNoProgDlg = false;

	//for TWF
	boolean isAcceptRequired = false;
	/**
	 * isAcceptRequired and this flag are recomputed by setCommands from the work item's state and
	 * keep their values while no work item is set.
	 */
	boolean isDeclineRequired = false;
	
	public boolean _bTWFServerAcceptRequired = false;
	public boolean _isUsingCapeVision = false;
	public String _strTWFServerReassignMode = "regular";
	
	/**
	 * True only while createProcess or goToProcess drive the organizer. Read by selectionChanged.
	 */
	private boolean processStarted = false;
	/**
	 * Decides which of the two work-item view commands (610, 620) is enabled.
	 */
	private boolean showDetailView_button = false;
	/**
	 * Static, so the last successful import or export directory is shared by all instances.
	 */
	private static String last_browsed_directory = "";
	private JFileChooser fc; // used by saveTemplateToXPDL() and createTemplateFromXPDL()
	private String xpdlFileName = ""; // used by saveTemplateToXPDL()

/**
 * AppLogic constructor
 *
 * @param ui	the resource for the display objects
 */
public AppLogic(AppGui ui)
{
	// Commands are set before login with the defaults: logged out and reassign mode "regular".
	Log.println(2, "AppLogic.<constructor>");
	_ui = ui;

	setCommands();

	WindowUtil.setComponentManager(_compMgr);
	_compMgr.setComponent("Toolbar", _ui);

	TWFAGP.addListener(this);
	WorkItemApplet.addListener(this);
	WorkItemChoiceBar.addListener(this);
}

public WFSession getWFSession()
{
	Log.println(2, "AppLogic.getWFSession");
	return _session;
}


public TWFRoleManager getRoleManager()
{
	Log.println(2, "AppLogic.getRoleManager");
	return _twfRoleManager;
}

public DocRepository getDocRepository()
{
	Log.println(2, "AppLogic.getDocRepository");
	return _docRepos;
}

public DirectoryServices getDirectoryServices()
{
	Log.println(2, "AppLogic.getDirectoryServices");
	return _directoryServices;
}

/**
 * getApplet
 *
 * @return	the current JApplet
 */
public JApplet getApplet()
{
	Log.println(2, "AppLogic.getApplet");
	return _applet;
}

/**
 * Function for the pop-up windows to make a modal call so AppLogic can manage
 * enabling/disabling the UI when the dialog is displayed.
 *
 * @param dialog	the pop-up dialog
 */
public void displayModal(JDialog dialog)
{
	Log.println(2, "AppLogic.displayModal");
	_compMgr.displayModal(dialog);
}

/**
 * log in a user
 */
public synchronized /*sync*/ void logIn()
{
	Log.println(2, "AppLogic.logIn");

	displayProgressDlg("Loading classes...");
	// Admin mode needs the parameter to be exactly "true"; the comparison is case-sensitive.
	String strAdminLogin = _applet.getParameter("AdminLogin");
	try
	{
		if (strAdminLogin != null && strAdminLogin.equals("true"))
			_session = WFObjectFactory.getWFAdminSession(_applet);
		else 
			_session = WFObjectFactory.getWFSession(_applet);
	}
	catch (Exception e)
	{
		closeProgressDlg();
		Log.println(0, "AppLogic.logIn: " + e);
		WindowUtil.errDlg(18816, e);
		return;
	}

	displayProgressDlg("Searching for an i-Flow server...");
	String namingContext = _applet.getParameter("NamingContext");
	try
	{
		_session.setNamingContext(namingContext);
	}
	catch (Exception e)
	{
		closeProgressDlg();
		Log.println(0, "AppLogic.logIn: " + e);
		WindowUtil.errDlg(18816, e);
		return;
	}

	closeProgressDlg();

	LogInDlg logonDlg = new LogInDlg(_parentFrame, true, _session);
	logonDlg.setMessageCatalog(_ui.msgCat);
	WindowUtil.center(logonDlg);
	if (!logonDlg.isSuccess())
		return;
	displayModal(logonDlg);
	logonDlg.dispose();
	// The user may close the dialog without logging in; every later step then stays skipped.
	_loggedIn = logonDlg.isSuccess();
	if (!_loggedIn)
		return;

	// get Server setting
	try
	{
		// Options are read in order. If one throws, those after it keep their defaults: false,
		// "regular", false.
		_bTWFServerAcceptRequired = _session.getServerOption("TWFServerAcceptRequired").equalsIgnoreCase("true");
		_strTWFServerReassignMode = _session.getServerOption("TWFServerReassignMode");
		String cvSrvName = _session.getServerOption("AnalyticsServerName");
		if(cvSrvName != null && cvSrvName.length() > 0)
			_isUsingCapeVision = true;
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.logIn: " + e);
		WindowUtil.errDlg(11005, e);
	}

	_user = logonDlg.getUser();

	if (_organizer instanceof WFManagerUser)
		((WFManagerUser)_organizer).setWFManager(_session);
	try
	{
		_organizer.open();
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.logIn: " + e);
		WindowUtil.errDlg(19003, e);
	}
	// Check to see if GPUI has loaded before.  If not, get the applet
	if (_gpui == null)
	{
		GraphicalView gviewer = (GraphicalView)
			AppletList.getApplet("GPUI");
		if (gviewer != null)
			setGraphicalViewer(gviewer);
	}


	// create a doc. repository as well.
	try
        {
		_dms = WFObjectFactory.getDMS(_session, _user, logonDlg.getPassword());
        }
	catch(Exception e)
	{
		Log.println(0, "AppLogic.logIn: "+ e);
		WindowUtil.errDlg(18818, e);
	}
	try
	{
		_docRepos = WFObjectFactory.getDocRepository(_dms, System.getProperty("user.home"));
	}
	catch(Exception e)
	{
		Log.println(0, "AppLogic.logIn: "+ e);
		WindowUtil.errDlg(18818, e);
	}

	// Needs the GPUI applet to be registered by now, either earlier or through the lookup above.
	_gpui.open(this);

	try
	{
		_directoryServices =
				WFObjectFactory.getDirectoryServices(_session, _user, logonDlg.getPassword());
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.logIn: " + e);
		WindowUtil.errDlg(18823, e);
	}

	_twfRoleManager = new TWFRoleManager(_directoryServices);

	// Recomputes the commands now that _loggedIn is true.
	setCommands();
}

public void shutDown()
{
	Log.println(2, "AppLogic.shutDown");
	// A running edit is cancelled even when the user never logged in.
	if (isEditState(EDITING))
	{
		try
		{
			_gpui.cancelEdit();
		}
		catch (Exception e)
		{
			Log.println(0, "AppLogic.shutDown: " + e);
		}
	}

	// only do cleanup if we have really logged in
	if (_loggedIn)
	{
		// Cleared first, so a second shutDown skips the organizer and session cleanup.
		_loggedIn = false;

		if (_organizer != null)
		{
			try
			{
				_organizer.close();
			}
			catch (Exception e)
			{
				Log.println(0, "AppLogic.shutDown: " + e);
			}
		}

		// End iFlow session
		try
		{
			_session.logOut();

		}
		catch (Exception e)
		{
			Log.println(0, "AppLogic.shutDown: " + e);
		}
	}

	// Undoes the static registrations made in the constructor; runs whether or not a user was
	// logged in.
	TWFAGP.removeListener(this);
	WorkItemApplet.removeListener(this);
	WorkItemChoiceBar.removeListener(this);
}

/**
 * log out the current user
 */
public synchronized/*sync*/  void logOut()
{
	Log.println(2, "AppLogic.logOut");
	if (!_loggedIn)
		return;

	try
	{
		// A refused prompt leaves the user logged in with the edit still open.
		if (!promptToEndEdit())
			return;

		// If the logout was not rejected by the user, close the organizer
		if (_organizer != null)
			_organizer.close();
		_orgHasSelection = false;
		
		if(_isUsingCapeVision)
		{
			if(_docViewResp != null)
				_docViewResp.promptToSaveTime();
		}
		clearView();
		// Cleared before the server call, so a throwing session logOut still leaves the client
		// logged out. A throw earlier, from the organizer or clearView, leaves _loggedIn true.
		_loggedIn = false;
		_session.logOut();
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.logOut: " + e);
		WindowUtil.errDlg(18820, e);
	}
	// Cleared even when the logout threw.
	_docRepos = null;
	_selectedNode = null;

	setCommands();
}

/**
 * close the progress dialog if it is open
 */
protected void closeProgressDlg()
{
	Log.println(2, "AppLogic.closeProgressDlg");
	ProgressDlg.closeProgressDlg();
}

/**
 * display a progress dialog
 *
 * @param msg	the message for the progress dialog
 */
protected synchronized /*sync*/ void displayProgressDlg(String msg)
{
	Log.println(2, "AppLogic.displayProgressDlg");
	ProgressDlg.displayProgressDlg(_parentFrame, msg, _applet);
}

/**
 * update both graphical views (graphical view and thumbnail)
 */
private synchronized/*sync*/ void updateGraphicalViews()
{
	Log.println(2, "AppLogic.updateGraphicalViews");
	// Viewers are looked up lazily. If one is still missing, the failing call below is caught and
	// reported, not propagated.
	if (_gpui == null)
	{
		GraphicalView gviewer = (GraphicalView)
			AppletList.getApplet("GPUI");
		if (gviewer != null)
			setGraphicalViewer(gviewer);
	}
	if (_thumbnail == null)
	{
		ThumbnailView tviewer = (ThumbnailView)
			AppletList.getApplet("Thumbnail");
		if (tviewer != null)
			setThumbnail(tviewer);
	}
	try
	{
		_gpui.setPlan(_plan);
		((GVApplet)_gpui).updateView();
		_thumbnail.setPlan(_plan);
		// The new plan replaces whatever was selected, so the node-based commands turn off until
		// the next selection.
		_gpuiHasSelection = false;
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.updateGraphicalViews: " + e);
		WindowUtil.errDlg(19004, e);
	}
}

/**
 * save a new plan object and update both graphical views
 *
 * @param plan	the new object
 */
private synchronized/*sync*/ void setPlan(Plan plan)
{
	Log.println(2, "AppLogic.setPlan");
	_plan = plan;
	updateGraphicalViews();
}

/**
 * get and return a new object for a plan model
 *
 * @return a Plan object
 */
private Plan newPlan()
{
	Log.println(2, "AppLogic.newPlan");
	Plan plan = WFObjectFactory.getPlan();
	// Returns null after reporting the error; callers store it as the current plan.
	if (plan == null)
	{
		Log.println(0,
			"AppLogic.newPlan: Plan not found");
		WindowUtil.errDlg(19608,
			"Plan not found");
	}
	return plan;
}

/**
 * set the display to the given view
 */
protected synchronized /*sync*/ boolean setView(int view)
{
	// Returns false only for graphical-to-graphical. A work-item request always reloads
	// docview.html, even if it is already showing. A true result means the caller's display work
	// is deferred to setGraphicalViewer.
	Log.println(2, "AppLogic.setView");
	
	// do not change from planview to planview
	if(view == GRAPHICAL_VIEW && _targetView == GRAPHICAL_VIEW)
		return false;
	
	setWaitCursor();
	// The main app and the thumbnail are always there, it is just the work-item
	// detail and the planview that alternate, so all we need to do is output
	// to a different page.
	String doc = (view == WORKITEM_VIEW) ? "docview.html" : "planview.html";
	URL url = null;
	if(view == WORKITEM_VIEW)
		showDetailView_button = false;
	
	try
	{
		url = new URL(_applet.getCodeBase(), doc);
	}
	catch (MalformedURLException e)
	{
		Log.println(0, "AppLogic.setView: " + e);
		WindowUtil.errDlg(18408, e);
	}
	_applet.getAppletContext().showDocument(url, "view");
	_targetView = view;
	return true;
}

/**
 * handle the "Check-In Doc" menu choice
 */
public void checkInDoc()
{
	Log.println(2, "AppLogic.checkInDoc");
	CheckInDlg dlg = new CheckInDlg(_parentFrame, _docRepos);
	WindowUtil.center(dlg);
	displayModal(dlg);
	dlg.dispose();
}

/**
 * handle the "Check-Out Doc" menu choice
 */
public void checkOutDoc()
{
	Log.println(2, "AppLogic.checkOutDoc");
}


/**
 * update all menu items
 */
void setCommands()
{
	// Every command state is recomputed from the fields. Call this after any change to login,
	// view, selection, edit state, plan or work item.
	Log.println(2, "AppLogic.setCommands");
	// "Log in" is only enabled if we aren't logged in
	_ui.setCommandEnabled(110, !_loggedIn);
	// If we are logged in, then "Log out" is enabled
	_ui.setCommandEnabled(120, _loggedIn);

        _ui.setCommandEnabled(140, _loggedIn);
 
	_ui.setCommandEnabled(130,
		  _organizerView != WORKITEM_LIST && _orgHasSelection
	       && _targetView == GRAPHICAL_VIEW);

//Zoom	
	boolean bZoomEnable = _loggedIn && !isEditState(EDITING) &&
			      _targetView == GRAPHICAL_VIEW  && _orgHasSelection;
	_ui.setCommandEnabled(150, bZoomEnable);
	_ui.setCommandEnabled(160, bZoomEnable);
	_ui.setCommandEnabled(170, bZoomEnable);

//Workitem view
	_ui.setCommandEnabled(620, _organizerView == WORKITEM_LIST && _orgHasSelection && !showDetailView_button);
	_ui.setCommandEnabled(610, _organizerView == WORKITEM_LIST && _orgHasSelection && showDetailView_button);

	_ui.setCommandEnabled(310, (_organizerView == TEMPLATE_LIST) && _orgHasSelection);

	_ui.setCommandEnabled(320,
		(_organizerView == PROCESS_LIST) && _orgHasSelection && !isEditState(EDITING));

	_ui.setCommandEnabled(370, isEditState(EDITING_PROCESS));
	_ui.setCommandEnabled(330, isEditState(EDITING_PROCESS));

	_ui.setCommandEnabled(350,
		(_organizerView != TEMPLATE_LIST) && _orgHasSelection);

	_ui.setCommandEnabled(360,
		(_organizerView != TEMPLATE_LIST) && _orgHasSelection);

	_ui.setCommandEnabled(1010,
		_loggedIn && !isEditState(EDITING));

	// enable commands based on node selection
	int nodeType = -1;
	// -1 means no node. It passes the EXIT and AND tests, so commands 410 and 420 then depend
	// on _gpuiHasSelection.
	int nNodeState = -1;
	if (_selectedNode != null)
		nodeType = _selectedNode.getType();
	if (_selectedNode instanceof NodeInstance)
		nNodeState = ((NodeInstance)_selectedNode).getState();
	_ui.setCommandEnabled(410,
		(_organizerView == WORKITEM_LIST && _orgHasSelection) ||
		(_gpuiHasSelection && nodeType != Node.EXIT));
	_ui.setCommandEnabled(420,
		isEditState(EDITING_PROCESS) && _gpuiHasSelection
		&& nodeType != Node.AND
		&& nNodeState != 3
		&& nNodeState != 4);
	// && binds tighter than ||, so this reads (DELAY, AND, ACTIVITY, VOTING or SUBPROCESS with state
	// 3) or (SUBPROCESS with state 4). Example: ACTIVITY in state 4 gives false; SUBPROCESS in state
	// 4 gives true.
	boolean  bDeactivateEnable =  ((nodeType == Node.DELAY)
	|| (nodeType == Node.AND)
	|| (nodeType == Node.ACTIVITY)
	|| (nodeType == Node.VOTING)
	|| (nodeType == Node.SUBPROCESS))
	&& nNodeState == 3
	|| (nodeType == Node.SUBPROCESS)
	&& nNodeState == 4;
	_ui.setCommandEnabled(430, isEditState(EDITING_PROCESS) && _gpuiHasSelection && bDeactivateEnable);


	//TWF
	boolean isAssignee = false; 
	boolean isReassignMode = !_strTWFServerReassignMode.equalsIgnoreCase("none");
	// check If Accept or Decline menu must be enabled or not.
	try 
	{
		// With no work item the two flags keep their values from the previous call.
		if(_workitem != null)
		{
			if (_workitem.getState() == 8) {
				isAcceptRequired = false;
				isDeclineRequired = true;
			}
			else if (_workitem.getState() == 6) {
				isAcceptRequired = true;
				isDeclineRequired = false;
			}
			else {
				isAcceptRequired = true;
				isDeclineRequired = true;
			}
		}
	}
	catch(Exception e) {
		Log.println(0, "AppLogic.setCommands: " + e);
		WindowUtil.errDlg(10455, e);
	}
	if(_workitem != null)
		isAssignee = _workitem.getAssignee().equalsIgnoreCase(_user);

	WorkItemChoiceBar.setAcceptDecline(isAcceptRequired,isDeclineRequired,_strTWFServerReassignMode,_bTWFServerAcceptRequired,_isUsingCapeVision,isAssignee);
	
	_ui.setCommandEnabled(440, _organizerView == WORKITEM_LIST && _orgHasSelection && isAssignee && isAcceptRequired);
	_ui.setCommandEnabled(450, _organizerView == WORKITEM_LIST && _orgHasSelection && isAssignee && isDeclineRequired);
	_ui.setCommandEnabled(460, _organizerView == WORKITEM_LIST && _orgHasSelection && isAssignee && isReassignMode);
	_ui.setCommandEnabled(470, _organizerView == WORKITEM_LIST && _orgHasSelection && isAssignee );

	_ui.setCommandEnabled(510, _loggedIn);
	_ui.setCommandEnabled(520, false);

	_ui.setCommandEnabled(530,
		(_organizerView == TEMPLATE_LIST) && _orgHasSelection && !isEditState(EDITING));
	_ui.setCommandEnabled(540, isEditState(EDITING_TEMPLATE));
	_ui.setCommandEnabled(550, _loggedIn && (isEditState(EDITING_TEMPLATE)));
	_ui.setCommandEnabled(560,
		(_organizerView == TEMPLATE_LIST) && _orgHasSelection && !isEditState(EDITING));
	_ui.setCommandEnabled(570,
		(_organizerView == TEMPLATE_LIST) && _orgHasSelection && !isEditState(EDITING));
	// Reads as (not the work-item list and something selected) or (new-template edit with a role
	// manager).
	_ui.setCommandEnabled(580, _organizerView != WORKITEM_LIST && _orgHasSelection || isEditState(EDITING_NEWTEMPLATE) && _twfRoleManager != null);
	_ui.setCommandEnabled(600,
		(_organizerView == TEMPLATE_LIST) && _orgHasSelection && !isEditState(EDITING));
	_ui.setCommandEnabled(590, _loggedIn);

	// These overrides must follow the enables above. Draft keeps 530 and 570; Private disables
	// 530 only; Published and any other state disable both.
	if (_plan != null)
	{
		if (_plan.getState() != ProcessDefinitionStatesEnum.Draft.value())
		{
			_ui.setCommandEnabled(530, false);
			if (_plan.getState() != ProcessDefinitionStatesEnum.Private.value())
			_ui.setCommandEnabled(570, false);
		}
		if (_plan.getState() == ProcessDefinitionStatesEnum.Published.value())
			_ui.setCommandEnabled(570, false);
	}

	_ui.setCommandEnabled(810, _loggedIn && _docRepos != null );
	_ui.setCommandEnabled(820, _docRepos != null);
	_ui.setCommandEnabled(830, true);
	_ui.setCommandEnabled(710, true);
	_ui.setCommandEnabled(720, true);
}

/**
 * show form menu handler
 */
public void displayForm()
{
	Log.println(2, "AppLogic.displayForm");
}

/**
 * cancel edit template menu handler
 */
public synchronized /*sync*/ void cancelTemplateEdit()
{
	Log.println(2, "AppLogic.cancelTemplateEdit");
	// check the graphical view
	if (_gpui == null)
	{
		GraphicalView gviewer = (GraphicalView)
			AppletList.getApplet("GPUI");
		if (gviewer != null)
			setGraphicalViewer(gviewer);
	}

	try
	{
		_gpui.setWFSession(getWFSession());
		_gpui.cancelEdit();
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.cancelTemplateEdit: " + e);
		WindowUtil.errDlg(18093, e);
	}
	// A template that was never saved is dropped and replaced by an empty plan. An existing
	// template stays as the cancelled editor left it.
	if (isEditState(EDITING_NEWTEMPLATE))
		setPlan(newPlan());
	_selectedNode = null;
	_ignoreOrgSelection = false;
	setEditState(EDITING_NOTHING);
	setCommands();
}

/**
 * edit template menu handler
 */
public synchronized /*sync*/ void editTemplate()
{
	Log.println(2, "AppLogic.editTemplate");
	Identity();
	// Check to see if there is a graphical browser for the
	// process definition
	if (_gpui == null)
	{
		GraphicalView gviewer = (GraphicalView)
			AppletList.getApplet("GPUI");
		if (gviewer != null)
			setGraphicalViewer(gviewer);
	}

	try
	{
		_gpui.setWFSession(getWFSession());
		_gpui.startEdit();
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.editTemplate: " + e);
		WindowUtil.errDlg(18069, _plan.getName(), e);
		return;
	}
	setEditState(EDITING_OLDTEMPLATE);
	setCommands();
}

/**
 * save the changes to the current template
 */
public synchronized/*sync*/ void saveTemplate()
{
	Log.println(2, "AppLogic.saveTemplate");

	if (isEditState(EDITING_NEWTEMPLATE))
		saveNewTemplate();
	else
	{
		setWaitCursor();
		// check that the plan refers to a complete process definition
		try
		{
			// Reply 3 aborts the save and keeps the edit. Any other reply saves the incomplete
			// definition anyway.
			String errMsg = _plan.validateProcessDef();
			if(errMsg.length() > 0)
			{
				int resp = WindowUtil.showMsgDlg(_parentFrame,
					errMsg + "\n" + ErrorMessage.getErrorString(19016),
					ErrorMessage.getErrorString(19104),
					2,
					4);
				if (resp == 3)
				{
					setNormalCursor();
					return;
				}
			}
			// The same prompt covers an unchanged plan; reply 3 keeps the edit without committing.
			if (!_plan.isPlanChanged())
			{
				int resp = WindowUtil.showMsgDlg(_parentFrame,
					ErrorMessage.getErrorString(19017) + "\n" +
					ErrorMessage.getErrorString(19016),
					ErrorMessage.getErrorString(19104),
					2,
					4);
				if (resp == 3)
				{
					setNormalCursor();
					return;
				}
			}

			_gpui.setWFSession(getWFSession());
			_gpui.commitEdit();
		}
		catch (Exception e)
		{
			Log.println(0, "AppLogic.saveTemplate: " + e);
			WindowUtil.errDlg(18094, e);
			setNormalCursor();
			return;
		}
		setNormalCursor();
		selectNewTemplate();
		setCommands();
	}
}

/**
 * save the current template to a local XPDL file
 */
public void saveTemplateToXPDL()
{
	Log.println(2, "AppLogic.saveTemplateToXPDL");
	try
	{
		String version = _plan.getVersion();
		String planName = _plan.getName();
		// Drops the last two characters of the version. Example: "3.0" becomes "3", giving
		// "PlanV3.xpdl" for plan "Plan". Versions of two characters or fewer, or null, become "0".
		if (version != null && version.length() > 2)
		{
			version = version.substring(0, version.length() - 2);
		}
		else
		{
			version = "0";
		}
		
		
		String home = "";
		
	    if (last_browsed_directory == null || last_browsed_directory.length() == 0)
	    {
	    	home = System.getProperty("user.home");
	    }
	    else
	    	home = last_browsed_directory;

		xpdlFileName = planName + "V" + version + ".xpdl";
		// make the suggested name usable as a file name
		xpdlFileName = Util.validateFileName(xpdlFileName); 
		fc = new JFileChooser(new File(home));
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		XpdlFileFilter filter = new XpdlFileFilter(this);
		fc.setFileFilter(filter);

		fc.addPropertyChangeListener(new FcPropertyChangeListener());
		fc.setSelectedFile(new File(xpdlFileName));
		int response = fc.showSaveDialog(_parentFrame);
		if (response == JFileChooser.APPROVE_OPTION)
		{
			File selFile = fc.getSelectedFile();
			
			// FILES_AND_DIRECTORIES lets the chooser approve a directory. Such a selection is
			// rejected here and nothing is written.
			if (selFile.isDirectory())
			{
				Log.println(0, "selected item is not a file - " + selFile.getAbsolutePath());
				ModelException me = new ModelException(19619);
				me.setParam(0, selFile.getAbsolutePath());
				WindowUtil.errDlg(19615, me);
				return;
			}
			
			// The check uses the lower-cased path, so ".XPDL" and ".Xml" are accepted too.
			String fn = selFile.getAbsolutePath().toLowerCase();
			if (!(fn.endsWith(".xpdl") || fn.endsWith(".xml")))
			{
				Log.println(0, "selected file should have a extn .xpdl or .xml." );
				ModelException me = new ModelException(19618);
				me.setParam(0, fn);
				me.setParam(1, ".xpdl or .xml ");
				WindowUtil.errDlg(19615, me);
				return;
			}
					
			// Reply 3 to the overwrite prompt leaves the existing file untouched.
			if (selFile.exists())
			{
				int reply = WindowUtil.showMsgDlg(_parentFrame, ErrorMessage.getErrorString(18400),
						ErrorMessage.getErrorString(14611),
					4, 4);
				if(3 == reply) {
					Log.println(0, "selected file already exists." );
					return;
				}
			}
			
			FileOutputStream fout = new FileOutputStream(selFile);
			try
			{
				_plan.convertToXPDL(fout);
			}
			finally
			{
				fout.close();
			}

			WindowUtil.infoDlg("Convert Template To XPDL", 19616, selFile.getAbsolutePath());
			// Updated only after a successful write. The field is static, so every AppLogic
			// instance shares the starting directory.
			last_browsed_directory = selFile.getParent();
		}
	} 
	catch (Exception e)
	{
		Log.println(0, "AppLogic.saveTemplateToXPDL: " + e);
		WindowUtil.errDlg(19615, e);
	}
}

/**
 * create a new template from a local XPDL file
 */
public void createTemplateFromXPDL()
{
	Log.println(2, "AppLogic.createTemplateFromXPDL");
	
	if (!promptToEndEdit())
		return;
	
	try
	{
		String home = "";
		
	    if (last_browsed_directory == null || last_browsed_directory.length() == 0)
	    	home = System.getProperty("user.home");
	    else
	    	home = last_browsed_directory;

		fc = new JFileChooser(new File(home));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		XpdlFileFilter filter = new XpdlFileFilter(this);
		fc.setFileFilter(filter);

		fc.addPropertyChangeListener(new FcPropertyChangeListener());
		int response = fc.showOpenDialog(_parentFrame);
		if (response == JFileChooser.APPROVE_OPTION)
		{
			File selFile = fc.getSelectedFile();
			
			if (!selFile.exists())
			{
				ModelException me = new ModelException(14604);
				me.setParam(0, selFile.getAbsolutePath());
				Log.println(0, me);
				WindowUtil.errDlg(19615, me);
				return;
			}
			
			String fn = selFile.getAbsolutePath().toLowerCase();
			if (!(fn.endsWith(".xpdl") || fn.endsWith(".xml")))
			{
				ModelException me = new ModelException(19618);
				me.setParam(0, fn);
				me.setParam(1, ".xpdl or .xml ");
				Log.println(0, me);
				WindowUtil.errDlg(19615, me);
				return;
			}
			
			// _plan is replaced before the import runs. If convertFromXPDL or createProcessDef
			// throws, _plan keeps this partly built plan and the views are not refreshed.
			_plan = WFObjectFactory.getPlan();
			_plan.setWFSession(_session);
	
			FileInputStream fis = new FileInputStream(selFile);
			try
			{
				_plan.convertFromXPDL(fis);
				// The plan returned by createProcessDef replaces the working copy, so
				// selectNewTemplate selects the stored template.
				_plan = _plan.createProcessDef();
			}
			finally
			{
				fis.close();
			}
	
			WindowUtil.infoDlg("Create Plan From XPDL", 19617, _plan.getName() + " V" + _plan.getVersion());
			last_browsed_directory = selFile.getParent();
			selectNewTemplate();
			setCommands();
		}
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.createTemplateFromXPDL: " + e);
		WindowUtil.errDlg(19614, e);
	}
}

/**
 * copy template menu handler
 */
public synchronized /*sync*/ void copyTemplate()
{
	Log.println(2, "AppLogic.copyTemplate");
	Identity();
	try
	{
		SaveAsDlg dlg = new SaveAsDlg(_parentFrame, true, _plan);
		WindowUtil.center(dlg);
		displayModal(dlg);
		dlg.dispose();

		if (dlg.operationCanceled())
			return;

		// create a copy of the plan with the name entered in the dialog box
		_plan = _plan.saveAs(dlg.getPlanName());
		// The description is changed on the copy in its own edit, after saveAs has stored it.
		_plan.startEdit();
		_plan.setDesc(dlg.getPlanDesc());
		_plan.commitEdit();
	}
	catch(Exception e)
	{
		Log.println(0, "AppLogic.copyTemplate: " + e);
		WindowUtil.errDlg(10400, e);
		return;
	}
	selectNewTemplate();
	setCommands();
}

/**
 * delete template menu handler
 */
public synchronized /*sync*/ void deleteTemplate()
{
	Log.println(2, "AppLogic.deleteTemplate");
	try
	{
		long pId = _plan.getId();
		setWaitCursor();
		// _plan is left pointing at the deleted template.
		_session.deletePlan(pId);

		_selectedNode = null;
		setCommands();
	}
	catch(Exception e)
	{
		setNormalCursor();
		Log.println(0, "AppLogic.deleteTemplate: " + e);
		WindowUtil.errDlg(19010, e);
	}
	setNormalCursor();
}

/**
 * set the view to the graphical view and display a process if necessary
 *
 * @param view   the new target area
 */
public synchronized /*sync*/  void setTargetArea(int view)
{
	Log.println(2, "AppLogic.setTargetArea");
	if (view == WORKITEM_VIEW)
	{
		setView(WORKITEM_VIEW);
		setCommands();
	}
	else
	{
		// Any value other than WORKITEM_VIEW shows the current process with the current node
		// selected.
		displayProcessInstance(_process, _selectedNode);
	}
}

/**
 * create a process menu handler
 */
public void createProcess()
{
	Log.println(2, "AppLogic.createProcess");
	if (!promptToEndEdit())
		return;
	Object[] selection = _organizer.getSelection();
	if (selection.length == 1 && _organizerView == TEMPLATE_LIST)
	{
		try
		{
			ProcessInstance pi = ((Plan)selection[0]).createProcessInstance();
			pi.start();
			// Set while the list switch and selection below fire organizer events, so that
			// selectionChanged keeps the new process displayed.
			processStarted = true;
			displayProcessInstance(pi);
			displayProcessInstance(pi);

			_organizer.displayList(PROCESS_LIST);

			OrganizerApplet oa = (OrganizerApplet) AppletList.getApplet("Organizer");
			// For any filter index other than 5, 2 and 21 the new process is selected in the
			// organizer. Those three leave the organizer selection alone.
			int selFilterIndex = oa.getSelectedFilter();
			if((selFilterIndex != 5) && (selFilterIndex != 2) 
				&& (selFilterIndex != 21))
			{
				_organizer.setSelection(new Object[] {_process });
			}
			
			_orgHasSelection = true;
			_organizerView = PROCESS_LIST;
			setCommands();
			processStarted = false;
		}
		catch(Exception e)
		{
			processStarted = false;
			Log.println(0, "AppLogic.createProcess: " + e);
			WindowUtil.errDlg(10463, e);
		}
	}
}

/**
 * show the process instance with the given id
 */
public void goToProcess(long procId)
{
	Log.println(2, "AppLogic.goToProcess");

	try
	{
		ProcessInstance pi = WFObjectFactory.getProcessInstance(procId, _session);
		// Same guard as in createProcess: organizer events raised by displayList and setSelection
		// must not replace or clear the process just shown.
		processStarted = true;
		displayProcessInstance(pi);

		_organizer.displayList(PROCESS_LIST);
		_organizer.setSelection(new Object[] {_process });
		_orgHasSelection = true;
		_organizerView = PROCESS_LIST;
		setCommands();
		processStarted = false;
		((OrganizerApplet)_organizer).setStatus(_ui.msgCat.getMsg("Go To Process") + " : " +pi.getId());
	}
	catch(Exception e)
	{
		processStarted = false;
		Log.println(0, "AppLogic.goToProcess: " + e);
		WindowUtil.errDlg(10114, e);
	}
}


/**
 * save a newly created template under the name entered by the user
 */
private synchronized /*sync*/ void saveNewTemplate()
{
	Log.println(2, "AppLogic.saveNewTemplate");
	_plan.setWFSession(_session);
	SaveAsDlg dlg = new SaveAsDlg(_parentFrame, true, _plan);
	WindowUtil.center(dlg);
	displayModal(dlg);
	dlg.dispose();

	// A cancelled dialog keeps EDITING_NEWTEMPLATE, so promptToEndEdit still refuses the caller's
	// action.
	if (dlg.operationCanceled())
		return;

	try
	{
		setWaitCursor();

		// set the name and description in the new plan
		_plan.setName(dlg.getPlanName());
		_plan.setDesc(dlg.getPlanDesc());

		// check that the plan refers to a complete process definition
		String errMsg = _plan.validateProcessDef();
		if(errMsg.length() > 0)
		{
			int resp = WindowUtil.showMsgDlg(_parentFrame,
				errMsg + "\n" + ErrorMessage.getErrorString(19016),
				ErrorMessage.getErrorString(19104),
				2,
				4);
			if (resp == 3)
			{
				setNormalCursor();
				return;
			}
		}

		// The plan returned by createProcessDef replaces the unsaved one before selectNewTemplate
		// selects it.
		_plan = _plan.createProcessDef();
		_selectedNode = null;
		setEditState(EDITING_NOTHING);
	}

	catch(Exception e)
	{
		setNormalCursor();
		Log.println(0, "AppLogic.saveNewTemplate: " + e);
		WindowUtil.errDlg(10400, e);
		return;
	}
	setNormalCursor();

	selectNewTemplate();
	((GVApplet)_gpui).checkToolbar();
	setCommands();

	OrganizerApplet organizerApplet = (OrganizerApplet) AppletList.getApplet("Organizer");
	organizerApplet.updateTabPainting();
}

/**
 * change the organizer selection to the new template
 */
private synchronized /*sync*/ void selectNewTemplate()
{
	Log.println(2, "AppLogic.selectNewTemplate");
	setEditState(EDITING_NOTHING);
	// suppress the organizer's selectionChanged method
	_ignoreOrgSelection = true;
	// Update the graphical tab so that the zoom "Identity" tool will work
	updateGraphicalViews();
	if (_organizer.getSelection().length > 0)
		_orgHasSelection = true;
	_organizer.setSelection(new Object[] {_plan });
	_orgHasSelection = true;
	_organizerView = TEMPLATE_LIST;
	setCommands();
	// Cleared only after setSelection and setCommands, so the organizer callback raised by
	// setSelection is ignored.
	_ignoreOrgSelection = false;
}

/**
 * start editing a new template
 */
public synchronized /*sync*/ void editNewTemplate()
{
	Log.println(2, "AppLogic.editNewTemplate");
	if (!promptToEndEdit())
		return;
	// Stays true for the whole new-template edit. Only cancelTemplateEdit, selectNewTemplate,
	// cancelProcessEdit and saveProcess clear it again.
	_ignoreOrgSelection = true;
	if (_organizer == null)
	{
		Component organizer = AppletList.getApplet("Organizer");
		if (organizer != null)
			SwingUtilities.updateComponentTreeUI(organizer);
		setOrganizer((Organizer) organizer);
	}
	_organizer.displayList(WORKITEM_LIST);
	_organizer.setSelection(new Object[] {});
	_orgHasSelection = false;
	_plan = newPlan();
	// If setView loads a new page, editNewTemplatePhase2 runs later from setGraphicalViewer
	// instead of below.
	_pending = PENDING_TEMPLATEEDIT;
	// Needs a loaded graphical viewer at this point; _gpui is not looked up here.
	_gpui.setWFSession(getWFSession());

	// Switch the view to the plan view. If the view doesn't change, we can
	// go ahead and start editing the template. Otherwise editing starts
	// once the graphical view has been set.
	boolean viewChanged = setView(GRAPHICAL_VIEW);
	if(!viewChanged)
	{
		editNewTemplatePhase2();
		setCommands();
	}
}

/**
 * handle the second half of editNewTemplate()
 */
private synchronized /*sync*/ void editNewTemplatePhase2()
{
	Log.println(2, "AppLogic.editNewTemplatePhase2");
	// check to see if the graphical tab has been loaded yet.
	if (_gpui == null)
	{
		GraphicalView gviewer = (GraphicalView)
			AppletList.getApplet("GPUI");
		if (gviewer != null)
			setGraphicalViewer(gviewer);
	}
	updateGraphicalViews();
	try
	{
		_gpui.startEdit();
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.editNewTemplatePhase2: " + e);
		WindowUtil.errDlg(18069, "[new template]", e);
		return;
	}
	setEditState(EDITING_NEWTEMPLATE);
}

/**
 * handle the displaying the work item and perform the necessary updates
 */
public synchronized /*sync*/  void displayWorkItem(WorkItem workitem)
{
	Log.println(2, "AppLogic.displayWorkItem");
	// remember the work item
	_workitem = workitem;

	// Close the current process instances
	if ((_targetView == GRAPHICAL_VIEW) && (_process != null))
	{
		// Only the graphical viewer holds the old process open in this case. The thumbnail is
		// switched to the new process below.
		try
		{
			_gpui.closeProcessInstance(_process);
		}
		catch (Exception e)
		{
			Log.println(0, "AppLogic.displayWorkItem: " + e);
			WindowUtil.errDlg(18810, e);
		}
	}

	// save the new process
	try
	{
		_process = _workitem.getProcessInstance();
	}
	catch (Exception e)
	{
		_organizer.setSelection(new Object[] {});
		Log.println(0, "AppLogic.displayWorkItem: " + e);
		WindowUtil.errDlg(18812, e);
		return;
	}

	// Update the thumbnail to show the newly selected process and node
	try
	{
		_thumbnail.openProcessInstance(_process);
		_plan = getPlan(_process);
		_selectedNode = _workitem.getNodeInstance();
		Object[] selection = {_selectedNode};
		_thumbnail.setSelection(selection);
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.displayWorkItem: " + e);
		WindowUtil.errDlg(10512, e);
		// Every view is cleared and the list reloaded, so no selection is left on the failed work
		// item. Edit state and commands are then reset as on success.
		_organizer.setSelection(new Object[] {});
		_gpui.setSelection(new Object[] {});
		_thumbnail.setSelection(new Object[] {});
		try
		{
			_organizer.updateList();
		}
		catch (ModelException me)
		{
			Log.println(0, "AppLogic.displayWorkItem: " + me);
			WindowUtil.errDlg(19003, me);
		}
		setEditState(EDITING_NOTHING);
		setCommands();
		return;
	}
	// Always reloads the detail page, because setView never skips WORKITEM_VIEW.
	setView(WORKITEM_VIEW);
	setEditState(EDITING_NOTHING);
	setCommands();
}

/**
 * display the given template in the graphical views
 */
protected synchronized /*sync*/ void displayTemplate(Plan plan)
{
	Log.println(2, "AppLogic.displayTemplate");
	_plan = plan;
	_pending = PENDING_TEMPLATEDISPLAY;
	boolean viewChanged = setView(GRAPHICAL_VIEW);
	if(!viewChanged)
	{
		setWaitCursor();
		displayTemplate();
		setNormalCursor();
		setCommands();	
	}
}

/**
 * display the current template in the graphical views
 */
private synchronized /*sync*/ void displayTemplate()
{
	Log.println(2, "AppLogic.displayTemplate");

	// Do not update the graphical views while a work item is selected
	if(_organizerView == WORKITEM_LIST)
	{
		// With a work item selected in the work-item list, the graphical views and edit state are
		// left as they are.
		Object[] obj = _organizer.getSelection();
		if(obj != null && obj.length != 0)
			return;
	}
	updateGraphicalViews();
	setEditState(EDITING_NOTHING);
	setCommands();
}

/**
 * displayDocAssocDlg from the icon bar or menu item was selected.
 */
public void displayDocAssocDlg()
{
	Log.println(2, "AppLogic.displayDocAssocDlg");
	MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	AssociationDlg dlg = new AssociationDlg(_parentFrame,
		msgCat.getMsg("Document Association"), true, _docRepos);
	WindowUtil.center(dlg);
	displayModal(dlg);
	dlg.dispose();
}

/**
 * displayUserProfile from the icon bar or menu item was selected.
 */
public void displayUserProfile()
{
	Log.println(2, "AppLogic.displayUserProfile");
	UserProfileDlg dlg = new UserProfileDlg(_parentFrame, _directoryServices, _docRepos, _user);
	WindowUtil.center(dlg);
	displayModal(dlg);
	dlg.dispose();
}

/**
 * zoom-in menu handler
 */
public void ZoomIn()
{
	Log.println(2, "AppLogic.ZoomIn");
	((GVApplet)_gpui).ZoomIn();
}

/**
 * zoom-out menu handler
 */
public void ZoomOut()
{
	Log.println(2, "AppLogic.ZoomOut");
	((GVApplet)_gpui).ZoomOut();
}

/**
 * identity menu handler
 */
public void Identity()
{
	Log.println(2, "AppLogic.Identity");
	((GVApplet)_gpui).Identity();
}

/**
 * printing menu handler
 */
public void printing()
{
	Log.println(2, "AppLogic.printing");
	((GVApplet)_gpui).pagesToPrint();
}

/**
 * the main toolbar's process properties tool handler
 */
public void displayProcessProp()
{
	Log.println(2, "AppLogic.displayProcessProp");
	try
	{
		ProcessPropertiesDlg dlg = new ProcessPropertiesDlg(_parentFrame, _process, this);
		WindowUtil.center(dlg);
		displayModal(dlg);
		dlg.dispose();
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.displayProcessProp: " + e);
		WindowUtil.errDlg(19609, e);
	}
}

/**
 * the main toolbar's process history tool handler
 */
public void displayProcessHistory()
{
	Log.println(2, "AppLogic.displayProcessHistory");
	try
	{
		ProcessHistoryDlg dlg = new ProcessHistoryDlg(_parentFrame, getPlan(_process), _process);
		WindowUtil.center(dlg);
		displayModal(dlg);
		dlg.dispose();
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.displayProcessHistory: " + e);
		WindowUtil.errDlg(19609, e);
	}
}

/**
 * the main toolbar's template properties tool handler
 */
public void displayTemplateProp()
{
	Log.println(2, "AppLogic.displayTemplateProp");
	try
	{
		TemplatePropertiesDlg dlg = new TemplatePropertiesDlg(_parentFrame, _plan, this);
		WindowUtil.center(dlg);
		displayModal(dlg);
		dlg.dispose();
	}
	catch (Exception e)
	{
		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		Log.println(0, "AppLogic.displayTemplateProp: " + e);
		WindowUtil.errDlg(msgCat.getMsg("Template Properties"), e);
	}
}

/**
 * the main toolbar's activity properties tool handler
 */
public void displayActivityProp()
{
	Log.println(2, "AppLogic.displayActivityProp");
	try
	{
		JDialog dlg = null;
		// With no node selected this throws inside the try and is reported as an
		// activity-properties error. SUBPROCESS, SUBPROCESS_URI and CHAINED all open SubProcessPropertiesDlg.
		int type = _selectedNode.getType();
		if (type == Node.ACTIVITY)
		{
			if (_selectedNode instanceof NodeInstance)
				dlg = new ActivityInstancePropertiesDlg(_parentFrame,
					(NodeInstance)_selectedNode, this);
			else
				dlg = new ActivityPropertiesDlg(_parentFrame,
					_selectedNode, this);
		}
		else if (type == Node.VOTING)
		{
			if (_selectedNode instanceof NodeInstance)
				dlg = new VotingActivityInstancePropertiesDlg(_parentFrame,
					(NodeInstance)_selectedNode, this);
			else
				dlg = new VotingActivityPropertiesDlg(_parentFrame,
					_selectedNode, this);
		}
		else if (type == Node.CONDITIONAL)
			dlg = new CondNodeDlg(_parentFrame, _selectedNode, this);
		else if (type == Node.AND)
			dlg = new AndNodeDlg(_parentFrame, _selectedNode, this);
		else if (type == Node.OR)
			dlg = new OrNodeDlg(_parentFrame, _selectedNode, this);
		else if (type == Node.START)
			dlg = new StartNodeDlg(_parentFrame, _selectedNode, this);
		else if (type == Node.SUBPROCESS || type == Node.SUBPROCESS_URI)
		{
			if (_selectedNode instanceof NodeInstance)
				dlg = new SubProcessPropertiesDlg(_parentFrame,
					(NodeInstance)_selectedNode, this);
			else
				dlg = new SubProcessPropertiesDlg(_parentFrame,
					_selectedNode, this);
		}
		else if (type == Node.CHAINED)
		{
			if (_selectedNode instanceof NodeInstance)
				dlg = new SubProcessPropertiesDlg(_parentFrame,
					(NodeInstance)_selectedNode, this);
			else
				dlg = new SubProcessPropertiesDlg(_parentFrame,
					_selectedNode, this);
		}
		else if (type == Node.DELAY)
		{ // Delay Node
			if (_selectedNode instanceof NodeInstance)
				dlg = new DelayNodePropertiesDlg(_parentFrame,
					(NodeInstance)_selectedNode, this);
			else
				dlg = new DelayNodePropertiesDlg(_parentFrame,
					_selectedNode, this);
		}
		else
		{
			// An unknown type leaves dlg null, so no dialog is shown after the error.
			Log.println(0, "AppLogic.displayActivityProp: unknown type");
			WindowUtil.errDlg(19608, "unknown type");
		}
		if (dlg != null)
		{
			WindowUtil.center(dlg);
			displayModal(dlg);
			dlg.dispose();
		}
	}
	catch (Exception e)
	{
		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		Log.println(0, "AppLogic.displayActivityProp: " + e);
		WindowUtil.errDlg(msgCat.getMsg("Activity Properties"), e);
	}
}

/**
 * open the current process instance in the graphical view and thumbnail
 */
private synchronized /*sync*/ void displayProcessInstance()
{
	Log.println(2, "AppLogic.displayProcessInstance");
	try
	{
		// Returning here skips setEditState, so the edit state is unchanged when not logged in.
		if (!_loggedIn)
		{
			Log.println(0, "AppLogic.displayProcessInstance: not logged in");
			WindowUtil.errDlg(18811, "not logged in");
			return;
		}

		if (_process != null)
		{
			_gpui.openProcessInstance(_process);
			_thumbnail.openProcessInstance(_process);
			/*TWF introduced multiple plan occurances.  These won't be cached by the GUI, so each time the plan belonging to the process instance needs to be obtained from the server*/
			_plan = getPlan(_process);
		}
	}
	catch (Exception e)
	{
		// On failure the organizer selection and _process are cleared, so later calls don't reopen
		// the failed process.
		_organizer.setSelection(new Object[] {});
		Log.println(0, "AppLogic.displayProcessInstance: " + e);
		WindowUtil.errDlg(18811, e);
		_process = null;
	}
	setEditState(EDITING_NOTHING);
}

/**
 * Obtain the correct occurrence of the plan from which this process instance was derived.
 * This is required when different occurrences of plans with the identical names and versions exist.
 *@param process the process instance in question.
 *@return The plan from which the process was derived.
 *@see #getPlan()
 */
private Plan getPlan(ProcessInstance process)
{
	Log.println(2, "AppLogic.getPlan");
	Plan plan = null;
	try {
		plan = WFObjectFactory.getPlan(process.getTemplateId(), _session);
	}
	catch (Exception e) {
		Log.println(0, "AppLogic.getPlan: " + e);
		WindowUtil.errDlg(10078, e);
		return plan;
	}
	// Returns null after reporting the error. Callers store the result in _plan without checking
	// it.
	if (plan == null) {
		Log.println(0, "AppLogic.getPlan: not found");
		WindowUtil.errDlg(10078, "not found");
	}
	return plan;
}	

/**
 * handle the process instance change in the organizer. This method changes the
 * selection in the graphical view, thumbnail, and detail view and properly
 * opens and closes the process instances
 *
 * @param process   process to display
 */
public synchronized /*sync*/   void displayProcessInstance(ProcessInstance process)
{
	Log.println(2, "AppLogic.displayProcessInstance");
	try
	{
		_process = process;
		_pending = PENDING_PROCESSDISPLAY;
		// setView returns true when it loaded a new page. The process is then shown later, by
		// setGraphicalViewer through _pending, when a GVApplet is next reported via
		// objectAvailable. If the graphical view was already showing, it is shown right away.
		boolean viewChanged = setView(GRAPHICAL_VIEW);
		if(!viewChanged)
		{
			displayProcessInstance();
			setCommands();
		}
	}
	catch (Exception e)
	{
		_organizer.setSelection(new Object[] {});
		Log.println(0, "AppLogic.displayProcessInstance: " + e);
		WindowUtil.errDlg(19004, e);
		_process = null;
	}
}

/**
 * handle the process instance change in the organizer. This method changes the
 * selection in the graphical view, thumbnail, and detail view and properly
 * opens and closes the process instances
 *
 * @param process	process to display
 * @param selectedNode  node to select in graphical views
 */
private synchronized /*sync*/  void displayProcessInstance(ProcessInstance process, Node selectedNode)
{
	Log.println(2, "AppLogic.displayProcessInstance");
	displayProcessInstance(process);

	// _gpuiHasSelection is set true even when selectedNode is null.
	Object[] selection = {selectedNode};
	_gpui.setSelection(selection);
	_gpuiHasSelection = true;
	_thumbnail.setSelection(selection);
}

/**
 * edit process menu handler
 */
public void editProcess()
{
	Log.println(2, "AppLogic.editProcess");
	Identity();
	// perform the edit
	try
	{
		_gpui.startEdit();
		// _plan follows the process's plan only after startEdit has succeeded.
		_plan = _process.getPlan();
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.editProcess: " + e);
		WindowUtil.errDlg(18070, e);
		return;
	}

	setEditState(EDITING_PROCESS);
	setCommands();
}

/**
 * cancel edit process menu handler
 */
public synchronized /*sync*/  void cancelProcessEdit()
{
	Log.println(2, "AppLogic.cancelProcessEdit");
	try
	{
		_gpui.cancelEdit();
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.cancelProcessEdit: " + e);
		WindowUtil.errDlg(18093, e);
		return;
	}

	_ignoreOrgSelection = false;
	_selectedNode = null;
	setEditState(EDITING_NOTHING);
	setCommands();
}

/**
 * save process menu handler
 */
public synchronized /*sync*/  void saveProcess()
{
	Log.println(2, "AppLogic.saveProcess");
	try
	{
		setWaitCursor();
		// check that the process refers to a complete template
		String errMsg = _process.getPlan().validateProcessDef();
		if(errMsg.length() > 0)
		{
			int resp = WindowUtil.showMsgDlg(_parentFrame,
				errMsg + "\n" + ErrorMessage.getErrorString(19016),
				ErrorMessage.getErrorString(19104),
				2,
				4);
			if (resp == 3)
			{
				setNormalCursor();
				return;
			}
		}
		_gpui.commitEdit();
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.saveProcess: " + e);
		WindowUtil.errDlg(18094, e);
		setNormalCursor();
		return;
	}
	// Ending a process edit also releases the organizer selection guard.
	_ignoreOrgSelection = false;
	setEditState(EDITING_NOTHING);
	setCommands();
	setNormalCursor();
}

/**
 * "Activate" node menu handler
 */
public void activateActivity()
{
	Log.println(2, "AppLogic.activateActivity");
	setSelectedNodeState(1);
}

/**
 * "Deactivate" node menu handler
 */
public void deactivateActivity()
{
	Log.println(2, "AppLogic.deactivateActivity");
	setSelectedNodeState(2);
}

/**
 * "accept" node menu handler
 */
public void acceptActivity()
{
	Log.println(2, "AppLogic.acceptActivity");
	if(_workitem != null) {
		try
		{
			_workitem.accept();
			// Accept and decline toggle as a pair. After accepting, only decline is offered and
			// the choices become usable.
			_docViewResp.setAcceptDeclineButtons(false, true);   
			_ui.setCommandEnabled(440, false);
			_ui.setCommandEnabled(450, true);
			_docViewResp.setChoicesEnabled(true);
		}
		catch (ModelException e)
		{
			Log.println(0, "AppLogic.acceptActivity: " + e);
			WindowUtil.errDlg(10508, e);
			return;
		}
	}
}

/**
 * "decline" menu handler
 */
public void declineActivity()
{
	Log.println(2, "AppLogic.declineActivity");
	if(_workitem != null) {
		try
		{
			_workitem.decline();
			// After declining, only accept is offered and the choices are disabled until the next
			// accept.
			_docViewResp.setAcceptDeclineButtons(true, false);
			_ui.setCommandEnabled(440, true);
			_ui.setCommandEnabled(450, false);
			_docViewResp.setChoicesEnabled(false);
		}
		catch (ModelException e)
		{
			Log.println(0, "AppLogic.declineActivity: " + e);
			WindowUtil.errDlg(10507, e);
			return;
		}
	}
}

public void setMenuButtons (boolean accept, boolean decline)
{
	Log.println(2, "AppLogic.setMenuButtons");
	_ui.setCommandEnabled(440, accept);
	_ui.setCommandEnabled(450, decline);
}
/**
 * reassign menu handler
 */
public void reassignActivity()
{
        Log.println(2, "AppLogic.reassignActivity");

	if(_workitem != null) {
		OKCancelApplyDlg userSelectionDlg = new OKCancelApplyDlg(_parentFrame, 
		_ui.msgCat.getMsg("USER_SELECTION_TITLE_KEY"));
	
		UserSelectionPanelReassign userPanel = new UserSelectionPanelReassign(_parentFrame, this, true);
	        userPanel.setSize(500, 350);
	
		userSelectionDlg.addTab(_ui.msgCat.getMsg("USER_SELECTION_TAB_KEY"), null, userPanel, _ui.msgCat.getMsg("USER_SELECTION_TAB_KEY"));
		
		WindowUtil.center(userSelectionDlg);
		displayModal(userSelectionDlg);
		userSelectionDlg.dispose();
	
		if (!userSelectionDlg.isUserCancel()) {
                // Read after dispose; the panel keeps its user list once the dialog is closed.
                String user_list[] = userPanel.getUsers();
		try {
			    _workitem.reassignTo(user_list);
	                    }
			catch (ModelException e)
			{
				Log.println(0, "AppLogic.reassignActivity: " + e);
				WindowUtil.errDlg(10506, e);
				return;
			}
	        }
	}
}

/**
 * createSubprocess menu handler
 */
public void createSubprocess()
{
        Log.println(2, "AppLogic.createSubprocess");

		SubProcessPanel panel = new SubProcessPanel(_parentFrame, _workitem, this);
		panel.setSize(500, 350);
		OKCancelApplyDlg dlg = new OKCancelApplyDlg(_parentFrame,
				_ui.msgCat.getMsg("Create Subprocess"), panel);
		WindowUtil.center(dlg);
		displayModal(dlg);
		dlg.dispose();

		if (!dlg.isUserCancel())
		{
			panel.applyChanges();

			try 
			{
				_workitem.startSubProcess();
			}
			catch (ModelException e) 
			{
				Log.println(0, "AppLogic.createSubprocess: " + e);
				WindowUtil.errDlg(10511, e);
				return;
			}
		}
		// Reached after a cancelled dialog as well as after a started subprocess. A failed start
		// has already returned.
		if (_bTWFServerAcceptRequired) {
			_docViewResp.setChoicesEnabled(false);
		}
		
}

/**
 * set the state of the current node to the provided state
 *
 * @param	state new state of the selected node
 */
private void setSelectedNodeState(int state)
{
	Log.println(2, "AppLogic.setSelectedNodeState");
	try
	{
		_gpui.setSelectedNodeState(state);
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.setSelectedNodeState: " + e);
		WindowUtil.errDlg(18067, e);
	}
}

/**
 * tell the AppLogic about the frame that's the parent of all the windows
 *
 * @param frame	parent frame
 */
public synchronized /*sync*/  void setParentFrame(JFrame frame)
{
	Log.println(2, "AppLogic.setParentFrame");
	_parentFrame = frame;
}

/**
 * the AvailabilityListener objectAvailable method. This is the mechanism for
 * capturing the loading of extra panels for the tabs which must occur after
 * the application has completely started up.
 *
 * @param object	Object that became available
 */
public synchronized /*sync*/  void objectAvailable(Object object)
{
	Log.println(2, "AppLogic.objectAvailable");
	if (object instanceof GVApplet)
		setGraphicalViewer((GraphicalView) object);
	else if (object instanceof WorkItemChoiceBar)
		setDocViewResp((WorkItemChoiceBar) object);
	// Panels such as the graphical viewer and the choice bar arrive after startup. Arrival of a
	// GVApplet also runs any pending display through setGraphicalViewer.
	setNormalCursor();
}

/**
 * tell the AppLogic about the parent applet
 *
 * @param applet	parent applet
 */
public synchronized /*sync*/  void setParentApplet(JApplet applet)
{
	Log.println(2, "AppLogic.setParentApplet");
	_applet = applet;

	// read the configured document repository class name
	String reposClassName = _applet.getParameter("DocRepositoryClassName");
	if(reposClassName == null || reposClassName.equals(""))
		reposClassName = "DocRepository";
}

public void objectNotAvailable(Object object)
{
	Log.println(2, "AppLogic.objectNotAvailable");
}

/**
 * pass the current work item to the work item detail view
 */
protected synchronized /*sync*/  void setDocView(WorkItemApplet wia)
{
	Log.println(2, "AppLogic.setDocView");
	// get the current work item
	Object[] selection = _organizer.getSelection();
	// The detail view gets the work item only when exactly one organizer item is selected.
	if (selection != null && selection.length == 1)
		wia.setWorkItem(_workitem);
}

/**
 * set the work item choices bar and update its state for the current work item
 */
protected synchronized /*sync*/  void setDocViewResp(WorkItemChoiceBar wicb)
{
	Log.println(2, "AppLogic.setDocViewResp");
	_docViewResp = wicb;
	_docViewResp.open(this);
	// Notify the choice bar of a new work item
	Object[] selection = _organizer.getSelection();
	// The choice bar gets the work item only when exactly one organizer item is selected.
	if (selection != null && selection.length == 1){
		_docViewResp.setWorkItem(_workitem, _workitem.getAssignee().equalsIgnoreCase(_user));
	}
	// Have the component manager notify anyone that needs to be notified.
	_compMgr.setComponent("WorkItemChoiceBar", _docViewResp);
	
	//set accept/decline
	try {
	// When the server requires acceptance, choices are enabled only in state 8, or in state 12
	// whose reloaded state is 8. Otherwise the assignee also gets them in states 3, 16 and 0.
	if (_bTWFServerAcceptRequired)
	{
		if (_workitem.getState() == 8)
			_docViewResp.setChoicesEnabled(true);
		else if (_workitem.getState() == 12) {
			// State 12 is resolved by reloading the work item by id and using the reloaded state.
			// Only a reloaded state of 8 enables the choices.
			WorkItem newWorkItem = WFObjectFactory.getWorkItem(_workitem.getId(), _session);
			if (newWorkItem.getState() == 8)
				_docViewResp.setChoicesEnabled(true);
			else
				_docViewResp.setChoicesEnabled(false);
		}
		else 
			_docViewResp.setChoicesEnabled(false);
	}
	else if (_workitem.getAssignee().equalsIgnoreCase(getUser()) &&
			(_workitem.getState() == 8 ||_workitem.getState() == 3 ||
			_workitem.getState() == 16 || _workitem.getState() == 8 ||
			_workitem.getState() == 0)) {
			_docViewResp.setChoicesEnabled(true);
	}
	else if (_workitem.getState() == 12) {
			WorkItem newWorkItem = WFObjectFactory.getWorkItem(_workitem.getId(), _session);
			if (newWorkItem.getState() == 8) 
				_docViewResp.setChoicesEnabled(true);
			else
				_docViewResp.setChoicesEnabled(false);
	}
	else
		_docViewResp.setChoicesEnabled(false);

	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.setDocViewResp: " + e);
		WindowUtil.errDlg(10455, e);
	}
}

/**
 * set the organizer for the i-Flow Developer.
 *
 * @param organizer   organizer for the Operator Browser
 */
public synchronized /*sync*/  void setOrganizer(Organizer organizer)
{
	Log.println(2, "AppLogic.setOrganizer");
	_organizer = organizer;
	// Notify the organizer and the component manager of the new organizer
	if (_organizer != null)
	{
		_organizer.addSelectionListener(this);
		_compMgr.setComponent("Organizer", (Component) _organizer);
	}
	// Any new organizer starts in the work-item list, whatever list was showing before.
	_organizerView = WORKITEM_LIST;
}

/**
 * function which checks for any pending changes in the Graphical View
 * and if there are changes, requires user feedback whether to
 * commit the changes or not
 *
 * @return true if either there are no changes or the values can be committed
 */
private boolean promptToEndEdit()
{
	Log.println(2, "AppLogic.promptToEndEdit");
	String msg;
	if (isEditState(EDITING_TEMPLATE))
		msg = ErrorMessage.getErrorString(19018);
	else if (isEditState(EDITING_PROCESS))
		msg = ErrorMessage.getErrorString(19019);
	else
		return true;
	int reply = WindowUtil.showMsgDlg(_parentFrame,
		msg, "Edit Save", 4,
		5);
	// Reply 1 saves, reply 3 cancels the edit and reply 6 beeps. Reply 6 and any other reply keep
	// the edit and return false.
	if (reply == 1)
	{
		if (isEditState(EDITING_TEMPLATE))
			saveTemplate();
		else
			saveProcess();
		// Returns true only if the save left template editing. A cancelled SaveAsDlg, a declined
		// validation prompt or a failed commit keeps EDITING_NEWTEMPLATE or EDITING_OLDTEMPLATE,
		// and the caller's action is refused.
		return !isEditState(EDITING_NEWTEMPLATE) && !isEditState(EDITING_TEMPLATE);
	}
	else if (reply == 3)
	{
		cancelTemplateEdit();
		return true;
	}
	else if (reply == 6)
	{
		Toolkit.getDefaultToolkit().beep();
		return false;
	}
	return false;
}

/**
 * The prompt to save changes check for the Organizer and the Graphical
 * View
 */
public synchronized /*sync*/  boolean selectionChanging(SelectionEvent event)
{
	Log.println(2, "AppLogic.selectionChanging");
	SelectionSource source = (SelectionSource)event.getSource();
	// Only edits interrupted from the organizer or graphical view prompt, and event types 1 and 5
	// never do.
	boolean response = true;
	if ((source.equals(_organizer) || source.equals(_gpui))
		&& isEditState(EDITING) &&
		event.getType() != 1 &&
		event.getType() != 5)
			response = promptToEndEdit();
	// Runs on every selection change, even when the edit prompt refused it.
	if (_isUsingCapeVision && _docViewResp != null)
		_docViewResp.promptToSaveTime();
	return response;
}

/**
 * Handling the change in a selection by updating the views
 */
public synchronized /*sync*/  void selectionChanged(SelectionEvent event)
{
	Log.println(2, "AppLogic.selectionChanged");
	SelectionSource source = (SelectionSource)event.getSource();
	Object[] selection = source.getSelection();
	int count = selection.length;
	int selType = event.getType();

	// synchronize selection from thumbnail to planview and vice versa
	if (source.equals(_thumbnail))
	{
		// An empty or non-node selection clears _gpuiHasSelection but leaves _selectedNode at the
		// previous node.
		_gpuiHasSelection = count > 0 && selection[0] instanceof Node;
		_gpui.setSelection(selection);
		if (_gpuiHasSelection)
			_selectedNode = (Node)selection[0];
		setCommands();
	}
	else if (source.equals(_gpui))
	{
		_gpuiHasSelection = count > 0 && selection[0] instanceof Node;
		_thumbnail.setSelection(selection);
		if (_gpuiHasSelection)
			_selectedNode = (Node)selection[0];
		setCommands();
		handleGraphicalViewDoubleClickEvents(event);
	}
	else if (source.equals(_organizer))
	{
		// Resets the graphical view's zoom on every organizer event, before any of the early
		// returns below.
		Identity();
		_orgHasSelection = count > 0;
		// Only type 4 events switch _organizerView. An unknown category reports an error and keeps
		// the previous list.
		if (selType == 4)
		{
			int category = event.getCategory();
			if (category == 1)
				_organizerView = WORKITEM_LIST;
			else if (category == 2)
				_organizerView = TEMPLATE_LIST;
			else if (category == 3)
				_organizerView = PROCESS_LIST;
			else
			{
				Log.println(0, "AppLogic.selectionChanged: unknown category");
				WindowUtil.errDlg(19003, "unknown category");
			}
		}
		else if (selType == 5 ||
			selType == 1 && _organizerView != WORKITEM_LIST ||
			selType == 3 && _organizerView != PROCESS_LIST ||
			selType == 2 && _organizerView != TEMPLATE_LIST)
		{
			// Type 5 events change nothing beyond _orgHasSelection. The same holds for list events
			// (1 work item, 3 process, 2 template) that don't match the list now shown.
			return;
		}

		if (_orgHasSelection)
		{
			if (!_ignoreOrgSelection)
			{
				//TWF: must get correct occurrence of plan instance, not just any one
				if ((_organizerView == WORKITEM_LIST) && (selection[0] instanceof WorkItem))
				{
					displayWorkItem ((WorkItem) selection[0]);
				}
				else if ((_organizerView == TEMPLATE_LIST) && (selection[0] instanceof Plan))
				{
					Plan plan = (Plan) selection[0];
					((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					displayTemplate(plan);
					((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				else if ((_organizerView == PROCESS_LIST) && (selection[0] instanceof ProcessInstance))
				{
					// While createProcess or goToProcess is running, organizer process selections
					// are ignored unless _process is Aborted. In that case _process replaces
					// the object the organizer reported.
					if(processStarted)
					{
						if(_process.getState() != ProcessInstanceStatesEnum.Aborted.value())
						{
							return;
						}
						else
						{
							selection[0] = _process;
						}
					}
					((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					displayProcessInstance((ProcessInstance) selection[0]);
					((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		}
		else
		{
			// Empty selection in the process list: the view is cleared if nothing is selected and
			// no process is being started. Otherwise it is cleared only when the filter index is
			// 5, 2 or 21. Example: filter 7 during createProcess keeps the view; filter 5 clears
			// it.
			if (_organizerView == PROCESS_LIST)
			{
				boolean keepView = false;
				OrganizerApplet oa = (OrganizerApplet) AppletList.getApplet("Organizer");
				int selFilterIndex = oa.getSelectedFilter();
				if((selFilterIndex != 5) && (selFilterIndex != 2) 
					&& (selFilterIndex != 21))
				{
					keepView = true;
				}
				Object[] obj = _organizer.getSelection();
				if(obj != null && obj.length <= 0 && !processStarted)
				{
					clearView();
					((GVApplet)_gpui).checkToolbar();
				}
				else
				{
					if(!keepView)
					{
						clearView();
						((GVApplet)_gpui).checkToolbar();
					}
				}
			}
			else
			{
					clearView();
					((GVApplet)_gpui).checkToolbar();
			}
		}
	}
	else
	{
		Log.println(0, "AppLogic.selectionChanged: Source is unknown");
		WindowUtil.errDlg(19003, "unrecognized selection");
	}
}

/**
 * set the thumbnail component
 *
 * @param thumbnail   thumbnail view
 */
public synchronized /*sync*/  void setThumbnail(ThumbnailView thumbnail)
{
	Log.println(2, "AppLogic.setThumbnail");
	// The old thumbnail stops notifying this object before the new one is registered, so
	// selections are never mirrored twice.
	if (_thumbnail != null)
		_thumbnail.removeSelectionListener(this);
	_thumbnail = thumbnail;
	if (_thumbnail != null)
	{
		// Add listener to thumbnail, notify component manager,
		_thumbnail.addSelectionListener(this);
		_compMgr.setComponent("ProcessViewer", (Component) _thumbnail);
		if (_plan != null)
		{
			try
			{
				_thumbnail.setPlan(_plan);
			}
			catch (Exception e)
			{
				Log.println(0, "AppLogic.setThumbnail: " + e);
				WindowUtil.errDlg(19004, e);
			}
		}
	}
}

/**
 * set the component for the graphical view.
 *
 * @param viewer graphical view
 */
public synchronized /*sync*/  void setGraphicalViewer(GraphicalView viewer)
{
	Log.println(2, "AppLogic.setGraphicalViewer");
	// close the old GPUI and null graphical view
	if (_gpui != null)
	{
		// The old viewer is detached and closed before the new one is opened, so only one viewer
		// reports selections.
		_gpui.removeSelectionListener(this);
		_gpui.close();
	}
	_gpui = viewer;
	// Set the selection state if we have a graphical view
	if (_gpui != null)
	{
		_gpui.addSelectionListener(this);
		_gpui.open(this);
		_compMgr.setComponent("ProcessEditor", (Component) _gpui);
	}

	// _pending is never reset in this method, so the last requested display action runs again
	// every time a viewer is set. That includes a later reload of the GPUI applet.
	if (_pending == PENDING_PROCESSDISPLAY) {
		// Display any process that may be pending updates
		displayProcessInstance();
	}
	else if(_pending == PENDING_TEMPLATEDISPLAY) {
		// Display any template that may be pending updates
		displayTemplate();
	}
	else if (_pending == PENDING_TEMPLATEEDIT) {
		// Edit any template that may be pending updates
		editNewTemplatePhase2();
	}
	// In the work-item list the target always becomes WORKITEM_VIEW. The detail-view button is
	// offered only when the viewer arrived while the graphical view was the target.
	if(_organizerView == WORKITEM_LIST){
		if(_targetView == GRAPHICAL_VIEW)
			showDetailView_button = true;
		if(_targetView == WORKITEM_VIEW)
			showDetailView_button = false;

		_targetView = WORKITEM_VIEW;
	}else{
		_targetView = GRAPHICAL_VIEW;
	}

	setCommands();
}

/**
 * Make supporting GPUI calls to clear the thumbnail and GPUI views
 * as well as to clean the tab choices
 */
protected synchronized /*sync*/  void clearView()
{
	Log.println(2, "AppLogic.clearView");
	// Close the process instances
	try
	{
		if (_process != null)
		{
			_thumbnail.closeProcessInstance(_process);

			if (_targetView == GRAPHICAL_VIEW)
				_gpui.closeProcessInstance(_process);
		}
	}
	catch (Exception e)
	{
		Log.println(0, "AppLogic.clearView: " + e);
		WindowUtil.errDlg(19004, e);
	}

	//Clear window
	_plan = newPlan();
	// getNoProgDlg reports true only while this setView call runs.
	_bNoProgDlg = true;
	boolean viewChanged = setView(GRAPHICAL_VIEW);
	_bNoProgDlg = false;
	if(viewChanged)
	{
		// The empty plan set above is drawn later by setGraphicalViewer, once the new page's
		// viewer arrives.
		_pending = PENDING_TEMPLATEDISPLAY;
	}
	else
	{
		// Update the view information and update the graphical views
		updateGraphicalViews();
		setEditState(EDITING_NOTHING);
		setCommands();
	}

	// Refresh the graphical view
	((GVApplet)_gpui).updateView();
}

/**
 * Set the edit-state flag
 *
 * @param state   value of the flag
 */
protected synchronized /*sync*/  void setEditState(int state)
{
	Log.println(2, "AppLogic.setEditState");
	// Callers store only concrete states (NOTHING, OLDTEMPLATE, NEWTEMPLATE, PROCESS). The
	// umbrella values are for isEditState.
	_editState = state;
}

/**
 * Check the current editing state for a particular flag.  This is useful
 * for using an umbrella flag in the switch statement.
 *
 * @param state   value of the flag
 */
protected boolean isEditState(int state)
{
	Log.println(2, "AppLogic.isEditState");
	// EDITING_TEMPLATE and EDITING are umbrella values for queries; no caller shown stores them.
	// Example: with _editState EDITING_NEWTEMPLATE, isEditState(EDITING_TEMPLATE) and
	// isEditState(EDITING) are true and isEditState(EDITING_PROCESS) is false.
	if (_editState == state)
		return true;
	if (state == EDITING_TEMPLATE &&
		(_editState == EDITING_NEWTEMPLATE || _editState == EDITING_OLDTEMPLATE))
		return true;
	if (state == EDITING &&
		(_editState == EDITING_TEMPLATE ||
		_editState == EDITING_NEWTEMPLATE ||
		_editState == EDITING_OLDTEMPLATE ||
		_editState == EDITING_PROCESS))
		return true;
	return false;
}

/**
 * getParentFrame
 *
 * @return the parent frame
 */
public JFrame getParentFrame()
{
	Log.println(2, "AppLogic.getParentFrame");
	return _parentFrame;
}


public int getTargetView(){
	Log.println(2, "AppLogic.getTargetView");
	return _targetView;
}

public void setTargetView(int view){
	Log.println(2, "AppLogic.setTargetView");
	_targetView = view;
}
public boolean getNoProgDlg ()
{
	Log.println(2, "AppLogic.getNoProgDlg");
	return _bNoProgDlg;
}

public AppGui getAppGui(){
	Log.println(2, "AppLogic.getAppGui");
	return _ui;
}

public WorkItem getWorkItem(){
	Log.println(2, "AppLogic.getWorkItem");
	return _workitem;
}

public ComponentManager getComponentManager(){
	Log.println(2, "AppLogic.getComponentManager");
	return _compMgr;
}

public WorkItemChoiceBar getWorkItemChoiceBar(){
	Log.println(2, "AppLogic.getWorkItemChoiceBar");
	return _docViewResp;
}

public WFSession getSession(){
	Log.println(2, "AppLogic.getSession");
	return _session;
}
public void setSession(WFSession sessionParam) {
	Log.println(2, "AppLogic.setSession");
	_session = sessionParam;
}
public AppGui getUi() {
	Log.println(2, "AppLogic.getUi");
	return _ui;
}

public void setLoggedIn(boolean loggedInParam) {
	Log.println(2, "AppLogic.setLoggedIn");
	_loggedIn = loggedInParam;
}
public boolean getLoggedIn() {
	Log.println(2, "AppLogic.getLoggedIn");
	return _loggedIn;
}
public boolean isLoggedIn() {
	Log.println(2, "AppLogic.isLoggedIn");
	return _loggedIn;
}
public void setUser(String userParam) {
	Log.println(2, "AppLogic.setUser");
	_user = userParam;
}
public String getUser() {
	Log.println(2, "AppLogic.getUser");
	return _user;
}
public Organizer getOrganizer() {
	Log.println(2, "AppLogic.getOrganizer");
	return _organizer;
}
public GraphicalView getGpui() {
	Log.println(2, "AppLogic.getGpui");
	return _gpui;
}
public void setDms(DMS dmsParam) {
	Log.println(2, "AppLogic.setDms");
	_dms = dmsParam;
}
public DMS getDms() {
	Log.println(2, "AppLogic.getDms");
	return _dms;
}
public void setDocRepository(DocRepository docReposParam) {
	Log.println(2, "AppLogic.setDocRepository");
	_docRepos = docReposParam;
}
public void setDirectoryServices(DirectoryServices directoryServicesParam) {
	Log.println(2, "AppLogic.setDirectoryServices");
	_directoryServices = directoryServicesParam;
}
public void setRoleManager(TWFRoleManager twfRoleManagerParam) {
	Log.println(2, "AppLogic.setRoleManager");
	_twfRoleManager = twfRoleManagerParam;
}
public void setGpuiHasSelection(boolean gpuiHasSelectionParam) {
	Log.println(2, "AppLogic.setGpuiHasSelection");
	_gpuiHasSelection = gpuiHasSelectionParam;
}
public boolean getGpuiHasSelection() {
	Log.println(2, "AppLogic.getGpuiHasSelection");
	return _gpuiHasSelection;
}
public void setSelectedNode(Node selectedNodeParam)
{
	Log.println(2, "AppLogic.setSelectedNode");
	_selectedNode = selectedNodeParam;
}


public ThumbnailView getThumbnail()
{
	Log.println(2, "AppLogic.getThumbnail");
	return _thumbnail;
}

public void setOrgHasSelection(boolean orgHasSelectionParam) {
	Log.println(2, "AppLogic.setOrgHasSelection");
	_orgHasSelection = orgHasSelectionParam;
}
public boolean getOrgHasSelection() {
	Log.println(2, "AppLogic.getOrgHasSelection");
	return _orgHasSelection;
}
public int getWORKITEM_LIST() {
	Log.println(2, "AppLogic.getWORKITEM_LIST");
	return WORKITEM_LIST;
}
public int getTEMPLATE_LIST() {
	Log.println(2, "AppLogic.getTEMPLATE_LIST");
	return TEMPLATE_LIST;
}
public int getPROCESS_LIST() {
	Log.println(2, "AppLogic.getPROCESS_LIST");
	return PROCESS_LIST;
}
public int getEDITING() {
	Log.println(2, "AppLogic.getEDITING");
	return EDITING;
}

public int getOrganizerView() {
	Log.println(2, "AppLogic.getOrganizerView");
	return _organizerView;
}

public void setOrganizerView (int organizerViewParam) {
	Log.println(2, "AppLogic.setOrganizerView");
	_organizerView = organizerViewParam;
}

public Plan getPlan() {
	Log.println(2, "AppLogic.getPlan");
	return _plan;
}

public boolean getIgnoreOrgSelection() {
	Log.println(2, "AppLogic.getIgnoreOrgSelection");
	return _ignoreOrgSelection;
}
public DocRepository getDocRepos() {
	Log.println(2, "AppLogic.getDocRepos");
	return _docRepos;
}
public Node getSelectedNode() {
	Log.println(2, "AppLogic.getSelectedNode");
	return _selectedNode;
}

private void setWaitCursor()
{
	Log.println(2, "AppLogic.setWaitCursor");
	OrganizerApplet oa = (OrganizerApplet)AppletList.getApplet("Organizer");
	if(oa != null)
	oa.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	GVApplet gv = (GVApplet)AppletList.getApplet("GPUI");
	if(gv != null)
	gv.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	TNApplet tn = (TNApplet)AppletList.getApplet("Thumbnail");
	if(tn != null)
	tn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	WorkItemChoiceBar dvr = (WorkItemChoiceBar)AppletList.getApplet("DocviewResp");
	if(dvr != null)
	dvr.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	AppGui ag = (AppGui)AppletList.getApplet("Toolbar");
	if(ag != null)
	ag.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

}
private void setNormalCursor()
{
	Log.println(2, "AppLogic.setNormalCursor");
	OrganizerApplet oa = (OrganizerApplet)AppletList.getApplet("Organizer");
	if(oa != null)
	oa.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	GVApplet gv = (GVApplet)AppletList.getApplet("GPUI");
	if(gv != null)
	gv.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	TNApplet tn = (TNApplet)AppletList.getApplet("Thumbnail");
	if(tn != null)
	tn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	WorkItemChoiceBar dvr = (WorkItemChoiceBar)AppletList.getApplet("DocviewResp");
	if(dvr != null)
	dvr.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	AppGui ag = (AppGui)AppletList.getApplet("Toolbar");
	if(ag != null)
	ag.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
}

	/**
	 * Opens the template or process instance behind a double-clicked
	 * sub-process or chained-process node in the graphical view.
	 *
	 * @param evt  selection event from the graphical view
	 */
	private void handleGraphicalViewDoubleClickEvents(SelectionEvent evt)
	{
		if (evt.getSource().equals(_gpui))
		{
			if (evt. getType() == 2)
			{
				if ( (_selectedNode instanceof SubProcessNode) || (_selectedNode instanceof ChainedProcessNode))
				{
				
					WFObjectList lister = null;
					try
					{
						((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						String lookingForPlanName;
						if (_selectedNode instanceof SubProcessNode)
							lookingForPlanName = ((SubProcessNode) _selectedNode).getSubPlanName();
						else
							lookingForPlanName = ((ChainedProcessNode) _selectedNode).getChainedPlanName();
							 
						lister = WFObjectFactory.getWFObjectList(OrganizerApplet.m_wfs);
						// Matches plans by the node's plan name placed between single quotes. At
						// most 999 results are read from the first batch.
						lister.addFilter(WFObjectListImpl.NAME, "=", "'"+lookingForPlanName+"'");
						lister.openBatchedList(WFObjectListImpl.PLANS);
						Object[] rslt = lister.getNextBatch(999);

						if (rslt != null && rslt.length > 0)
						{
							// Picks the first Published plan (state 1), or else the last plan returned.
							// Example: states [0, 2, 1, 1] pick index 2; states [0, 2] pick index
							// 1.
							Plan preferred = (Plan) rslt[rslt.length - 1];
							for (int i = 0; i < rslt.length; i++)
								if (((Plan) rslt[i]).getState() == ProcessDefinitionStatesEnum.Published.value())
								{
									preferred = (Plan) rslt[i];
									break;
								}
							_organizer.setSelection(new Object[] { preferred });
							displayTemplate(preferred);
						}
					}
					catch (Exception ex)
					{
						Log.println(0, "AppLogic.handleGraphicalViewDoubleClickEvents: " + ex);
						WindowUtil.errDlg(10074, ex);
					}
					finally
					{
						// The list is closed even when the lookup threw. A failure while closing
						// is only logged.
						if (lister != null)
							try
							{
								lister.closeList();
							}
							catch (ModelException swallowEx)
                            {
								Log.println(0, "AppLogic.handleGraphicalViewDoubleClickEvents: " + swallowEx);
                            }
					}
					((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
			else if (evt. getType () == 3)
			{
				if ((_selectedNode instanceof SubProcessNodeInstance) || (_selectedNode instanceof ChainedProcessNodeInstance))
				{
					try
					{
						((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						ProcessInstance showProcess;
						if  (_selectedNode instanceof SubProcessNodeInstance)
							showProcess = ((SubProcessNodeInstance) _selectedNode).getSubProcessInstance ();
						else
							showProcess = ((ChainedProcessNodeInstance) _selectedNode).getChainedProcessInstance ();
						_organizer.setSelection(new Object[] { showProcess });
						displayProcessInstance(showProcess);
							((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					catch (Exception ex)
					{
						((GVApplet)_gpui).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						Log.println(0, "AppLogic.handleGraphicalViewDoubleClickEvents: " + ex);
						WindowUtil.errDlg (_ui.msgCat.getMsg("Warning"), 19020);
					}
				}
			}
		}
	}
	/**
	 * setGvToolbar
	 * @param type graphical view toolbar type
	 * @param visible true - shows a toolbar, false - hide a toolbar
	 */
	
	public void setGvToolbar (int type, boolean visible)
	{
		if (_gpui != null)
		{
			((GVApplet)_gpui).setToolbar(type, visible);
		}
	}
	
	class FcPropertyChangeListener implements PropertyChangeListener {
		public void propertyChange (PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(propName)) {
				File file = (File)pce.getNewValue();
				// Clicking a directory would replace the suggested name with the directory.
				// Resetting the selection keeps the name typed while the chooser enters the
				// directory. In the open dialog xpdlFileName holds the name last suggested by a
				// save.
				if (file != null && file.isDirectory())
					fc.setSelectedFile(new File(xpdlFileName));
			}
		}
	}
	
	static class XpdlFileFilter extends FileFilter
	{
		
		private final AppLogic appLogic;

		XpdlFileFilter (AppLogic appLogic)
		{
				this.appLogic = appLogic;
		}	

		public boolean accept(File file)
		{
				// Matching uses the lower-cased name, so any capitalisation of the extension
				// passes.
				if(file.getName().toLowerCase().endsWith(".xpdl"))
				return true;

				if(file.getName().toLowerCase().endsWith(".xml"))
				return true;

			// Directories are accepted so the chooser can still navigate into them.
			if (file.isDirectory())
				return true;
				return false;
		}

		public String getDescription()
		{
				return "XPDL Files";

		}
	}

}
