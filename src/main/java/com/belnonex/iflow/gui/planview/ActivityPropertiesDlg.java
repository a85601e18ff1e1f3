/*
 * Builds a modal dialog that shows a workflow node's properties as a set of tabs and commits or
 * discards the user's edits. setupTabs chooses which tabs to build by looking for each tab name in
 * the configured tab string. Each built tab is added both to tabbedPane and to the parallel tabs
 * list, and it is named with its localized title. OK in edit mode first validates every tab in
 * list order, then applies the changes in the fixed order from getTabsInCommitOrder. Every way of
 * leaving the dialog (OK, Cancel or the title bar) closes each tab before disposing the dialog.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.AppGui;
import com.belnonex.iflow.apps.devclient.UIConfigMgr;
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
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.TextEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 
 *         Activity Properties Dialog box. It shows the properties of the
 *         activity in a set of tabs, chosen by the UI configuration.
 * 
 */
public class ActivityPropertiesDlg extends javax.swing.JDialog implements
        java.awt.event.WindowListener, java.awt.event.ActionListener,
        java.awt.event.TextListener {
    /**
     * Returns the DMS from the WFADocRepository
     * 
     * @return the DMS
     */
    public DMS getDMS() {
        Log.println(2, "ActivityPropertiesDlg: getDMS()");
        // _docRepos is set from wfApp in the constructor, so this returns the repository's DMS for
        // the app that opened the dialog.
        return _docRepos.getDMS();
    }

    /**
     * Set the plan for this iFlow dialog.
     * 
     * @param plan
     *            The Plan to associate with the dialog.
     */
    public void setPlan(Plan plan) {
        Log.println(2, "ActivityPropertiesDlg: setPlan(Plan)");
        _plan = plan;
    }

    /**
     * Set the activity for this iFlow dialog.
     * 
     * @param activity
     *            The Activity to associate with the dialog.
     */
    public void setActivity(Node activity) {
        Log.println(2,
                "ActivityPropertiesDlg: setActivity(Activity)");
        // Changes only the field. Tabs built earlier still hold the activity they were constructed
        // with.
        _activity = activity;
    }

    /**
     * windowClosing
     * 
     * @param e
     *            WindowEvent
     */
    public void windowClosing(WindowEvent e) {
        // Closing from the title bar disposes the dialog without validating or applying any tab,
        // and closes every tab as Cancel does.
        Log.println(2,
                "ActivityPropertiesDlg: windowClosing(WindowEvent)");
        // Closes each entry in tabs, which includes a Triggers panel that was never added to the
        // visible pane.
        Iterator itr = tabs.iterator();
        while (itr.hasNext())
            ((BasePropertyTabPane) itr.next()).close();
        this.dispose();
    }

    /**
     * textValueChanged.
     * 
     * @param e
     *            TextEvent
     */
    public void textValueChanged(TextEvent e) {
        Log.println(2,
                "ActivityPropertiesDlg: textValueChanged(TextEvent)");
    }

    /**
     * actionPerformed.
     */
    public void actionPerformed(ActionEvent e) {
        Log.println(2,
                "ActivityPropertiesDlg: actionPerformed(ActionEvent)");

        // Help leaves the dialog open. It shows the selected tab's help section through the applet
        // registered as "Toolbar".
        if (e.getActionCommand().equals("Help")) {
            int tabIndex = tabbedPane.getSelectedIndex();
            // The selected index of the visible pane is used to index the tabs list, so the two
            // must hold the same tabs in the same order.
            BasePropertyTabPane sTabPanel = (BasePropertyTabPane) tabs.get(tabIndex);
            String tabHelp = sTabPanel.getHelpFileName();

            AppGui ag = (AppGui) AppletList.getApplet("Toolbar");
            ag.showHelpSection(tabHelp);
            return;
        }

        // When there is no plan or the plan is not in edit mode, OK skips both validation and
        // apply and falls through to the close below, just as Cancel and any other command do.
        if (e.getActionCommand().equals("OK") && _plan != null
                && _plan.isInEditMode()) {
            Iterator itr = tabs.iterator();
            while (itr.hasNext()) {
                BasePropertyTabPane tab = (BasePropertyTabPane) itr.next();
                // Every tab is validated before any tab is applied. The first tab that fails keeps
                // the dialog open and nothing is written, so a validation failure never leaves a
                // partial commit.
                if (!tab.validateChanges()) {
                    return;
                }
            }

            // Applies the changes in dependency order rather than display order. For example,
            // Script is applied before Assignee, and Timers before Due Date.
            List commitTabs = getTabsInCommitOrder();

            itr = commitTabs.iterator();
            while (itr.hasNext()) {
                BasePropertyTabPane tab = (BasePropertyTabPane) itr.next();
                tab.applyChanges();
            }

        }
        // Runs for OK after a successful apply and also for Cancel. Each tab is closed before the
        // dialog is disposed.
        Iterator itr = tabs.iterator();
        while (itr.hasNext()) {
            BasePropertyTabPane tab = (BasePropertyTabPane) itr.next();
            tab.close();
        }
        this.dispose();
    }

    private JFrame m_frame;

    // Forms tab.
    private BasePropertyTabPane formPanel;
    /**
     * Holds the visible tabs. Tab components are named with localized titles, and setTab(String)
     * searches for them by those names.
     */
    private javax.swing.JTabbedPane tabbedPane;
    private Node _activity;
    private Plan _plan;
    private DocRepository _docRepos;
    private TWFRoleManager _twfRoleManager;

    /**
     * Holds every tab pane in the order it was created. Validate, apply, close and Help all go
     * through this list rather than through tabbedPane.
     */
    private ArrayList tabs;

    // Default button panel.
    private javax.swing.JPanel bottomPanel = null;
    private javax.swing.JButton OK = null;
    private javax.swing.JButton cancel = null;
    private javax.swing.JButton Help = null;

    /**
     * Holds the DevMgrStrings catalog. Tab names, button labels and the commit-order lookups all
     * pass through getMsg, so they stay consistent with each other.
     */
    private com.belnonex.iflow.common.locale.MessageCatalog msgCat = null;

    /**
     * ActivityPropertiesDlg constructor.
     * 
     * @param frame
     *            Frame Parent frame
     * @param activity
     *            Activity Activity for which we are displaying properties.
     * @param wfApp
     *            WFApp Application invoking this dialog.
     */
    public ActivityPropertiesDlg(JFrame frame, Node activity, WFApp wfApp)
            throws ModelException {
        // The dialog is modal, so show() blocks its caller until the dialog is disposed.
        super(frame, true);

        m_frame = frame;
 
        // The plan is taken from the activity itself, so OK applies changes only when the
        // activity's own plan is in edit mode.
        Plan plan = activity.getPlan();

        Log.println(2,
                "ActivityPropertiesDlg: ActivityPropertiesDlg(Frame, Activity, WFApp, TWFRoleManager)");
        msgCat = new com.belnonex.iflow.common.locale.MessageCatalog(
                "com.belnonex.iflow.common.locale.DevMgrStrings");

        setTitle(msgCat.getMsg("Activity Node Properties"));
        addWindowListener(this);
        _docRepos = wfApp.getDocRepository();
        _twfRoleManager = wfApp.getRoleManager();
        _plan = plan;
        _activity = activity;

        // The overridden setSize also records 650x450 as the minimum size.
        setSize(650, 450);
        setResizable(false);

        // Tab panel holds the tabbed pane.
        JPanel tabPanel = new javax.swing.JPanel();
        tabPanel.setLayout(new java.awt.GridLayout(1, 0));

        // Create the tabbed pane of properties panels.
        tabbedPane = new javax.swing.JTabbedPane();
        tabs = new ArrayList();


        String defaultSelectedTabName = "General";

        // Construct the tabs

        setupTabs(frame, activity, wfApp);

        // Select each tab once before choosing the default one
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            tabbedPane.setSelectedIndex(i);
        }
        // The default is looked up by its localized name. If the configuration leaves out General,
        // nothing matches, and the last tab selected by the loop above stays selected.
        setTab(msgCat.getMsg(defaultSelectedTabName));

        tabPanel.add(tabbedPane);
        this.getContentPane().add("Center", tabPanel);

        // Add a panel for the default button(s).
        bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        bottomPanel.setBounds(0, 450, 483, 43);
        this.getContentPane().add("South", bottomPanel);

        // Add OK button.
        OK = new JButton();
        OK.setText(msgCat.getMsg("OK"));
        OK.setActionCommand("OK");
        OK.setBounds(174, 10, 100, 23);
        OK.addActionListener(this);
        bottomPanel.add(OK);

        // Add cancel button.
        cancel = new JButton();
        cancel.setText(msgCat.getMsg("Cancel"));
        cancel.setActionCommand("Cancel");
        cancel.setBounds(215, 10, 100, 23);
        cancel.addActionListener(this);
        bottomPanel.add(cancel);

        // Add Help button.
        Help = new JButton();
        Help.setText(msgCat.getMsg("Help"));
        Help.setActionCommand("Help");
        Help.setBounds(265, 10, 100, 23);
        Help.addActionListener(this);
        bottomPanel.add(Help);

        WindowUtil.sizeDialog(this, 650, 400, true);
    }

    public ActivityPropertiesDlg(JFrame frame, Node activity, WFApp wfApp,
            String tabName) throws ModelException {
        // Builds the whole dialog first, including the default General selection, and then tries
        // to select the requested tab instead.
        this(frame, activity, wfApp);

        m_frame = frame;
        Log.println(2,
                 "ActivityPropertiesDlg: ActivityPropertiesDlg(Frame, Activity, WFApp, TWFRoleManager, selectedTab)");
        // tabName must be a localized tab name. An unknown name leaves General selected.
        setTab(tabName);
    }

    /**
     * This function places the component with the name specified in the
     * tabName param onto the foreground
     * 
     * 
     * @param tabName
     *            The name of the component to bring to the foreground
     */
    protected void setTab(String tabName) {
        Log.println(2, "ActivityPropertiesDlg:setTab:Name="
                + tabName);
        Component cTab;
        // Walks the tabs in order and selects the first one whose component name equals tabName.
        // If none match, the current selection is left as it is.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            cTab = tabbedPane.getComponentAt(i);
            String cName = cTab.getName();
            if (cName.equals(tabName)) {
                tabbedPane.setSelectedComponent(cTab);
                break;
            }
        }
        return;
    }

    /**
     * Standard WindowListener interface methods.
     */
    public void windowOpened(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    private Dimension mySize = null;

    /**
     * After any call to setSize, this returns that size as the minimum; before that, it defers to
     * the superclass.
     */
    public Dimension getMinimumSize() {
        if (mySize != null) {
            return mySize;
        }
        return super.getMinimumSize();
    }

    public void setSize(int w, int h) {
        mySize = new Dimension(w, h);
        super.setSize(w, h);
    }

    /** Override to return alternative tab panel for Forms support */
    protected BasePropertyTabPane getFormTabPanel(JFrame frame, WFApp wfApp, Node activity) {
        // This is the Forms tab that setupTabs uses by default. Subclasses override this method to
        // supply a different tab.
        return new FormTab(frame, wfApp, activity);
    }

    protected void setTab(int number, BasePropertyTabPane tab)
            throws IllegalArgumentException {
        // The valid range is 0 to size−1. For example, with three tabs only 0, 1 and 2 are
        // accepted.
        if (number < 0 || number > tabs.size() - 1) {
            throw new IllegalArgumentException("Invalid tab number");
        }

        // Replaces the entry in the list and the visible tab at the same index, which keeps the
        // two collections parallel.
        tabs.set(number, tab);

        // remove current and add new at same place
        tabbedPane.removeTabAt(number);

        tabbedPane.insertTab(tab.getTabTitle(), null, tab, tab.getToolTipText(),
                number);
    }

    protected void addTab(BasePropertyTabPane tab) {
        // Adds the tab to both the visible pane and the list. A tab added here after the built-in
        // ones is applied last on OK, after the named tabs.
        tabbedPane.addTab(tab.getTabTitle(), null, tab, tab.getToolTipText());
        tabs.add(tab);
    }

    protected void setupTabs(JFrame frame, Node activity, WFApp wfApp) throws ModelException {
        // Each tab is enabled when its English name appears anywhere in this string. For example,
        // "General,Forms" builds only the General and Forms tabs. The tabs always appear in the
        // order of this method, whatever order the configuration uses.
        String tabItems = UIConfigMgr.getActivityNodePropertiesTabs();

        Plan plan = activity.getPlan();

        // General
        String tabName = "General";
        if (tabItems.indexOf(tabName) != -1) {
            // Uses the _activity field, which the constructor has already set to the same node as
            // the parameter.
            PropertiesDefaultPanel generalPanel = new PropertiesDefaultPanel(
                    frame, plan, _activity);

            // The localized name is what setTab and getTabsInCommitOrder match against.
            generalPanel.setName(msgCat.getMsg(tabName));
            tabbedPane.addTab(generalPanel.getTabTitle(), null, generalPanel,
                    generalPanel.getToolTipText());

            // The current name and description are loaded into the panel after it has been added
            // to the pane.
            generalPanel.setWFElementName(_activity.getName());
            generalPanel.setDesc(_activity.getDesc());
            tabs.add(generalPanel);
        }

        // Assignee
        tabName = "Assignee";
        if (tabItems.indexOf(tabName) != -1) {
            // The panel is given the activity's current role and role script to start from.
            TWFRoleScriptSelectionPanel ownerPanel = new TWFRoleScriptSelectionPanel(
                    frame, _twfRoleManager, _docRepos,
                    msgCat.getMsg("Role"), _activity.getRole(),
                    _activity.getRoleScript(), plan);

            ownerPanel.setName(msgCat.getMsg(tabName));
            ownerPanel.setActivity(_activity);
            tabbedPane.addTab(ownerPanel.getTabTitle(), null, ownerPanel,
                    ownerPanel.getToolTipText());
            tabs.add(ownerPanel);
        }

        // User-defined Attributes
        tabName = "User-defined Attributes";
        if (tabItems.indexOf(tabName) != -1) {

            // Built from the plan and the session only; the activity is not passed to this panel.
            TemplateElementViewer userDefinedAttributesPanel = new TemplateElementViewer(
                    plan, wfApp.getWFSession());

            userDefinedAttributesPanel.setName(msgCat.getMsg(tabName));
            tabbedPane
                    .addTab(userDefinedAttributesPanel.getTabTitle(), null,
                            userDefinedAttributesPanel,
                            userDefinedAttributesPanel.getToolTipText());
            tabs.add(userDefinedAttributesPanel);
        }

        // Scripts
        tabName = "Script";
        if (tabItems.indexOf(tabName) != -1) {
            ActivityScriptsPanel scriptPanel = new ActivityScriptsPanel(frame,
                    plan, _activity, _docRepos);

            scriptPanel.setName(msgCat.getMsg(tabName));
            tabbedPane.addTab(scriptPanel.getTabTitle(), null, scriptPanel,
                    scriptPanel.getToolTipText());

            // The activity's prologue and epilogue scripts are loaded into the panel.
            scriptPanel.setPrologueScript(_activity.getPrologueScript());
            scriptPanel.setEpilogueScript(_activity.getEpilogueScript());
            tabs.add(scriptPanel);
        }

        // Forms
        tabName = "Forms";
        if (tabItems.indexOf(tabName) != -1) {
            // Goes through the overridable hook, and the result is kept in formPanel.
            formPanel = getFormTabPanel(frame, wfApp, activity);
            formPanel.setName(msgCat.getMsg(tabName));
            tabbedPane.addTab(formPanel.getTabTitle(), null, formPanel,
                    formPanel.getToolTipText());
            tabs.add(formPanel);
        }

        // Due Date
        tabName = "Due Date";
        if (tabItems.indexOf(tabName) != -1) {
            DueDatePanel duedateTab = new DueDatePanel(wfApp, plan, activity);

            duedateTab.setName(msgCat.getMsg(tabName));
            tabbedPane.addTab(duedateTab.getTabTitle(), null, duedateTab,
                    duedateTab.getToolTipText());
            tabs.add(duedateTab);
        }

        // Timers Panel
        tabName = "Timers";
        if (tabItems.indexOf(tabName) != -1) {
            TimerPanel pnlTimer = new TimerPanel();

            pnlTimer.setName(msgCat.getMsg(tabName));
            // initialize receives the app and activity after the panel has been named, because
            // this panel's constructor takes no arguments.
            pnlTimer.initialize(wfApp, activity);
            tabbedPane.addTab(pnlTimer.getTabTitle(), null, pnlTimer,
                    pnlTimer.getToolTipText());
            tabs.add(pnlTimer);
        }

        // ActionSet Panel
        tabName = "Action Set";
        if (tabItems.indexOf(tabName) != -1) {
            ActivityActionSetPanel actionSetPanel = new ActivityActionSetPanel(
                    frame, wfApp, plan, activity);

            actionSetPanel.setName(msgCat.getMsg(tabName));
            tabbedPane.addTab(actionSetPanel.getTabTitle(), null,
                    actionSetPanel, actionSetPanel.getToolTipText());
            tabs.add(actionSetPanel);
        }

        // Triggers
        tabName = "Triggers";
        if (tabItems.indexOf(tabName) != -1) {
    
            TriggerTabPanel triggerPanel = new TriggerTabPanel(frame, wfApp,
                    plan, activity);

            triggerPanel.setName(msgCat.getMsg(tabName));
            // The tooltip and help file name are set before the visibility check, so they are in
            // place whether or not the tab is shown.
            triggerPanel.setToolTipText(
                                        msgCat.getMsg("Displays Activity Triggers"));
            triggerPanel.setHelpFileName("MakeChoiceTriggers.html");

            // The trigger panel is shown only when it has at least one event type. It is still
            // added to tabs, so it is validated, applied and closed on OK either way.
            if (triggerPanel.getEventTypeCount() > 0) {
                tabbedPane.addTab(triggerPanel.getTabTitle(), null,
                        triggerPanel, triggerPanel.getToolTipText());
            }
            tabs.add(triggerPanel);
        }
    }

    private List getTabsInCommitOrder() {
        // Maps each tab's localized name to its pane. If two tabs share a name, the later one
        // replaces the earlier one, and only that later tab is applied.
        HashMap nameMap = new HashMap(tabs.size());
        Iterator itr = tabs.iterator();
        while (itr.hasNext()) {
            BasePropertyTabPane one = (BasePropertyTabPane) itr.next();
            nameMap.put(one.getName(), one);
        }
        ArrayList commitOrder = new ArrayList();

        // The fixed commit order is General, Script, Assignee, User-defined Attributes, Forms,
        // Timers, Due Date, Action Set, Triggers. Names that are missing are skipped. For example,
        // the tabs [General, Assignee, Script, Forms] give [General, Script, Assignee, Forms].
        Object aTab = nameMap.remove(msgCat.getMsg("General"));
        if (aTab != null) {
            commitOrder.add(aTab);
        }
        aTab = nameMap.remove(msgCat.getMsg("Script"));
        if (aTab != null) {
            commitOrder.add(aTab);
        }
        aTab = nameMap.remove(msgCat.getMsg("Assignee"));
        if (aTab != null) {
            commitOrder.add(aTab);
        }
        aTab = nameMap.remove(msgCat.getMsg("User-defined Attributes"));
        if (aTab != null) {
            commitOrder.add(aTab);
        }
        aTab = nameMap.remove(msgCat.getMsg("Forms"));
        if (aTab != null) {
            commitOrder.add(aTab);
        }
        aTab = nameMap.remove(msgCat.getMsg("Timers"));
        if (aTab != null) {
            commitOrder.add(aTab);
        }
        aTab = nameMap.remove(msgCat.getMsg("Due Date"));
        if (aTab != null) {
            commitOrder.add(aTab);
        }
        aTab = nameMap.remove(msgCat.getMsg("Action Set"));
        if (aTab != null) {
            commitOrder.add(aTab);
        }
        aTab = nameMap.remove(msgCat.getMsg("Triggers"));
        if (aTab != null) {
            commitOrder.add(aTab);
        }
        // Tabs with names outside the fixed list are applied last, in the HashMap's iteration
        // order, which is unspecified.
        Iterator itr1 = nameMap.values().iterator();
        while (itr1.hasNext()) {
            commitOrder.add(itr1.next());
        }

        return commitOrder;
    }
}
