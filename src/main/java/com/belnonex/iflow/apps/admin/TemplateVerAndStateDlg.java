/*
 * Shows a modal table of every version of a workflow plan, looked up by the plan's name, with id,
 * name, version, owner, state and comment columns. Depending on the option passed in, it lets an
 * administrator either create a new version from the selected row or change row states. The
 * constructor loads the history into parallel arrays and then builds the Swing UI, whose anonymous
 * table model reads those arrays directly. Selecting a row records its index and state and sets
 * the radio buttons to the one transition allowed. Change State edits the arrays and queues a
 * request, and Ok replays the queue against the admin session before disposing. Create New Version
 * calls the session at once and reloads the history.
 */
package com.belnonex.iflow.apps.admin;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The dialog is its own listener for button and radio clicks, for table selection changes and for
 * key releases in the comment area.
 */
public class TemplateVerAndStateDlg
  extends JDialog
  implements ActionListener, ListSelectionListener, KeyListener {
   
  // buttons and radio buttons
  private JTable m_tblPlanInfo;
  private JScrollPane m_spPlanInfo;
  private JButton m_btnChangeState;
  private JButton m_btnCreateVersion;
  private JButton m_btnCancel;
  private JButton m_btnOk;
  private JRadioButton m_rbPublished;
  private JRadioButton m_rbObsolete; 
  private JRadioButton m_rbNone;
  private ButtonGroup m_bgState;
  // the plan we're working with
  private Plan m_plan;
  /**
   * Id of the plan passed in; retrieveInfo compares each history entry with it to find the row to
   * preselect.
   */
  private long m_planID;
  // options: version or state change
  private int m_nOption;
  // table stuff
  private TableModel m_dmPlanInfo; 
  /**
   * Index of the selected table row, or -1 with no selection; Change State refuses to act while it
   * is -1.
   */
  private int m_nSelRow = -1; 
  private JLabel m_lblPlanInfo; 
  /**
   * m_nCurrentState is the state chosen by the radio buttons for the selected row, and
   * m_nPreviousState is the state the row had when last selected or changed, which drives
   * updateRadioButtons.
   */
  private int m_nCurrentState = 0; 
  private int m_nPreviousState = 0;
  private JTextArea m_taComments;
  private JLabel m_lblComments;
  private JComboBox cbStates;
  private WFAdminSession m_wfas;
  private int m_nStateSel;
  /**
   * Set once a version has been created; callers read it through isNewVersionCreated.
   */
  private boolean m_bNewVersion = false;
  
  /**
   * Row of the passed-in plan within the history, or -1 if no entry has its id.
   */
  private int m_initialSelection=-1;
  
  //plan info members; the table has no rows until the version history is read
  long[] m_lId = new long[0];
  String[] m_name;
  String[] m_owner;
  double[] m_dblVer;    
  int [] m_nState;
  /**
   * Snapshot of the states as loaded; m_nState holds the edited states shown in the table.
   */
  int [] m_nInitState;
  /**
   * Id of the selected row, used as the source plan when creating a version.
   */
  long selected_plan_id; 
  String []  m_strComment;
  /**
   * m_nStateChangeId and m_nStateChangeNew are parallel queues of requested transitions, and
   * m_nStateChangeReq counts the filled entries, which Ok applies in order.
   */
  long [] m_nStateChangeId;
  int [] m_nStateChangeNew;
  int m_nStateChangeReq=0;

  /**
   Minimum column widths.
   */
  private int[] m_nColWidth = {
      60, 
      60,
      60,
      60,
      60,
      300
  };

  static final int TABLE_COLUMN_SIZE = 6;

  /**
   * These indexes address m_strColumnName, m_nColWidth and the table's columns alike, so all three
   * must keep the same order.
   */
  static final int COLUMN_FIRST = 0;
  static final int COLUMN_ID = 0;
  static final int COLUMN_NAME = 1;
  static final int COLUMN_VERSION = 2;
  static final int COLUMN_OWNER = 3;
  static final int COLUMN_STATE = 4;
  static final int COLUMN_DESCRIPTION = 5;

  /* Last column is always described using this define */
  static final int COLUMN_LAST = COLUMN_DESCRIPTION;

  /**
   * keyReleased trims the comment area to this many characters.
   */
  static final int MAX_COMMENT_LENGTH = 256;

  /**
   Version creation option.
   */
  static final int OPTION_CREATE_VERSION = 1;

  /**
   State change option.
   */
  static final int OPTION_CHANGE_STATE = 2;

  /**
   * Header text per column, in COLUMN_* order; its length also sets the model's column count.
   */
  static String[] m_strColumnName = {
	  "ID", "Name", "Version", "Owner", "State", "Description"};

  /** Constructor
   */
  public TemplateVerAndStateDlg(Frame p_frParent, Plan p_plan,
                                int p_nOption, WFAdminSession p_wfas) {
    // The dialog is modal, and the title is set later in constructUI according to the option.
    super(p_frParent, "", true);
    m_nOption = p_nOption;
    // store the plan for subsequent access
    m_plan = p_plan;
    // The id is taken before retrieveInfo because that method compares every history entry against
    // it.
    m_planID = m_plan.getId();
    m_wfas = p_wfas;
    // retrieve the state and version of this plan and all its
    // predecessors
    retrieveInfo();
    // constructUI must follow retrieveInfo, because the table model and the initial row selection
    // read the arrays and m_initialSelection filled there.
    constructUI();
   }

  /**
   Set up the UI elements.
   */
  private void constructUI() {
    setSize(600, 560);
    this.setResizable(false);
    // Both action buttons stay disabled until valueChanged sees a selected row.
    m_btnCreateVersion = new JButton("Create New Version");
    m_btnCreateVersion.setEnabled(false);
    m_btnCreateVersion.addActionListener(this);
    m_btnChangeState = new JButton("Change State");
    m_btnChangeState.setEnabled(false);
    m_btnChangeState.addActionListener(this);
    m_btnCancel = new JButton("Cancel");
    m_btnCancel.addActionListener(this);
    m_btnOk = new JButton("Ok");
    m_btnOk.addActionListener(this);
    // create radio buttons. Note they are disabled
    // a priori.
    String strSpaces = "        ";
    m_rbPublished = new JRadioButton("Published" + strSpaces);
    m_rbObsolete = new JRadioButton("Obsolete" + strSpaces);
    // this is just to clear the selection and is not shown.
    m_rbNone = new JRadioButton();
    m_rbPublished.addActionListener(this); 
    m_rbObsolete.addActionListener(this);
    m_rbNone.addActionListener(this);
    m_rbPublished.setEnabled(false);
    m_rbObsolete.setEnabled(false);
    // group the radio buttons to make them exclusive
    m_bgState = new ButtonGroup();
    m_bgState.add(m_rbPublished);
    m_bgState.add(m_rbObsolete);
    // Adding the hidden m_rbNone to the group lets updateRadioButtons clear both visible buttons
    // by selecting it, since a ButtonGroup cannot otherwise return to no selection.
    m_bgState.add(m_rbNone);

    // the text area for the comments
    m_taComments = new JTextArea( 1, 60 );
    m_taComments.setLineWrap(true);
    m_taComments.setWrapStyleWord(true);
    // add a listener to know if the comments are too long
    m_taComments.addKeyListener(this);
    // etch it with a recessed border
    m_lblComments = new JLabel( "Please enter any comments for the new template version:" );
    Border bdrComments = BorderFactory.createLoweredBevelBorder();
    m_taComments.setBorder( bdrComments );
    setResizable(true);
    // set up main panel to hold table. Selection model code is necessary
    // so that selection events are larger than single cells.
    m_tblPlanInfo = new JTable();
    ListSelectionModel lsm = m_tblPlanInfo.getSelectionModel();
    lsm.addListSelectionListener(this);
    m_tblPlanInfo.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The model must be set before resizeColumns, because the column model it adjusts is built
    // from the table model.
    fillPlanInfoTable();
    m_spPlanInfo = new JScrollPane(m_tblPlanInfo);
    resizeColumns();
    // Lay out the label, the table and the buttons.
    Container cPane = getContentPane();
    cPane.setLayout(new BorderLayout(5, 5));
    JPanel pnlBtns = new JPanel();

    // Version mode shows the comment area with Create New Version and Close; the radio buttons and
    // Change State are not added.
    if (m_nOption == OPTION_CREATE_VERSION) {
      setTitle("Version Creation for Template '" + m_plan.getName() + "'");
      m_lblPlanInfo = new JLabel("");
      pnlBtns.setLayout(new BorderLayout(10, 10));
      // add the comments text area and label
      JPanel pnlComments = new JPanel();
      pnlComments.setLayout(new BorderLayout(5, 5));
      pnlComments.add(m_lblComments, BorderLayout.NORTH);
      pnlComments.add(m_taComments, BorderLayout.CENTER);
      // add a couple of lines of padding to make it look decent
      pnlComments.add(new JLabel("  "), BorderLayout.WEST);
      pnlComments.add(new JLabel("  "), BorderLayout.EAST);
      JPanel pnlVerButtons = new JPanel();
      // Relabelled Close; in this mode the Ok branch of actionPerformed only disposes.
      m_btnOk.setText("Close");
      pnlVerButtons.add(m_btnCreateVersion);
      pnlVerButtons.add(m_btnOk);
      pnlBtns.add(pnlComments, BorderLayout.CENTER);
      pnlBtns.add(pnlVerButtons, BorderLayout.SOUTH);
    }

    // State mode stacks the two visible radio buttons next to Change State, Ok and Cancel;
    // m_rbNone is never added to a panel.
    if (m_nOption == OPTION_CHANGE_STATE) {
      setTitle("State Change for Template '" + m_plan.getName() + "'");
      m_lblPlanInfo = new JLabel("To change state, click on the state.");
      pnlBtns.setLayout(new BorderLayout(10, 10));
      Box pnlRB = new Box(BoxLayout.Y_AXIS);
      pnlRB.add(m_rbPublished);
      pnlRB.add(m_rbObsolete);
      JPanel pnlState = new JPanel();
      pnlState.add(pnlRB);
      pnlState.add(m_btnChangeState);
      pnlState.add(m_btnOk);
      pnlState.add(m_btnCancel);
      pnlBtns.add(pnlState, BorderLayout.WEST);
    } // END OPTION_CHANGE_STATE

    // pnlBtns includes the already constructed
    // buttons panel.
    cPane.add(m_lblPlanInfo, BorderLayout.NORTH);
    cPane.add(m_spPlanInfo, BorderLayout.CENTER);
    cPane.add(pnlBtns, BorderLayout.SOUTH);
    
    // The selection fires valueChanged, which enables buttons and sets the radios, so this must
    // run after all of them exist.
    if(m_initialSelection > -1){
    		//Set the initial selection to the row of the currently displayed template
    		m_tblPlanInfo.addRowSelectionInterval(m_initialSelection, m_initialSelection);
    }
   }

  
  /**
   Sets the columns to appropriate widths.
   */
  private void resizeColumns() {
    // id
    TableColumn tcol = m_tblPlanInfo.getColumnModel().getColumn(COLUMN_ID);
    // Only minimum widths are set, so the table may still widen any column beyond these values.
    tcol.setMinWidth(m_nColWidth[COLUMN_ID]);
    // name
    tcol = m_tblPlanInfo.getColumnModel().getColumn(COLUMN_NAME);
    tcol.setMinWidth(m_nColWidth[COLUMN_NAME]);
    // owner
    tcol = m_tblPlanInfo.getColumnModel().getColumn(COLUMN_OWNER);
    tcol.setMinWidth(m_nColWidth[COLUMN_OWNER]);
    // version
    tcol = m_tblPlanInfo.getColumnModel().getColumn(COLUMN_VERSION);
    tcol.setMinWidth(m_nColWidth[COLUMN_VERSION]);
    // state
    tcol = m_tblPlanInfo.getColumnModel().getColumn(COLUMN_STATE);
    tcol.setMinWidth(m_nColWidth[COLUMN_STATE]);
    // comments
    tcol = m_tblPlanInfo.getColumnModel().getColumn(COLUMN_DESCRIPTION);
    tcol.setMinWidth(m_nColWidth[COLUMN_DESCRIPTION]);
    tcol.setResizable(true);
  }

  
  /**
   * Loads the version history for the plan's name into the parallel arrays, one row per entry in
   * the order the session returns them, and resizes the request queue to the same length. On a
   * ModelException the error is logged and shown, and the fields keep whatever had been assigned
   * before the failure.
   */
  private void retrieveInfo() {
    try {
      PlanVersionHistoryElement[] pvhe = m_wfas.getPlanVersionHistory(m_plan.getName());
      int nNumVer = pvhe.length;
      m_dblVer = new double[nNumVer];
      m_nState = new int[nNumVer];
      m_nInitState = new int[nNumVer];
      m_lId = new long[nNumVer];
      m_name = new String[nNumVer];
      m_owner = new String[nNumVer];
      m_strComment = new String[nNumVer];
      m_nStateChangeId = new long[nNumVer];
      m_nStateChangeNew = new int[nNumVer];
      
      for(int nI = 0; nI < nNumVer; nI++) {
        m_owner[nI] = pvhe[nI].getOwner();
        m_lId[nI] = pvhe[nI].getPlanId();
        if(m_lId[nI] == m_planID){ // Set the initial selection to the BPT currently displayed
        	m_initialSelection = nI;
        } 
        // One plan lookup per version, used only to read its name.
        Plan p = WFObjectFactory.getPlan(m_lId[nI], m_wfas);
        m_name[nI] = p.getName();
        int currState = pvhe[nI].getState();
        m_nState[nI] =  currState;
        // The same value goes into both arrays so that an unchanged row can be recognised later.
        m_nInitState[nI] = currState;
        m_strComment[nI] = pvhe[nI].getVersionComment();
        // Example: major 2 and minor 3 give 2 + 0.3 = 2.3, shown in the Version column.
        m_dblVer[nI] = pvhe[nI].getMajorVersion() + pvhe[nI].getMinorVersion() / 10.0;
      } // END FOR
    }
    catch (ModelException me) {
      Log.println(0, "TemplateVerAndStateDlg.retrieveInfo: " + me);
      WindowUtil.errDlg(10423,
                        me, m_plan.getName());
    }
  }

  // ListSelectionListener interface methods
  public void valueChanged(ListSelectionEvent lse) {
    //ignore extra messages.
    if (lse.getValueIsAdjusting())
      return;
    ListSelectionModel lsm = (ListSelectionModel) lse.getSource();
    if (lsm.isSelectionEmpty()) {
       m_nSelRow = -1;
   }
    else {
      // Find out which indexes are selected.
      int minIndex = lsm.getMinSelectionIndex();
      // Under SINGLE_SELECTION the minimum index is the one selected row, and it indexes the
      // arrays directly because model rows match array positions.
      m_nSelRow = minIndex;
      selected_plan_id = m_lId[minIndex];
      m_nPreviousState = m_nState[m_nSelRow];
      m_btnChangeState.setEnabled(true);
      m_btnCreateVersion.setEnabled(true);
      // Both states start equal to the row's stored state. updateRadioButtons runs after the
      // buttons are enabled so it can disable them again for Private or Deleted rows.
      m_nCurrentState = m_nState[m_nSelRow];
      updateRadioButtons();
    } // ELSE
   }

  /**
   * Offers only the transition allowed from m_nPreviousState: Draft or Obsoleted offers Published,
   * and Published offers Obsolete. Private or Deleted disables both and selects m_rbNone, so
   * getCurrentState returns -1. Any other state leaves the radios as they are.
   */
  private void updateRadioButtons() {
    // reset the radio button
    if(m_nPreviousState == ProcessDefinitionStatesEnum.Draft.value() || m_nPreviousState == ProcessDefinitionStatesEnum.Obsoleted.value()){
      m_rbPublished.setEnabled(true);
      m_rbPublished.setSelected(true);
      m_rbObsolete.setEnabled(false);
    }

    if(m_nPreviousState == ProcessDefinitionStatesEnum.Published.value()){
      m_rbPublished.setEnabled(false);
      m_rbObsolete.setEnabled(true);
      m_rbObsolete.setSelected(true);
    }
    // can't change a state that is private or deleted
    if(m_nPreviousState == ProcessDefinitionStatesEnum.Private.value() ||
       m_nPreviousState == ProcessDefinitionStatesEnum.Deleted.value()) {
      m_btnChangeState.setEnabled(false);
      m_rbPublished.setEnabled(false);
      m_rbObsolete.setEnabled(false);
      m_rbNone.setSelected(true);
    } // END PRIVATE OR DELETED

  }

  /**
   * Handles the same events as actionPerformed, except that Change State queues nothing. Ok
   * instead compares every row's final state with its loaded state, and a row moved from Draft to
   * Obsolete is published first and then obsoleted.
   */
  public void old_actionPerformed(ActionEvent ae) {
     
      
      Object objSrc = ae.getSource();
    if(objSrc == m_btnCreateVersion ) {
      
      String strComments = m_taComments.getText();
      
      // replace the linefeeds with spaces.
      String comments = "";
      // Rebuilds the text one character at a time, turning every '\n' into a space, so "a\nb"
      // becomes "a b"; '\r' and all other characters are kept.
      for (int i =0; i < strComments.length();i++) {
         char ch = strComments.charAt(i);
         if(ch == '\n'){
            comments = comments + (new Character(' ').toString());
         }
         else {
           comments =  comments + (new Character(ch).toString());
         }
      }
      strComments = comments;

	  long lNewVerId = 0;

	  try {
		Plan selectedPlan = WFObjectFactory.getPlan(selected_plan_id, m_wfas);
		lNewVerId = m_wfas.createPlanVersion(selectedPlan.getName(), strComments, selectedPlan.getVersion()); 
                
		Log.println(0, "TemplateVerAndStateDlg.old_actionPerformed: ");
		WindowUtil.infoDlg(18054,
						 m_plan.getName() + ": ID=" + lNewVerId);
		m_taComments.setText("");
        // Reloading lets the table, which reads the arrays, show the new version.
        retrieveInfo();
	    m_tblPlanInfo.revalidate();
	    m_tblPlanInfo.repaint();
	    m_bNewVersion = true;
	  }
	  catch (ModelException me) {
	    Log.println(0, "TemplateVerAndStateDlg.old_actionPerformed: " +
					me);
	    WindowUtil.errDlg(10422,
						    me, m_plan.getName());
	  }
	} // END CREATE VERSION
	
    if (objSrc == m_btnChangeState) {
      if(m_nSelRow >= 0) {
        m_nCurrentState = getCurrentState();
        // if published, revoke older publish versions
        if(m_nCurrentState == ProcessDefinitionStatesEnum.Published.value() ) {
        // Every row currently Published is demoted locally before the selected row is set, so at
        // most one row shows Published.
        for (int i =0;i < m_nState.length;i++) {
           if(m_nState[i] == ProcessDefinitionStatesEnum.Published.value())
              m_nState[i] = ProcessDefinitionStatesEnum.Obsoleted.value();
        }
        }
        
      String strState = getStateString(m_nCurrentState);
      m_nState[m_nSelRow] = m_nCurrentState;
      m_nPreviousState = m_nCurrentState;
      // toggle the radio buttons
      updateRadioButtons();
      m_tblPlanInfo.revalidate();
      m_tblPlanInfo.repaint();
      // LOG
      Log.println(0, "TemplateVerAndStateDlg.old_actionPerformed: ");
      WindowUtil.infoDlg(18053,
                         m_plan.getName() + " from " + "\'v" +
                         m_dblVer[m_nSelRow] + "\'" + " to " + "\'" +
                         strState + "\'");
       
    }
    else { // no row selected
      Log.println(0, "TemplateVerAndStateDlg.old_actionPerformed: no selection");
        WindowUtil.errDlg(18409,
                  "version state change");
      } // END ELSE
   } // END STATE CHANGE

   if (objSrc == m_btnOk ) {
      // execute the state changes
      if (m_nOption   == OPTION_CHANGE_STATE)   {
         try {
            // Rows whose state still equals their loaded state make no call; the case numbers are
            // those getStateString names Published and Obsolete.
            for (int nI = 0; nI < m_lId.length; nI++) {
               switch(m_nState[nI]) {
               case 1:
                  if(m_nState[nI] != m_nInitState[nI])
                     m_wfas.publishPlan(m_lId[nI]);
                  break;
               case 3:
                  if(m_nState[nI] != m_nInitState[nI]) {
                    if(m_nInitState[nI] == ProcessDefinitionStatesEnum.Draft.value())
                      m_wfas.publishPlan(m_lId[nI]);
                    m_wfas.obsoletePlan(m_lId[nI]);
                  }
                  break;
               default:
                  break;
               }
             }
         }
         catch (ModelException me) {
           Log.println(0, "TemplateVerAndStateDlg.old_actionPerformed: " + me);
            WindowUtil.errDlg(10417, me);
         } // END CATCH

      } // END IF

      dispose();
   }

    if (objSrc == m_btnCancel) {
        dispose();
    }

    if (objSrc == m_rbPublished) {
      m_nCurrentState = ProcessDefinitionStatesEnum.Published.value();
    }

    if (objSrc == m_rbObsolete) {
      m_nCurrentState = ProcessDefinitionStatesEnum.Obsoleted.value();
   }
    
  } // END old_actionPerformed
  
  /**
   * Dispatches on the event source. Radio clicks only record the chosen state, and nothing reaches
   * the server until Create New Version or Ok is pressed.
   */
  public void actionPerformed(ActionEvent ae) {
     
      Object objSrc = ae.getSource();
    Log.println(2,"TmplVerAndStateDlg:actionPerformed:source="+ae.toString());
    // create a new version
    if(objSrc == m_btnCreateVersion ) {
      
      String strComments = m_taComments.getText();
      
      // replace the linefeeds with spaces.
      String comments = "";
      // Same linefeed-to-space pass as in old_actionPerformed, so the session receives the comment
      // on a single line.
      for (int i =0; i < strComments.length();i++) {
         char ch = strComments.charAt(i);
         if(ch == '\n'){
            comments = comments + (new Character(' ').toString());
         }
         else {
           comments =  comments + (new Character(ch).toString());
         }
      }
      strComments = comments;

	  long lNewVerId = 0;

	  try {
		// The button is enabled only after a row is selected, so selected_plan_id holds that row's
		// id, and the version is built from that plan's name and version rather than from m_plan.
		Plan selectedPlan = WFObjectFactory.getPlan(selected_plan_id, m_wfas);
		lNewVerId = m_wfas.createPlanVersion(selectedPlan.getName(), strComments, selectedPlan.getVersion()); 
                
        Log.println(2, "TemplateVerAndStateDlg.actionPerformed: ");
		WindowUtil.infoDlg(18054,
						 m_plan.getName() + ": ID=" + lNewVerId);
		m_taComments.setText("");
        // retrieveInfo replaces the arrays, and the model reads the fields on every call, so
        // revalidate and repaint are enough to show the new row.
        retrieveInfo();
	    m_tblPlanInfo.revalidate();
	    m_tblPlanInfo.repaint();
	    m_bNewVersion = true;
	  }
	  catch (ModelException me) {
	    Log.println(0, "TemplateVerAndStateDlg.old_actionPerformed: " +
					me);
	    WindowUtil.errDlg(10422,
						    me, m_plan.getName());
	  }
	} // END CREATE VERSION
	
    // change plan state
    if (objSrc == m_btnChangeState) {
      if(m_nSelRow >= 0) {
        // With m_rbNone selected this gives -1, which is queued and later skipped by the default
        // branch on Ok.
        m_nCurrentState = getCurrentState();
        // if published, revoke older publish versions
        if(m_nCurrentState == ProcessDefinitionStatesEnum.Published.value() ) {
        // Only the selected row's request is queued; the rows demoted here change only in the
        // displayed state.
        for (int i =0;i < m_nState.length;i++) {
           if(m_nState[i] == ProcessDefinitionStatesEnum.Published.value())
              m_nState[i] = ProcessDefinitionStatesEnum.Obsoleted.value();
        }
        }
        
        // save the request for later, growing the request lists when full
        if (m_nStateChangeReq >= m_nStateChangeId.length) {
          // The queue grows to twice its count plus one: with 3 versions the arrays hold 3, so the
          // fourth request grows them to 7, and an empty history grows them from 0 to 1.
          long[] newIds = new long[m_nStateChangeReq * 2 + 1];
          int[] newStates = new int[newIds.length];
          System.arraycopy(m_nStateChangeId, 0, newIds, 0, m_nStateChangeReq);
          System.arraycopy(m_nStateChangeNew, 0, newStates, 0, m_nStateChangeReq);
          m_nStateChangeId = newIds;
          m_nStateChangeNew = newStates;
        }
        m_nStateChangeId[m_nStateChangeReq] = m_lId[m_nSelRow];
        m_nStateChangeNew[m_nStateChangeReq] = m_nCurrentState;
        m_nStateChangeReq++;
        
      String strState = getStateString(m_nCurrentState);
      // Storing the new state as the previous one makes updateRadioButtons offer the reverse
      // transition next; after Published it offers Obsolete.
      m_nState[m_nSelRow] = m_nCurrentState;
      m_nPreviousState = m_nCurrentState;
      // toggle the radio buttons
      updateRadioButtons();
      m_tblPlanInfo.revalidate();
      m_tblPlanInfo.repaint();
      // LOG
      Log.println(2, "TemplateVerAndStateDlg.actionPerformed: ");
      WindowUtil.infoDlg(18053,
                         m_plan.getName() + " from " + "\'v" +
                         m_dblVer[m_nSelRow] + "\'" + " to " + "\'" +
                         strState + "\'");
       
    }
    else { // no row selected
      Log.println(0, "TemplateVerAndStateDlg.actionPerformed: no selection");
        WindowUtil.errDlg(18409,
                  "version state change");
      } // END ELSE
   } // END STATE CHANGE

   if (objSrc == m_btnOk ) {
      // if we are changing state, do so.
      if (m_nOption   == OPTION_CHANGE_STATE)   {
         try {
            // Requests run in the order queued, so a row published and later obsoleted ends
            // obsoleted. A ModelException stops the remaining requests and is shown, and the
            // dialog still closes.
            for (int nI = 0; nI < m_nStateChangeReq; nI++) {
               switch(m_nStateChangeNew[nI]) {
               case 1:
                  // Case 1 and case 3 are the numbers getStateString names Published and Obsolete;
                  // other values make no call.
                  m_wfas.publishPlan(m_nStateChangeId[nI]);
                  break;
               case 3:
                  m_wfas.obsoletePlan(m_nStateChangeId[nI]);
                  break;
               default:
                  break;
               }
             }
         }
         catch (ModelException me) {
             Log.println(0, "TemplateVerAndStateDlg.actionPerformed: " + me);
            WindowUtil.errDlg(10417, me);
         } // END CATCH

      } // END IF

      // In version mode Ok reaches this point directly and only closes the dialog.
      dispose();
   }

    if (objSrc == m_btnCancel) {
        dispose();
    }

    if (objSrc == m_rbPublished) {
      m_nCurrentState = ProcessDefinitionStatesEnum.Published.value();
    }

    if (objSrc == m_rbObsolete) {
      m_nCurrentState = ProcessDefinitionStatesEnum.Obsoleted.value();
   }
    
  } // END actionPerformed

  /**
   getCurrentState returns the current selected state.
   */
  private int getCurrentState() {
    // Stays -1 when neither visible radio button is selected, which happens when m_rbNone holds
    // the group's selection.
    int nRetVal = -1;
    if (m_rbPublished.isSelected()) {
      nRetVal = ProcessDefinitionStatesEnum.Published.value();
    }
    if (m_rbObsolete.isSelected()) {
      nRetVal = ProcessDefinitionStatesEnum.Obsoleted.value();
    }
    return nRetVal;
  }

  /**
   Returns the string for a given state.
   */
  final String getStateString(int nState) {
    String strState;
    // Uses the same 0 to 4 numbering as the Ok switches; any other value is shown as Undefined and
    // logged.
    switch (nState) {
      case 0:
        strState = "Draft";
        break;
      case 1:
        strState = "Published";
        break;
      case 2:
        strState = "Private";
        break;
      case 3:
        strState = "Obsolete";
        break;
      case 4:
        strState = "Deleted";
        break;
      default:
        strState = "Undefined";
        Log.println(2,"tvsd:getStateString:undefined state="+nState);
        break;
    }
    return strState;
  }

  /**
   Fills the plan info table with the plan info previously retrieved.
   */
  private void fillPlanInfoTable() {
      buildTableDataModel();
    m_tblPlanInfo.setModel(m_dmPlanInfo);
  }

  /**
   Builds the actual table data model. The
   code traverses all plan descriptions, building the table contents.
   */
  private  void buildTableDataModel() {

    // The anonymous model keeps no copy; every call reads the dialog's current arrays, so
    // reassigning them in retrieveInfo changes the rows.
    m_dmPlanInfo = new AbstractTableModel() {

      public int getColumnCount() {
        return m_strColumnName.length;
      }

      public int getRowCount() {
        // m_lId starts as an empty array, so the table has zero rows if the history was never
        // loaded.
        return m_lId.length;
      }

      public String getColumnName(int col) {
        return m_strColumnName[col];
      }

      public Object getValueAt(int row, int col) {
        // set up the version column. Another approach
        // is to reserve two columns for major and minor version
        if (col == COLUMN_VERSION) {
          // Shown as text, for example "2.3" for major 2 and minor 3.
          return new Double(m_dblVer[row]).toString();
        }
        if (col == COLUMN_STATE) {
            return getStateString(m_nState[row]);
        }

        if (col == COLUMN_NAME) {
          return m_name[row];
        }
        if (col == COLUMN_OWNER) {
          return m_owner[row];
        }

        if (col == COLUMN_ID) {
	  //don't use the ID of TemplateID@Version
	  //use the ID of the template.
	  String id = new Long(m_lId[row]).toString();
	  int at_index = id.indexOf('@');
	  if(at_index >= 0)
	     return id.substring(0,at_index);
	  else
	     return id;
        }

        // Any column not matched above, which is only COLUMN_DESCRIPTION, shows the version
        // comment.
        return m_strComment[row];
      }

      public Class getColumnClass(int c) {
        // Each column reports the runtime class of its row-0 value.
        return getValueAt(0, c).getClass();
      }

      public boolean isCellEditable(int row, int col) {
        // can't alter the content of the cells
        return false;
      }

    	/**
    	 Postcondition: no-op
    	 */
      public void setValueAt(Object value, int row, int col) {}

    };

  }

  /**
   * @return whether a new version was created
   */
  public boolean isNewVersionCreated() {
    // True once Create New Version has succeeded at least once in this dialog.
    return m_bNewVersion;
  }

  // KeyListener interface methods. Notify user if the comments
  // are more than the allowed number of characters.
  public void keyReleased(KeyEvent ke) {
    // Checked after every key release, so text pushed over the limit is caught on the next
    // release. Example: 260 characters shows the error dialog and keeps the first 256.
    String strC = m_taComments.getText();
    if (strC.length() > TemplateVerAndStateDlg.MAX_COMMENT_LENGTH) {
      Log.println(0, "TemplateVerAndStateDlg.keyReleased: " + strC);
      WindowUtil.errDlg(ErrorMessage.getErrorString(
          18246),
                        18040,
                        "Version comments", strC,
                        Integer.toString(TemplateVerAndStateDlg.
                                         MAX_COMMENT_LENGTH));
      m_taComments.setText(strC.substring(0,
          TemplateVerAndStateDlg.MAX_COMMENT_LENGTH));
    }
  }

  public void keyPressed(KeyEvent ke) {}
  public void keyTyped(KeyEvent ke) {}
}; // class TemplateVerAndStateDlg
