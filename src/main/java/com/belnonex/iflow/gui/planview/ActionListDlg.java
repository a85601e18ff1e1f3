/*
 * Shows the Java Action types read from the document repository's action XML as a tree, and opens
 * the editor for the type the user picks. ActionGroup elements become folders and Action elements
 * become leaves; a generic entry is always added last under the hidden root. Each Action element's
 * child tags are copied into a JavaActionImpl, kept in a table keyed by its localized name.
 * Selecting a leaf records that name; Create or a double-click then closes this dialog and either
 * opens the property dialog or fills the caller's action from the stored type and starts its
 * editor class by reflection.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.AppGui;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.actioneditor.JAXmlParser;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.ComponentManager;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfcore.JavaActionImpl;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Dialog that presents the available Java Action types in a tree.
 */
public class ActionListDlg extends JDialog
                        implements ActionListener,TreeSelectionListener, TreeExpansionListener
{
  /**
   * Its localized text is both the label of the always-present leaf and the value displayActionDlg
   * compares the selection against to open the property dialog directly, without a table lookup.
   */
  static private  final String  GENERIC_JA          = "Generic JavaAction";

  /**
   * Each command string is used as both the button's action command and its component name;
   * actionPerformed dispatches by comparing the command.
   */
  static private final   String  CREATE_ACTION_CMD  = "Create...";

  static private final   String  CLOSE_ACTION_CMD   = "Close";

  static private final   String  HELP_ACTION_CMD    = "Help";

  private  Plan _plan;
  private  Node _node;
  private  NodeInstance _nodeInstance;
  private  DocRepository _docRep;
  private WFSession _wfSession;
  /**
   * The caller's action, which invokeActionEditor overwrites with the chosen type's settings
   * before handing it to the property dialog or editor.
   */
  private  JavaAction action;

  private MessageCatalog msgCat    = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

  private  JTree        tree;

  /**
   * Maps localized action name to the JavaAction built from its XML element; if two actions share
   * a localized name, the later put replaces the earlier, so both leaves open the same type.
   */
  Hashtable     javaActions = new Hashtable();
  /**
   * Text of the selected leaf, or null while a folder or nothing is selected; displayActionDlg
   * does nothing while it is null.
   */
  private  String       localizedActionName   = null;

  /**
   * Set as soon as the DOM is fetched in createTreeModel; isTreeCreated reports whether that
   * happened.
   */
  private  Element      xmlRoot;

  JFrame _frame;

  /**
   * Shared by every instance: holds the collapsed tree's row of the top-level group of the last
   * selected action, so the next dialog opens with that group expanded. -1 means nothing has been
   * selected yet.
   */
  private static int row = -1;

  /**
   * The references are stored before init() because building the tree and the editor calls read
   * them; an exception from init is logged and shown, leaving the dialog without its content.
   */
  public ActionListDlg(JFrame frame, boolean modal,Node node, NodeInstance nodeInstance, Plan plan, DocRepository docRep, JavaAction action, WFSession wfs)
  {
    super(frame, modal);

    Log.println(2, "ActionListDlg(frame,modal,node,nodeInstance,plan,docRep)");
    this._plan    =   plan;
    this._node    =   node;
    this._nodeInstance    =   nodeInstance;
	this.action  = action;
    this._docRep  =   docRep;
	this._wfSession = wfs;
    this._frame = frame;
    try
    {
      init();
    }
    catch (Exception ex)
    {
      Log.println(0, "ActionListDlg: " + ex);
      WindowUtil.errDlg("Add Action", 10030);
      return;
    }
  }

  private void init() throws Exception
  {
    // Create the tree
    DefaultTreeModel treeMdl   =   createTreeModel();
    // createTreeModel has already reported its error and returned null, so no tree or buttons are
    // built.
    if (treeMdl == null)
      return;

    // UIManager's look and feel is global to the process, so this affects every Swing component
    // created afterwards; a failure is reported but the dialog is still built.
    try
    {
      // Set proper look and feel
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception ex)
    {
      Log.println(0, "ActionListDlg.init: " + ex);
      WindowUtil.errDlg(18001, ex);
    }

    if (treeMdl != null)
    {
      // Construct the tree from the model
      tree = new JTree(treeMdl);
      // With the root hidden, the groups and the generic entry appear as the top rows, which is
      // what the stored row value counts.
      tree.setRootVisible(false);
      // Single selection, because valueChanged reads only the last selected path component.
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

      // set the icons
      DefaultTreeCellRenderer renderer   =   new DefaultTreeCellRenderer();
      Resources         resources  =   new Resources(this);
      Image                  image      =   resources.loadImage("leaf.gif");

     renderer.setLeafIcon(new ImageIcon(image));
      tree.setCellRenderer(renderer);
      tree.addTreeSelectionListener(this);
      tree.addTreeExpansionListener(this);
      // Double-clicks go through DoubleClickListener to displayActionDlg, the same path as the
      // Create button.
      tree.addMouseListener(new DoubleClickListener(this));

      buildUI();
      // Expanding after the tree is built and still collapsed, so row equals the group's index
      // under the root; for an action under the second group, row is 1 and that group opens.
      if(row != -1){
        tree.expandRow(row);
      }
    }
  }

  private void buildUI()
  {
    Log.println(2, "buildUI()");
    // Add the scroll pane to this panel.
    JScrollPane   scrollPane  = new JScrollPane();

    this.getContentPane().setLayout(new BorderLayout());

    scrollPane.setBounds(20, 20, 310, 200);
    scrollPane.getViewport().add(tree, null);

    // Construct the title
    JPanel  labelPanel  =   new JPanel(new FlowLayout(FlowLayout.LEFT));
    JLabel  lbl         =   new JLabel(msgCat.getMsg("Select the type of action you would like to create."));

    // Add the label to the panel
    lbl.setBounds(24, 24, 132, 24);
    labelPanel.add(lbl);

    // Construct the button panel
    JPanel      buttonPanel = new JPanel();
    JButton  ok          = new JButton(msgCat.getMsg("Create..."));

    ok.setBounds(72, 264, 84, 28);
    buttonPanel.add(ok);
    ok.setActionCommand(CREATE_ACTION_CMD);
    ok.setName(CREATE_ACTION_CMD);
    ok.addActionListener(this);

    JButton  close       = new JButton(msgCat.getMsg("Cancel"));

    close.setBounds(198, 264, 84, 28);
    buttonPanel.add(close);
    close.setActionCommand(CLOSE_ACTION_CMD);
    close.setName(CLOSE_ACTION_CMD);
    close.addActionListener(this);

    JButton  help        = new JButton(msgCat.getMsg("Help"));

    help.setBounds(324, 264, 84, 28);
    buttonPanel.add(help);
    help.setActionCommand(HELP_ACTION_CMD);
    help.setName(HELP_ACTION_CMD);
    help.addActionListener(this);

    // Construct the panels
    JPanel   panel   =   new JPanel(new BorderLayout());

    panel.add(labelPanel,  BorderLayout.NORTH);
    panel.add(scrollPane,  BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);

    this.getContentPane().setSize(100,100);
    this.getContentPane().add(panel, BorderLayout.CENTER);
    this.setTitle(msgCat.getMsg("Action Type List"));
    WindowUtil.sizeDialog(this, 380, 280, true);
    this.setResizable(false);
  }

  /**
   * Returns null after reporting the error if the DOM cannot be fetched or walked, which makes
   * init skip building the UI.
   */
  private DefaultTreeModel createTreeModel()
  {
    try
    {
      // Create the root of the tree
      DefaultMutableTreeNode  treeroot    = new DefaultMutableTreeNode();
      DefaultTreeModel        treemdl     = new DefaultTreeModel(treeroot);

      // Get the action list from the docRepository
      xmlRoot = JAXmlParser.getJavaActionDOM(_docRep);
      this.addToTree(xmlRoot, treeroot );

      // Make sure the Generic JavaAction is always a child of the root
      DefaultMutableTreeNode genericJA = new DefaultMutableTreeNode(msgCat.getMsg(GENERIC_JA));
      // Added after the XML walk, so the generic entry is always the last top-level row.
      treeroot.add(genericJA);

      return treemdl;
    }
    catch (Exception ex)
    {
      Log.println(0, "ActionListDlg.createTreeModel: " + ex);
      WindowUtil.errDlg("Add Action", 10030);
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Recursive walk: an ActionGroup adds a folder and its children are placed inside it; an Action
   * adds a leaf to the current folder; any other tag adds nothing but its children are still
   * walked under the same folder. Tag names match case-insensitively.
   */
  private void addToTree(Element xmlElmt, DefaultMutableTreeNode baseTreeNode)
  {
    DefaultMutableTreeNode fldr    = baseTreeNode;
    String        elementName = xmlElmt.getTagName();

    // Retrieve the Action Group
    if (elementName.equalsIgnoreCase("ActionGroup"))
    {
      String name   = xmlElmt.getAttribute("name");
      fldr = new DefaultMutableTreeNode(msgCat.getMsg(name));
      baseTreeNode.add(fldr);
    }
    // Retrieve the actions from the action group, and add the name
    // and localized name of the action to the tree
    else if (elementName.equalsIgnoreCase("Action"))
    {
      String name   = xmlElmt.getAttribute("name");
      String localizedName = msgCat.getMsg(name);

      // Create the tree node for the action,
      // and the JavaAction Info for the selected action
      fldr.add(new DefaultMutableTreeNode(localizedName));
      createJavaAction(name, localizedName, xmlElmt);
    }

    // Continue the recursion
    NodeList  nds  =   xmlElmt.getChildNodes();

    for (int i= 0; i < nds.getLength();i++)
    {
      org.w3c.dom.Node n = nds.item(i);
      // Only element nodes are followed, so text, comments and whitespace between tags are
      // skipped.
      if(n != null && n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE){
        Element elmt = (Element) n;
        addToTree(elmt, fldr);
      }
    }
  }

  /**
   * True once the action DOM has been fetched, whether or not the rest of the tree was built.
   */
  public boolean isTreeCreated()
  {
    if (this.xmlRoot == null)
      return false;
    return true;
  }

  /**
   * Copies the Description, ClassName, ClassPath, MethodName and EditorClassName tags into a new
   * JavaActionImpl; a missing tag gives an empty string. If this fails, the leaf already added by
   * addToTree stays in the tree with no table entry, and choosing it later does nothing.
   */
  private void createJavaAction(String actionName, String localizedJavaActionName, Element actionElement)
  {
    try
    {
      JavaAction  javaAction    = new JavaActionImpl();

      javaAction.setActionName    (actionName);
      String tagValue = getChildTagValue  ("Description",actionElement);

      // Description
      javaAction.setActionDescription(tagValue);

      // class Name
      tagValue = getChildTagValue  ("ClassName",actionElement);

      javaAction.setClassName     (tagValue);

      // classPath
      tagValue = getChildTagValue  ("ClassPath",actionElement);
      javaAction.setClassPath    (tagValue);

      tagValue = getChildTagValue  ("MethodName",actionElement);
      javaAction.setMethodName    (tagValue);


      // editor class name
      tagValue = getChildTagValue  ("EditorClassName",actionElement);
      javaAction.setEditorClassName(tagValue);

      //store into hashtable
      javaActions.put(localizedJavaActionName, javaAction);

    }
    catch (Exception ex)
    {
      Log.printStack(0, ex);
      Log.println(0, "ActionListDlg.createJavaAction: " + ex.getMessage());
      WindowUtil.errDlg("Add Action", 20012);
    }
  }

  /**
   * Copies the chosen type's settings into the caller's action, clearing its name to an empty
   * string, then opens an editor for it.
   */
  private void invokeActionEditor(JavaAction ja)
  {
    String  className = ja.getEditorClassName();

    try{

      action.setEditorClassName(className);
      action.setClassName(ja.getClassName());
      action.setMethodName(ja.getMethodName());
      action.setActionDescription(ja.getActionDescription());
      action.setActionName("");
      action.setClassPath(ja.getClassPath());

      // Only an empty editor class name opens the property dialog; a null name reaches
      // Class.forName, which throws, and is reported as an unknown class.
      if ( className != null && className.equals( "" ))
      {
			ActionUDAMapping mapping = new ActionUDAMapping ();

			JDialog dlg = new ActionPropertyDtlsDlg(_frame,_plan,mapping,action,_docRep,true);
			if ( dlg != null )
			{
				WindowUtil.center(dlg);

				ComponentManager compMgr = new ComponentManager();
				compMgr.displayModal ( dlg );
				dlg.dispose();
			}
      }else{
        Log.println(2, " Loading class "+className);
        // The editor class needs a public no-argument constructor and public methods
        // setEditMode(boolean), setJavaAction, setDocRepository, setNode, setPlan, setSession and
        // show(); a missing method throws NoSuchMethodException and lands in the generic catch
        // below.
        Class              exeClass       =  Class.forName(className);
              Object[]              inputValue     =  null;
              Class[]               parameterType  =  null;
              Object                serviceObj     =  exeClass.newInstance();
              Method                exeMethod      =  null;

            // call services setEditMode();
              inputValue     =  new Object[1];
              inputValue[0]  =  new Boolean("true");
              parameterType  =  new Class[1];
              parameterType[0] = boolean.class;
              exeMethod = exeClass.getMethod("setEditMode", parameterType);
              // The setters are called in this fixed order, each with the matching object this
              // dialog was constructed with.
              exeMethod.invoke(serviceObj, inputValue);
            // call services setJavaAction(action);
              inputValue     =  new Object[1];
              inputValue[0]  =  action;
              parameterType  =  new Class[1];
              parameterType[0] = JavaAction.class;
              exeMethod = exeClass.getMethod("setJavaAction", parameterType);
              exeMethod.invoke(serviceObj, inputValue);
          // call services setDocRepository();
              inputValue     =  new Object[1];
              inputValue[0]  =  _docRep;
              parameterType  =  new Class[1];
              parameterType[0] = DocRepository.class;
              exeMethod = exeClass.getMethod("setDocRepository", parameterType);
              exeMethod.invoke(serviceObj, inputValue);
          // call services setNode();

          inputValue     =  new Object[1];
          inputValue[0]  =  _node;
          parameterType  =  new Class[1];
          parameterType[0] = Node.class;
          exeMethod = exeClass.getMethod("setNode", parameterType);
          exeMethod.invoke(serviceObj, inputValue);

          // call services setPlan();
          inputValue     =  new Object[1];
          inputValue[0]  =  _plan;
          parameterType  =  new Class[1];
          parameterType[0] = Plan.class;
          exeMethod = exeClass.getMethod("setPlan", parameterType);
          exeMethod.invoke(serviceObj, inputValue);

          // call services setSession();

          inputValue     =  new Object[1];
          inputValue[0]  =  _wfSession;
          parameterType  =  new Class[1];
          parameterType[0] = WFSession.class;
          exeMethod = exeClass.getMethod("setSession", parameterType);
          exeMethod.invoke(serviceObj, inputValue);

		  // show is called last, after every setter, so the editor has its mode, action,
		  // repository, node, plan and session before it displays.
		  exeMethod = exeClass.getMethod("show", null);
          exeMethod.invoke(serviceObj, null);
      }
    }
    catch (InvocationTargetException ite){
      // Exceptions thrown inside the editor's own methods arrive wrapped, so the cause's message
      // is logged and shown rather than the wrapper's.
      Log.println(0, "ActionListDlg.invokeActionEditor: "+ite.getTargetException().getMessage());
      Log.printStack(0, ite);
      WindowUtil.errDlg(21801, ite.getTargetException().getMessage());
    }
    catch (Exception ex)
    {
      Log.printStack(0, ex);
      Log.println(0, "ActionListDlg.invokeActionEditor: Found unknown class "+className);
      WindowUtil.errDlg(18116, className);
    }
  }

  /**
   * Returns the trimmed text of the last text node found under the elements
   * with the given tag name, or an empty string if there is none.
   */
  private String getChildTagValue(String tagName,Element actionElement){

    String strValue="";
    NodeList  tagElements  = actionElement.getElementsByTagName(tagName);

    for (int k = 0; k< tagElements.getLength(); k++)
    {
      org.w3c.dom.Node  cElement = tagElements.item(k);
      NodeList  elementsList = cElement.getChildNodes();

      for (int m = 0; m < elementsList.getLength(); m++)
      {
        org.w3c.dom.Node         child     = elementsList.item(m);

        if (org.w3c.dom.Node.TEXT_NODE == child.getNodeType())
        {
          // A later text node overwrites an earlier one, and getElementsByTagName searches all
          // descendants, so a same-named tag nested deeper can also supply the value.
          if ( child.getNodeValue() != null ) strValue = child.getNodeValue().trim();
        }
      }
    }
    return strValue;
  }

  public void actionPerformed(ActionEvent event)
  {
    String  actionEvt = event.getActionCommand();

    if (actionEvt.equals(CLOSE_ACTION_CMD))
    {
      this.dispose();
    }
    else if (actionEvt.equals(HELP_ACTION_CMD))
    {
        String tabHelp = "AttachActionSets.html#ListActions";
        // Help is shown through the application registered under the name Toolbar, which is cast
        // to AppGui.
        AppGui ag = (AppGui)AppletList.getApplet("Toolbar");
        ag.showHelpSection(tabHelp);
    }
    else if (actionEvt.equals(CREATE_ACTION_CMD))
    {
      displayActionDlg();
    }
  }

  public void valueChanged(TreeSelectionEvent event)
  {
    DefaultMutableTreeNode selection   =   (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    if (selection == null)
      return;

    // Get the localized JavaAction name and remember the row of its parent
    if (selection.isLeaf())
    {
      // An ActionGroup with no actions is also a leaf, so its name is recorded; since it has no
      // table entry, Create then does nothing. The generic entry is a leaf with a path of length
      // 2, so row becomes -1.
      this.localizedActionName    =   (String)selection.getUserObject();
      TreeNode[] path = selection.getPath();
      // Stores the row that the action's top-level group has in the collapsed tree of the next
      // dialog, its index under the hidden root, so init() can expand the group that holds the
      // action.
      row = path.length > 2 ? path[0].getIndex(path[1]) : -1;
    }
    else
      this.localizedActionName = null;
  }


  private void displayActionDlg()
  {
    if (this.localizedActionName != null)
    {
      // Display the action parameters dialog
      this.dispose();
      // This dialog is disposed first, so the next dialog replaces it. The generic entry is
      // recognized by its localized label, not by the table.
      if (this.localizedActionName.equals(msgCat.getMsg(GENERIC_JA)))
      {
			ActionUDAMapping mapping = new ActionUDAMapping ();

			JDialog dlg = new ActionPropertyDtlsDlg(_frame,_plan,mapping,action,_docRep,true);
			if ( dlg != null )
			{
				WindowUtil.center(dlg);

				ComponentManager compMgr = new ComponentManager();
				compMgr.displayModal ( dlg );
				dlg.dispose();
			}
      }
      else
      {
        // Returns null for a name that has no table entry, such as an empty group or an action
        // whose element could not be read; nothing opens then.
        JavaAction javaAction = (JavaAction)javaActions.get(this.localizedActionName);
        if (javaAction != null)
          invokeActionEditor(javaAction);
      }
    }
  }


  /**
   * Expanding a group selects that group, which valueChanged treats as a folder and clears the
   * chosen action name.
   */
  public void treeExpanded(TreeExpansionEvent evt){
    tree.setSelectionPath(evt.getPath());

  }
  public void treeCollapsed(TreeExpansionEvent evt){
  }

  /**
   * Holds the dialog so a double-click anywhere on the tree runs displayActionDlg with whatever is
   * currently selected.
   */
  static class DoubleClickListener extends MouseAdapter
  {

    private final ActionListDlg listDlg;

    DoubleClickListener(ActionListDlg listDlg)
    {
      this.listDlg = listDlg;
    }

    public void mouseClicked(MouseEvent evt)
    {
      // Open the dialog associated with the javaaction clicked
      if (evt.getClickCount() == 2)
        listDlg.displayActionDlg();
    }
    public void mouseReleased(MouseEvent evt){

    }

    public void mousePressed(MouseEvent evt){

    }

  }
}
