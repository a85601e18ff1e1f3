package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ActivityNodeInstance;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.VotingActivityNodeInstance;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for editing an activity's Due Date.
 */
@SuppressWarnings("serial")
public class DueDatePanel extends BasePropertyTabPane {
    /**
     * The process that we are watching.
     */
    private ProcessInstance process = null;
    
    /**
     * The activity definition.
     */
    private Node actNodeDef;
    
    /**
     * The process definition.
     */
    private Plan plan;
    
    /**
     * The activity instance.
     */
    private NodeInstance nodeInst = null;
    
    /**
     * Panel for specifying a timer value.
     */
    private TimerTypePanel typePnl;
    
    /**
     * Panel for showing the timer actions.
     */
    private TimerActionPanel actionPnl;
    
    /**
     * The flag indicating design time or run time.
     */
    private boolean editMode;
    
    /**
     * The timer  wrapper--a wrapper class for timer information
     */
    private TimerDefEx timerWrapper;
   
    /**
     * A list of labels with keys as the labels.
     */
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    
    /**
     * Constructs a new panel.
     * 
     * @param wfapp The workflow application.
     * @param pl The process definition.
     * @param actNode The activity definition.
     * @throws ModelException On a model exception.
     */
    public DueDatePanel(WFApp wfapp, Plan pl, Node actNode) throws ModelException {
        // -1 means no current due date, so the design-time panel never shows the status block.
        init(wfapp, pl, actNode, -1L);
    }
   
    /** 
     * Constructs a new panel.
     * 
     * @param wfapp The workflow application.
     * @param pl The process definition.
     * @param ni The activity definition.
     * @param pi The process instance corresponding to the panel.
     * @throws ModelException On model exceptions.
     */
    public DueDatePanel(WFApp wfapp, Plan pl, NodeInstance ni, ProcessInstance pi) throws ModelException {
        this.process = pi;
        this.nodeInst = ni;
        // The definition is looked up in the plan by the instance's node id.
        this.actNodeDef = pl.getNode(ni.getNodeId());
        // ddtime stays -1 when the instance has no due date or is neither of the two activity
        // instance types.
        long ddtime = -1L;
        if(ni instanceof ActivityNodeInstance) {
            Date dd = ((ActivityNodeInstance)ni).getDueDate();
            if (dd != null) ddtime = dd.getTime();
        } else if(ni instanceof VotingActivityNodeInstance) {
            Date dd = ((VotingActivityNodeInstance)ni).getDueDate();
            if (dd != null) ddtime = dd.getTime();
        }
        init(wfapp, pl, this.actNodeDef, ddtime);
    }
    
    /**
     * Initializes the due date panel.
     * 
     * @param wfapp The workflow application.
     * @param pl The process definition.
     * @param actNode The activity definition.
     * @param currentDueDateExpTime The current due date expiration time.
     * @throws ModelException On model exceptions.
     */
    private void init(WFApp wfapp, Plan pl, Node actNode, long currentDueDateExpTime)
    throws ModelException {
        // Any Throwable from these steps is printed and not rethrown, so the constructor returns
        // normally.
        try {
            this.actNodeDef = actNode;
            this.plan = pl;
            this.editMode = this.plan.isInEditMode();
            // buildUI creates typePnl and actionPnl, so it must run before they are used below.
            buildUI(currentDueDateExpTime);
            this.actionPnl.initialize(wfapp, this.editMode, this.plan, this.actNodeDef);
            // Must follow actionPnl.initialize, because displayDueDate pushes the timer into
            // actionPnl.
            displayDueDate(actNode.getDueDateDef());
            this.typePnl.setEnabled(this.editMode);
            this.actionPnl.setEnabled(this.editMode);
        } catch(Throwable t) { t.printStackTrace(); }
    }
    
    /**
     * Apply any editing changes.
     */
    @Override
    public void applyChanges() {
        // Outside edit mode, or when init failed before the timer was read, the definition is
        // left untouched.
        if( !this.editMode || this.timerWrapper == null ) return;
        //
        // Build the timer def
        //
        try {
            String timeval = this.typePnl.getTime();
			// A time value that fails validation clears the due date and removes its data items.
			if (this.isValidTimeValue(this.typePnl.getType(), timeval)) {
                this.timerWrapper.setType(this.typePnl.getType());
                this.timerWrapper.setTimeValue(timeval);
                // make udas for action params
                Hashtable table = this.timerWrapper.getDataItems();
                Iterator itr = table.keySet().iterator();
                while( itr.hasNext() ) {
                    String name = (String)itr.next();
                    DataItemRef di = (DataItemRef)table.get(name);
                    addUda(name, di.getType(), di.getValue());
                }
                // Set only after the UDAs it refers to exist.
                this.actNodeDef.setDueDateDef(this.timerWrapper.getTimerDef());
            } else{
                this.actNodeDef.setDueDateDef(null);
                removeTimerDataItems(this.timerWrapper);
            }
        } catch(ModelException mex) {
            Log.println(0, "DueDatePanel.applyChanges: " + mex);
            WindowUtil.errDlg(10433, mex);
            mex.printStackTrace();
        }
    }
    
    /**
     * Add a UDA to the correct context.
     * 
     * @param name The name of the UDA.
     * @param type The type of the UDA.
     * @param value The value of the UDA.
     * @throws ModelException On model exceptions.
     */
    private void addUda(String name, String type, String value) throws ModelException { 
        Log.println(2, "DueDatePanel.addUdas(): name=" +
                name + ", type=" + type + ", value=" + value);
        // An existing item is removed and re-added, which replaces its type and value.
        DataItemRef item = getUda(name);
        if( this.process != null ) {
            if( item != null ) this.process.removeDataItem(name);
            item = this.process.addDataItem(name, type, value);
        } else {
            if( item != null ) this.plan.removeDataItemRef(name);
            item = this.plan.addDataItemRef(name, type, value);
        }
    }

    /**
     * Return the UDA from the correct context.
     * 
     * @param udaName The name of the UDA.
     * @return  The UDA reference, or null.
     * @throws ModelException On model exceptions.
     */
    private DataItemRef getUda(String udaName) throws ModelException {
        // The process context takes precedence over the plan.
        if( this.process != null ) return this.process.getDataItem(udaName);
        return this.plan.getDataItemRef(udaName);
    }

    /** 
     * Remove any data items for the timer.
     * 
     * @param forTimer The timer for which to remove data items.
     * @throws ModelException On model exceptions.
     */
    private void removeTimerDataItems(TimerDefEx forTimer) throws ModelException {
        Log.println(2, "DueDatePanel.removeDataItems()");
        // Names with no matching item are skipped.
        Iterator itr = forTimer.getDataItems().keySet().iterator();
        while( itr.hasNext() ) {
            String strName = (String)itr.next();
            if( this.process != null ) {
                if( this.process.getDataItem(strName) != null ) this.process.removeDataItem(strName);
            } else {
                if( this.plan.getDataItemRef(strName) != null ) this.plan.removeDataItemRef(strName);
            }
        }
    }

    /** 
     * Return the title of the panel.
     * 
     * @return The title.
     */
    public String getTabTitle() {
        return this.msgCat.getMsg("Due Date");
    }
    
    /**
     * Display the due date for the activity.
     * 
     * @param td The timer definition.
     * @throws ModelException or model errors.
     */
    private void displayDueDate(TimerDef td) throws ModelException {
        Log.println(2, "DueDatePanel.displayDueDate()");
        // The periodic option is always hidden on this panel.
        this.typePnl.setPeriodicVisible(false);
        if( td != null ) {
            // td.getTime() names a UDA whose value holds the time, so that UDA must exist in the
            // current context.
            this.typePnl.setType(td.getType(), getUda(td.getTime()).getValue());
            this.typePnl.setTime(getUda(td.getTime()).getValue());
            // gather data items included in the plan and for the process (if available) for parameter mapping
            DataItemRef[] udas = this.plan.getDataItemRefs();
            // At run time the process's data items replace the plan's for parameter mapping.
            if( this.process != null ) udas = this.process.getDataItems();
            this.timerWrapper = new TimerDefEx(1, udas, td);
            this.actionPnl.displayTimerActions(this.timerWrapper);
        } else {
            String nm = this.actNodeDef.getName() + this.msgCat.getMsg("Due Date");
            // Keeps the last 30 characters, e.g. a 40-character name keeps characters 10..39.
            if( nm.length() > 30 ) nm = nm.substring(nm.length() - 30);
            this.timerWrapper = new TimerDefEx(1,
                                               this.plan.getDataItemRefs(),
                                               nm);
            this.typePnl.setType(this.timerWrapper.getTimerDef().getType(), "");
            this.typePnl.setTime("");
            this.actionPnl.displayTimerActions(this.timerWrapper);
        }
    }
    
    /**
     * Builds the Due Dates Panel.
     * 
     * @param currentDueDateExpTime The expiration time.
     */
    private void buildUI(long currentDueDateExpTime) {
        setToolTipText(this.msgCat.getMsg("DUE_DATE_TOOLTIP"));
        setHelpFileName("DefineDueDate.html");
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // panel for type
        this.typePnl =  new TimerTypePanel();
        Dimension d = this.typePnl.getPreferredSize();
        d.width = 650;
        this.typePnl.setMinimumSize(d);
        this.typePnl.setPreferredSize(d);
        add(this.typePnl);
        // panel for timer actions
        this.actionPnl = new TimerActionPanel();
        add(this.actionPnl);
        // show the current due date expiration time (if any)
        if( currentDueDateExpTime > 0 && this.process != null) {
            JPanel statPnl = new JPanel();
            statPnl.setLayout(new BoxLayout(statPnl, BoxLayout.X_AXIS));
            statPnl.setBorder(BorderFactory
                            .createTitledBorder(this.msgCat.getMsg("Status")));
                            statPnl.setMinimumSize(new Dimension(this.actionPnl.getWidth(), statPnl.getPreferredSize().height));

            // The state icon is added only in state 3.
            if( this.nodeInst.getState() == 3 ) {
                // running
                Resources rsrc = new Resources(this);
                Image img = null;
                // A future time gets the clock image, and a time at or before now gets the warning
                // image.
                if( currentDueDateExpTime > System.currentTimeMillis() ) {
                    // not expired
                    img = rsrc.loadImage("clock.jpg");
                } else {
                    // expired
                    img = rsrc.loadImage("warning.jpg");
                }
                statPnl.add(new JLabel(new ImageIcon(img)));
                statPnl.add(Box.createHorizontalStrut(5));
            }
            statPnl.add(new JLabel(this.msgCat.getMsg("EXPIRATION_TIME_KEY")));
            statPnl.add(Box.createHorizontalStrut(10));
            Date dt = new Date(currentDueDateExpTime);
            // Medium date and time style in the default locale.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
            statPnl.add(new JLabel(df.format(dt)));
            statPnl.add(Box.createHorizontalGlue());
            add(statPnl);
        }
        // buttons
        JPanel btmPanel = new JPanel();
        // The Clear button exists only at design time and is disabled outside edit mode.
        if( this.process == null ) {
            JButton clearBtn = new JButton(this.msgCat.getMsg("Clear"));
            clearBtn.setActionCommand("Clear");
            clearBtn.setEnabled(this.editMode);
            clearBtn.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent evt) {
                   if( evt.getActionCommand().equals("Clear") ) {
                       // Type 0 with "0" and an empty time fails isValidTimeValue, so the next
                       // applyChanges removes the due date.
                       DueDatePanel.this.typePnl.setType(0, "0");
                       DueDatePanel.this.typePnl.setTime("");
                       DueDatePanel.this.actionPnl.displayTimerActions(null);
                   }
               }
            });
            btmPanel.add(clearBtn);
        }
        add(btmPanel);
        add(Box.createVerticalGlue());
    }
    
    /**
     * Checks whether the time value is usable for the given timer type.
     * 
     * @param timerType The timer type.
     * @param timeValue The time value.
     * @return True if the time value is valid, else, false.
     */
    private boolean isValidTimeValue(int timerType, String timeValue) {
        // Timer types not listed here always pass.
        boolean retval = true;
        
        switch (timerType) {
            case 0:
                // For type 0, an empty value or "0" is invalid.
                if( timeValue.length() == 0 || timeValue.equals("0") ) retval = false;
                break;
            case 1:
                // For type 1 the value is epoch milliseconds, and a past time is invalid. A
                // non-numeric or empty value throws NumberFormatException, which applyChanges does
                // not catch.
                long timerTime = Long.parseLong(timeValue);
                if (timerTime < System.currentTimeMillis()) retval = false;
                break;
            case 4:
                // For type 4, a value is invalid if it is empty, or if it ends with "T(00:00:00);"
                // without starting with "BD(".
                if( timeValue.length() == 0 || (!timeValue.startsWith("BD(") &&
                        timeValue.endsWith("T(00:00:00);"))) retval = false;
                break;
            default:
        }
        return retval;
    }
}
