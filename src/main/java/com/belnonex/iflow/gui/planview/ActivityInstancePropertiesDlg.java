/*
 * Builds a modal dialog that shows the properties of one activity instance on a set of tabs. Each
 * tab is a BasePropertyTabPane, and which tabs appear depends on a configured string. The
 * constructor loads the message catalog, builds the tabs, selects one and adds the OK, Cancel and
 * Help buttons. Each panel is kept in the tabs list as well as in the tabbed pane. OK first checks
 * every panel and then applies their changes in a fixed order. OK, Cancel and closing the window
 * all close every panel and dispose of the dialog.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.AppGui;
import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.dmsview.TWFRoleScriptSelectionPanel;
import com.belnonex.iflow.gui.timerview.DueDatePanel;
import com.belnonex.iflow.gui.timerview.TimerPanel;
import com.belnonex.iflow.gui.trigger.TriggerTabPanel;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Activity Instance Properties Dialog.  Creates a dialog with several tabs on it.
 */
public class ActivityInstancePropertiesDlg extends JDialog implements WindowListener,
                                                                      ActionListener,
                                                                      TextListener {

    private JButton OK;
    private Plan _plan;
    private JButton cancel;
    private JButton Help;
    /**
     * Holds the panel returned by getFormTabPanel, but only when the Forms tab is configured;
     * otherwise it stays null.
     */
    private BasePropertyTabPane formPanel;
    private JPanel bottomPanel;
    /**
     * The node instance that setupTabs reads its name, description, role and scripts from while it
     * builds the panels.
     */
    private NodeInstance _activity;
    /**
     * Created in initDlg before any tab exists. Tab names are stored as its localized strings, so
     * setTab(String) and getTabsInCommitOrder must look them up through the same catalog.
     */
    private MessageCatalog msgCat;
    private JTabbedPane tabbedPane;
    private DocRepository _docRepos;
    private TWFRoleManager _twfRoleManager;
    private WFSession serverSession;
    private JFrame parentFrame;

    /**
     * Holds the panels in the order they were added. For each panel shown, the index here matches
     * its index in tabbedPane, which the Help lookup and setTab(int, ...) depend on.
     */
    private ArrayList/*BasePropertyTabPane*/ tabs;

    /**
     * Gets DMS.
     * @return DMS
     */
    public DMS getDMS() {
        Log.println(2, "ActivityInstanceProperties: getDMS()");
        // Delegates to the repository that the constructor took from the WFApp.
        return _docRepos.getDMS();
    }

    /**
     * Sets plan.
     * @param p Plan
     */
    public void setPlan(Plan p) {
        Log.println(2, "ActivityInstanceProperties: setPlan(Plan)");
        // Only stores the reference. The tabs read no plan from this field.
        _plan = p;
    }

    /**
     * Sets activity.
     * @param a Activity
     */
    public void setActivity(NodeInstance a) {
        Log.println(2, "ActivityInstanceProperties: setActivity(Activity)");
        // The tabs are built in the constructor, so panels that already exist keep the activity
        // they were given; only later reads of _activity see the new value.
        _activity = a;
    }

    /**
     * Window Closing event.  Closes all tabs, as Cancel does, and calls the dispose method.
     * @param e WindowEvent
     */
    public void windowClosing(WindowEvent e) {
        Log.println(2, "ActivityInstanceProperties: windowClosing(WindowEvent)");
        // Treated like Cancel: each panel is closed with no validateChanges or applyChanges call,
        // so edits are dropped.
        Iterator itr = tabs.iterator();
        while (itr.hasNext())
            ((BasePropertyTabPane) itr.next()).close();
        dispose();
    }

    /**
     * Text Value change event.
     * @param e TextEvent
     */
    public void textValueChanged(TextEvent e) {
        Log.println(2, "ActivityInstanceProperties: textValueChanged(TextEvent)");
    }

    /**
     * Action performed method deals with the buttons on the display.
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        Log.println(2,
            "ActivityInstanceProperties: actionPerformed(ActionEvent)");

        // The buttons compare fixed, unlocalized action commands, while their labels come from the
        // catalog, so translation does not change this dispatch.
        if (e.getActionCommand().equals("Help")) {
            int tabIndex = tabbedPane.getSelectedIndex();
            // Looks up the panel by the tabbed pane's selected index, which relies on tabs and
            // tabbedPane sharing indices.
            String tabHelp = ((BasePropertyTabPane) tabs.get(tabIndex)).getHelpFileName();
            AppGui ag = (AppGui) AppletList.getApplet("Toolbar");
            ag.showHelpSection(tabHelp);
            // Returns early so Help leaves the dialog and all its panels open.
            return;
        } else if (e.getActionCommand().equals("OK")) {
            // Save the values if this panel can be closed.
            Iterator itr = tabs.iterator();
            while (itr.hasNext()) {
                BasePropertyTabPane one = (BasePropertyTabPane) itr.next();
                // Checks every panel before any changes are applied. One failure leaves the dialog
                // open with nothing applied, so changes are never committed for only some tabs.
                if (one.validateChanges() == false) {
                    return;
                }
            }

            // If we get here all the tabs are happy with changes, so we can commit them
            List commitTabs = getTabsInCommitOrder();

            Iterator itr1 = commitTabs.iterator();
            while (itr1.hasNext()) {
                BasePropertyTabPane one = (BasePropertyTabPane) itr1.next();
                // Applies changes in the order that getTabsInCommitOrder fixes, not the display
                // order, so the General and Scripts panels are applied before Forms.
                one.applyChanges();
            }
        } 

        // Cancel, or OK processed: close all tabs and the dialog
        Iterator itr = tabs.iterator();
        // Reached after a successful OK and for Cancel or any other command. Every panel is closed
        // before the dialog is disposed.
        while (itr.hasNext()) {
            BasePropertyTabPane one = (BasePropertyTabPane) itr.next();
            one.close();
        }
        dispose();
    }

    /**
     * Constructor.
     * @param frame JFrame
     * @param activity Activity
     * @param wfApp WFApp
     */
    public ActivityInstancePropertiesDlg(JFrame frame,
                                         NodeInstance activity,
                                         WFApp wfApp) {

        // The true argument makes the dialog modal over the given frame.
        super(frame, true);

        parentFrame = frame;

        Log.println(
            2,
            "ActivityInstanceProperties: "
                + "ActivityInstancePropertiesDlg(Frame, Activity, ProcessInst, DocRepository, TWFRoleManager)");
        _docRepos = wfApp.getDocRepository();
        _twfRoleManager = wfApp.getRoleManager();
        _plan = null;
        _activity = activity;
        serverSession = wfApp.getWFSession();

        // Must run before setupTabs and setTab, because both use msgCat for tab names. Its setSize
        // call also fixes the value that getMinimumSize returns.
        initDlg();

        tabbedPane = new JTabbedPane();

        getContentPane().add("Center", tabbedPane);

        tabs = new ArrayList();

        String defaultSelectedTabName = "General";
        // Tabs are added to tabbedPane only after it has been placed in the content pane, and
        // before layoutDlg adds the button row.
        setupTabs(frame, _activity, wfApp);
        // Names are compared in their localized form, so the default key is passed through the
        // catalog. If no General tab is configured, nothing matches and the pane keeps its own
        // default selection.
        setTab(msgCat.getMsg(defaultSelectedTabName));

        layoutDlg();
    }

    /**
     * Constructor.
     * @param frame JFrame
     * @param activity Activity
     * @param wfApp WFApp
     * @param tabName String
     */
    public ActivityInstancePropertiesDlg(JFrame frame,
                                         NodeInstance activity,
                                         WFApp wfApp,
                                         String tabName) {
        // Builds the whole dialog first, which already selects General, and then moves the
        // selection to tabName.
        this(frame, activity, wfApp);
        Log.println(
            2,
            "ActivityInstanceProperties: "
                + "ActivityInstancePropertiesDlg(Frame, Activity, ProcessInstance, "
                + "DocRepository, TWFRoleManager, selectedTab)");
        // Compared as given against the localized names, so the caller must pass the catalog's
        // translation of a tab key, not the key itself.
        setTab(tabName);
    }

    /**
     * Initializes the dialog.
     */
    protected void initDlg() {
        msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

        setTitle(msgCat.getMsg("Activity Instance Properties"));
        addWindowListener(this);

        // Goes to the overridden setSize, which also records 650x425 as the minimum size.
        setSize(650, 425);

        setResizable(false);
    }

    /**
     * Lays out the dialog.
     */
    private void layoutDlg() {
        bottomPanel = new JPanel();
        // Under a layout manager the bounds set on this panel and its buttons are replaced when
        // the layout runs.
        bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        // The FlowLayout places the buttons left to right in the order they are added: OK, Cancel,
        // Help.
        bottomPanel.setBounds(0, 450, 483, 43);
        getContentPane().add("South", bottomPanel);

        OK = new JButton(msgCat.getMsg("OK"));
        OK.setActionCommand("OK");
        OK.setBounds(174, 10, 100, 23);
        OK.addActionListener(this);
        bottomPanel.add(OK);

        cancel = new JButton(msgCat.getMsg("Cancel"));
        cancel.setActionCommand("Cancel");
        cancel.setBounds(215, 10, 100, 23);
        cancel.addActionListener(this);
        bottomPanel.add(cancel);

        Help = new JButton(msgCat.getMsg("Help"));
        Help.setActionCommand("Help");
        Help.setBounds(265, 10, 100, 23);
        Help.addActionListener(this);
        bottomPanel.add(Help);
    }

    /**
     * Sets the tab.
     * @param tabName String
     */
    protected void setTab(String tabName) {
        Log.println(2, "ActivityInstancePropertiesDlg:setTab:Name=" + tabName);

        // Walks the displayed tabs and selects the first component whose name equals tabName. If
        // none matches, the selection stays as it was.
        int count = tabbedPane.getTabCount();
        for (int i = 0; i < count; i++) {
            Component c = tabbedPane.getComponentAt(i);

            String cName = c.getName();
            if (cName.equals(tabName)) {
                tabbedPane.setSelectedComponent(c);
                break;
            }
        }
    }

    /**
     * Window Opened event.
     * @param e WindowEvent
     */
    public void windowOpened(WindowEvent e) {}

    /**
     * Window Closed event.
     * @param e WindowEvent
     */
    public void windowClosed(WindowEvent e) {}

    /**
     * Window Iconified event.
     * @param e WindowEvent
     */
    public void windowIconified(WindowEvent e) {}

    /**
     * Window Deiconified event.
     * @param e WindowEvent
     */
    public void windowDeiconified(WindowEvent e) {}

    /**
     * Window Activated event.
     * @param e WindowEvent
     */
    public void windowActivated(WindowEvent e) {}

    /**
     * Window Deactivated event.
     * @param e WindowEvent
     */
    public void windowDeactivated(WindowEvent e) {}

    /**
     * Set by the setSize override. While non-null, getMinimumSize reports this instead of the
     * layout's minimum, so the minimum equals the last size set.
     */
    private Dimension mySize = null;

    /**
     * Gets minimum size.
     * @return Dimension
     */
    public Dimension getMinimumSize() {
        if (mySize != null) {
            return mySize;
        }
        return super.getMinimumSize();
    }

    /**
     * Sets size.
     * @param w int width
     * @param h int height
     */
    public void setSize(int w, int h) {
        mySize = new Dimension(w, h);
        super.setSize(w, h);
    }

    /**
     * Returns the panel in the FormTab - this is a sub-panel that can be overridden by
     * subclasses.
     * @param frame JFrame
     * @param wfApp WFApp
     * @param activity Activity
     * @return BasePropertyTabPane
     */
    protected BasePropertyTabPane getFormTabPanel(
        JFrame frame,
        WFApp wfApp,
        NodeInstance activity) {

        // Hook for subclasses to supply a different Forms panel. setupTabs names it, adds it and
        // keeps it in formPanel.
        return new FormTab(frame, wfApp, activity);

    }

    /**
     * Sets the panel for the specified tab overriding the existing panel.
     * @param tabNumber int
     * @param tab BasePropertyTabPane
     * @throws IllegalArgumentException if the tab number is out of range.
     */
    protected void setTab(int tabNumber, BasePropertyTabPane tab)
        throws IllegalArgumentException {
        // Valid indices run from 0 to tabs.size() - 1, so with 3 tabs only 0, 1 and 2 are
        // accepted. An empty tab list rejects every index.
        if (tabNumber < 0 || tabNumber > tabs.size() - 1) {
            throw new IllegalArgumentException("Invalid tab number");
        }

        // Replaces the panel at the same index in both the list and the pane, so their indices
        // keep matching. The old panel is not closed here.
        tabs.set(tabNumber, tab);
        tabbedPane.removeTabAt(tabNumber);
        tabbedPane.insertTab(
            tab.getTabTitle(),
            null,
            tab,
            tab.getToolTipText(),
            tabNumber);
    }

    /**
     * Adds a new tab to the end of the tabbed pane.
     * @param tab BasePropertyTabPane
     */
    protected void addTab(BasePropertyTabPane tab) {
        // Appends to the pane and the list together, so the new tab gets the same index in both.
        tabbedPane.addTab(tab.getTabTitle(), null, tab, tab.getToolTipText());
        tabs.add(tab);
    }

    /**
     * Sets up the tabs for display.
     * @param frame JFrame
     * @param activityInst Activity
     * @param wfApp WFApp
     */
    protected void setupTabs(
        JFrame frame,
        NodeInstance activityInst,
        WFApp wfApp) {

        // Each tab is included when its key occurs anywhere in this string, as a substring. For
        // example, a string holding only "Timer Status" still skips Timers, because "Timer " does
        // not contain "Timers".
        String tabItems = UIConfigMgr.getActivityInstancePropertiesTabs();

        Plan plan = activityInst.getPlan();

        ProcessInstance pi = null;
        try {
            // If this fails, an error dialog is shown and pi stays null. The panels below then get
            // a null process instance, and the Action Set and Triggers blocks, which call
            // pi.getPlan(), end in their own catch.
            pi = _activity.getProcessInstance();
        } catch (ModelException me) {
            Log.println(0, "ActInstPropDlg.setupTabs: " + me);
            WindowUtil.errDlg(18812, me);
        }

        // Any Throwable that escapes a tab block stops the remaining tabs from being added, while
        // tabs added earlier stay in place.
        try {
            String tabName = "General";
            if (tabItems.indexOf(tabName) != -1) {
                // Every panel gets the localized key as its component name. setTab(String) and
                // getTabsInCommitOrder find panels by that name.
                PropertiesDefaultPanel generalPanel =
                    new PropertiesDefaultPanel(frame, pi, activityInst);
                generalPanel.setName(msgCat.getMsg(tabName));
                tabbedPane.addTab(
                    generalPanel.getTabTitle(),
                    null,
                    generalPanel,
                    generalPanel.getToolTipText());
                generalPanel.setWFElementName(_activity.getName());
                generalPanel.setDesc(_activity.getDesc());
                tabs.add(generalPanel);
            }

            // Start as empty strings, so the Assignee panel still gets non-null role values when
            // the lookup below fails.
            String strRole = new String(), strRoleScript = new String();
            try {
                strRole = _activity.getRole();
                strRoleScript = _activity.getRoleScript();
            } catch (ModelInternalException mie) {
                Log.println(0, "ActInstPropDlg:setupTabs: " + mie);

                WindowUtil.errDlg(18058, mie);
            }

            tabName = "Assignee";
            if (tabItems.indexOf(tabName) != -1) {
                TWFRoleScriptSelectionPanel ownerPanel =
                    new TWFRoleScriptSelectionPanel(
                        frame,
                        _twfRoleManager,
                        _docRepos,
                        msgCat.getMsg("Assignee"),
                        strRole,
                        strRoleScript,
                        pi);
                ownerPanel.setName(msgCat.getMsg(tabName));
                ownerPanel.setActivityInstance(_activity);
                tabbedPane.addTab(
                    ownerPanel.getTabTitle(),
                    null,
                    ownerPanel,
                    ownerPanel.getToolTipText());
                tabs.add(ownerPanel);
            }

            tabName = "User-defined Attributes";
            if (tabItems.indexOf(tabName) != -1) {
                TemplateElementViewer userDefinedAttributesPanel =
                    new TemplateElementViewer(pi);
                userDefinedAttributesPanel.setName(msgCat.getMsg(tabName));
                tabbedPane.addTab(
                    userDefinedAttributesPanel.getTabTitle(),
                    null,
                    userDefinedAttributesPanel,
                    userDefinedAttributesPanel.getToolTipText());
                tabs.add(userDefinedAttributesPanel);
            }

            tabName = "Scripts";
            if (tabItems.indexOf(tabName) != -1) {
                ActivityScriptsPanel scriptPanel =
                    new ActivityScriptsPanel(frame, pi, _activity, _docRepos);
                scriptPanel.setName(msgCat.getMsg(tabName));
                tabbedPane.addTab(
                    scriptPanel.getTabTitle(),
                    null,
                    scriptPanel,
                    scriptPanel.getToolTipText());
                tabs.add(scriptPanel);
                // A failure while loading the scripts only shows an error. The panel is already on
                // both the pane and the list, so it stays with whatever it was given.
                try {
                    scriptPanel.setPrologueScript(_activity.getPrologueScript());
                    scriptPanel.setEpilogueScript(_activity.getEpilogueScript());
                } catch (Exception e) {
                    Log.println(0, "ActInstPropDlg:setupTabs: " + e);
                    WindowUtil.errDlg(18119, e);
                }
            }

            tabName = "Forms";
            if (tabItems.indexOf(tabName) != -1) {
                formPanel = getFormTabPanel(frame, wfApp, _activity);
                formPanel.setName(msgCat.getMsg(tabName));
                tabbedPane.addTab(
                    formPanel.getTabTitle(),
                    null,
                    formPanel,
                    formPanel.getToolTipText());
                tabs.add(formPanel);
            }

            tabName = "Due Date";
            if (tabItems.indexOf(tabName) != -1) {
                // Wrapped separately, so a failure here skips only the Due Date tab and the tabs
                // after it are still built.
                try {
                    DueDatePanel duedateTab =
                        new DueDatePanel(wfApp, plan, _activity, pi);
                    duedateTab.setName(msgCat.getMsg(tabName));
                    tabbedPane.addTab(
                        duedateTab.getTabTitle(),
                        null,
                        duedateTab,
                        duedateTab.getToolTipText());
                    tabs.add(duedateTab);
                } catch (Exception e) {
                    Log.println(0, "ActInstPropDlg:setupTabs: " + e);
                    WindowUtil.errDlg(21702, e);
                }
            }

            tabName = "Timers";
            if (tabItems.indexOf(tabName) != -1) {
                TimerPanel pnlTimer = new TimerPanel();
                pnlTimer.setName(msgCat.getMsg(tabName));
                // Configured after setName and before it is added, unlike most panels, which are
                // filled in after they are added.
                pnlTimer.initialize(wfApp, _activity);
                tabbedPane.addTab(
                    pnlTimer.getTabTitle(),
                    null,
                    pnlTimer,
                    pnlTimer.getToolTipText());
                tabs.add(pnlTimer);
            }

            tabName = "Timer Status";
            if (tabItems.indexOf(tabName) != -1) {
                TimerStatusPanel pnlTimerStatus =
                    new TimerStatusPanel(frame, wfApp, _activity);
                pnlTimerStatus.setName(msgCat.getMsg(tabName));
                tabbedPane.addTab(
                    pnlTimerStatus.getTabTitle(),
                    null,
                    pnlTimerStatus,
                    pnlTimerStatus.getToolTipText());
                tabs.add(pnlTimerStatus);
            }

            tabName = "Action Set";
            if (tabItems.indexOf(tabName) != -1) {
                try {
                    ActivityActionSetPanel actionSetPanel =
                        new ActivityActionSetPanel(
                            frame,
                            wfApp,
                            pi.getPlan(),
                            _activity);
                    actionSetPanel.setName(msgCat.getMsg(tabName));
                    tabbedPane.addTab(
                        actionSetPanel.getTabTitle(),
                        null,
                        actionSetPanel,
                        actionSetPanel.getToolTipText());
                    tabs.add(actionSetPanel);
                } catch (Exception e) {
                    Log.println(0, "ActInstPropDlg:setupTabs: " + e);
                    WindowUtil.errDlg(18119, e);
                }
            }

            tabName = "Triggers";
            if (tabItems.indexOf(tabName) != -1) {
                try {
                    TriggerTabPanel triggerPanel =
                        new TriggerTabPanel(frame, wfApp, pi.getPlan(), _activity);
                    triggerPanel.setName(msgCat.getMsg(tabName));
                    triggerPanel.setToolTipText(
                        msgCat.getMsg("Displays Activity Triggers"));
                    triggerPanel.setHelpFileName("MakeChoiceTriggers.html");
                    // With no event types the panel is not shown but is still put in tabs, so it
                    // is validated, applied and closed with the rest. Because it is added last,
                    // every panel that is shown keeps an index in tabs equal to its index in the
                    // pane.
                    if (triggerPanel.getEventTypeCount() > 0) {
                        tabbedPane.addTab(
                            triggerPanel.getTabTitle(),
                            null,
                            triggerPanel,
                            triggerPanel.getToolTipText());
                    }
                    tabs.add(triggerPanel);
                } catch (Exception e) {
                    Log.println(0, "ActInstPropDlg:setupTabs: " + e);
                    WindowUtil.errDlg(18119, e);
                }
            }
        } catch (Throwable t) {
            // Prints the stack trace and also shows an error dialog, so the user sees the failure
            // and the dialog still opens with the tabs built so far.
            t.printStackTrace();
            WindowUtil.errDlg(18119, t);
        }
    }

    /**
     * Determines a suitable commit order for the tabs - the general and script tabs
     * are committed before the forms tab.
     * @return List of BasePropertyTabPane (or subclasses)
     */
    private List getTabsInCommitOrder() {
        // Maps each panel's name to the panel. If two panels share a name, the later one replaces
        // the earlier, so the earlier one is not applied.
        HashMap nameMap = new HashMap(tabs.size());

        Iterator itr = tabs.iterator();
        while (itr.hasNext()) {
            BasePropertyTabPane one = (BasePropertyTabPane) itr.next();
            nameMap.put(one.getName(), one);
        }

        ArrayList commitOrder = new ArrayList();

        // Each known name is removed from the map as it is placed, so it cannot appear again in
        // the leftovers added below. Names that are not configured come back null and are skipped.
        Object aTab = nameMap.remove(msgCat.getMsg("General"));
        if (aTab != null)
            commitOrder.add(aTab);

        aTab = nameMap.remove(msgCat.getMsg("Scripts"));
        if (aTab != null)
            commitOrder.add(aTab);

        aTab = nameMap.remove(msgCat.getMsg("Assignee"));
        if (aTab != null)
            commitOrder.add(aTab);

        aTab = nameMap.remove(msgCat.getMsg("User-defined Attributes"));
        if (aTab != null)
            commitOrder.add(aTab);

        aTab = nameMap.remove(msgCat.getMsg("Forms"));
        if (aTab != null)
            commitOrder.add(aTab);

        aTab = nameMap.remove(msgCat.getMsg("Timers"));
        if (aTab != null)
            commitOrder.add(aTab);

        aTab = nameMap.remove(msgCat.getMsg("Due Date"));
        if (aTab != null)
            commitOrder.add(aTab);

        aTab = nameMap.remove(msgCat.getMsg("Action Set"));
        if (aTab != null)
            commitOrder.add(aTab);

        aTab = nameMap.remove(msgCat.getMsg("Triggers"));
        if (aTab != null)
            commitOrder.add(aTab);

        // Add everything else on the list.
        Iterator itr1 = nameMap.values().iterator();
        // Panels with other names come last, in the HashMap's iteration order, which has no
        // defined sequence.
        while (itr1.hasNext()) {
            commitOrder.add(itr1.next());
        }

        return commitOrder;
    }

}
