package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.XMLValidator;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.planview.ExpressionBuilderDlg;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.mozilla.javascript.JSParser;
import org.mozilla.javascript.JScriptScanner;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *  This tab allows the user to set the event that will trigger the workflow-process. It also contains
 *  the event filter expression and a drop-down list of event types.
 *
 */
public class EventTrigTab extends BaseTriggerPropTab{
	/** Trigger Event Types are configured in an XML file. This is the name of the file */
	private static final String TRIG_EVT_TYPES_XML_CONF_FILE_NAME = "TriggerEventDef.xml";
	/** Trigger Event Types are configured in an XML file. This is the name of a tag in that file */
	private static final String EVENT_TYPE_CONF_XML_TAG    = "TriggerEventType";
	/** Trigger Event Types are configured in an XML file. This is the name of a tag in that file */
	private static final String UI_CLASS_CONF_XML_TAG      = "UiPanelClassName";
	/** Trigger Event Types are configured in an XML file. This is the name of a tag in that file */
	private static final String ID_CONF_XML_TAG            = "Id";
	/** Trigger Event Types are configured in an XML file. This is the name of a tag in that file */
	public static final String DISPLAY_NAME_CONF_XML_TAG  = "Name";
	/** Trigger Event Types are configured in an XML file. This is the name of a tag in that file */
	public static final String DATASOURCE_NAME_CONF_XML_TAG = "DataSourceName";
	/** Event Filter Expressions are serialized to XML. This is the name of the tag containing the filter expression */
	public static final String EVENT_DATA_FILTER_CONF_XML_TAG = "EventDataFilter";
	/** Trigger Event Listeners are configured in an XML file. This is the name of a tag in that file */
	public static final String LISTENER_CONF_XML_TAG          = "Listener";

	/** Element of the hint XML tag. Used when building the xml representation. */
	private static final String START_OF_HINT_XML     = "<TriggerHint>";
	/** Element of the hint XML tag. Used when building the xml representation. */
	private static final String HINT_START_EVT_TYPE_XML = "<EventTypeName>";
	/** Element of the hint XML tag. Used when building the xml representation. */
	private static final String HINT_START_COND_EXPR_XML = "</EventTypeName><ConditionalExpr>";
	/** Element of the hint XML tag. Used when building the xml representation. */
	private static final String HINT_END_COND_EXPR_XML = "</ConditionalExpr>";
	/** Element of the hint XML tag. Used when building the xml representation. */
	private static final String END_OF_HINT_XML       = "</TriggerHint>";

	/** Used to look up localized UI text */
	private MessageCatalog msgCat;
	/** This is the parent UI component that is using this tab to provide information */
	private TriggerTabPanel parent;

	/** Contains the EventTypePanels keyed by their display name */
	private TreeMap eventTypePnls;
	/** The event-source drop down combo box */
	private JComboBox evtTypeCombo = new JComboBox();
	/** The event filter expression text field */
	private JTextField condTxtFld = new JTextField();
	/** The ExpressionBuilder button */
	private JButton exprBtn = new JButton();
	/** The trigger currently being viewed */
	private TriggerDef viewingTrg;
	/** The child Event panel that hosts the chosen event-source specific panel */
	private JPanel topPnl, currEvtPnl;
	/** The list event listener objects */
	private ArrayList lstnrs;

    /**
	 * Constructor
	 *
	 * @param par the TriggerTabPanel that is using this as a tab.
	 */
	EventTrigTab(TriggerTabPanel par) {
		parent = par;
		msgCat = par.getMsgCat();
		// buildUI must run before loadEventTypePanels, because loading fills evtTypeCombo and the
		// constructor then places a panel into topPnl.
		buildUI();
		lstnrs = new ArrayList();
		eventTypePnls = new TreeMap();
		loadEventTypePanels();
		//This is just to set the combo box to the first source.
		if (evtTypeCombo.getItemCount() > 0) {
			evtTypeCombo.setSelectedIndex(0);
			currEvtPnl = (EventTypePanel) eventTypePnls.get(evtTypeCombo.getSelectedItem());
			topPnl.add(currEvtPnl, new GridBagConstraints(2,0,1,1,0.0,0.0,
					   GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
					   new Insets(0,30,0,35),0,0));

		}

		// The listener is added only after the initial selection and panel placement, so
		// construction fires no event type change. setSelectedItem in loadFromHintXml does fire
		// it, swapping the panel and notifying listeners. Reselecting the current item fires
		// nothing.
		evtTypeCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					topPnl.remove(currEvtPnl);
					currEvtPnl = (EventTypePanel) eventTypePnls.get(evtTypeCombo.getSelectedItem());
					// These are the same constraints as the initial placement, so the swapped
					// panel lands in the same cell: column 2, right of the label and the combo.
					topPnl.add(currEvtPnl, new GridBagConstraints(2,0,1,1,0.0,0.0,
							   GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
							   new Insets(0,30,0,35),0,0));
					fireEventChange(evtTypeCombo.getName());
					topPnl.validate();
					topPnl.repaint();
				}
			}
		});
	}

	/**
	 * Build the UI.
	 */
	private void buildUI() {
		setToolTipText(msgCat.getMsg("Define Event to Fire Trigger"));

		//The upper section containing event source drop-down
		topPnl = new  JPanel();
		topPnl.setLayout(new GridBagLayout());
		topPnl.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Event")));
		JLabel evtTypeLbl = new JLabel(msgCat.getMsg("Event Type:"));
		topPnl.add(evtTypeLbl,new GridBagConstraints(0,0,1,1,0.0,0.0,
				   GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
				   new Insets(5,40,5,0),0,0));
		topPnl.add(evtTypeCombo,new GridBagConstraints(1,0,1,1,0.0,0.0,
				   GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
				   new Insets(5,5,5,5),0,0));
		Dimension sizeIt = new Dimension(600,125);
		topPnl.setMinimumSize(sizeIt);
		topPnl.setPreferredSize(sizeIt);
		add(topPnl);

		evtTypeCombo.setName("EventTypeCombo");
		//the lower section containing condition expression
		JPanel conditionPnl = new JPanel();
		conditionPnl.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Event Filter")));
		conditionPnl.setLayout(new GridBagLayout());
		sizeIt = new Dimension(600,75);
		conditionPnl.setMinimumSize(sizeIt);
		conditionPnl.setPreferredSize(sizeIt);
		Dimension d = new Dimension(200,20);
		condTxtFld.setMinimumSize(d);
		condTxtFld.setPreferredSize(d);
		exprBtn.setText(msgCat.getMsg("A+B..."));
		// The button stays disabled until setEditable(true) is called.
		exprBtn.setEnabled(false);
		exprBtn.setName("A+B...");
		exprBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				StringBuffer sb = new StringBuffer(condTxtFld.getText());
				ExprBuilderDataStore options = new ExprBuilderDataStoreImpl();
				options.setDocRepos(parent.getWFApp().getDocRepository());
				options.setDisableMask(ExprBuilderConstants.UDA);
				EventTypePanel activePnl = (EventTypePanel) eventTypePnls.get(evtTypeCombo.getSelectedItem());
				if(activePnl != null) {
					options.setEventBrowser(activePnl.getBrowser());
				}
				// create Expression Builder & show it
				ExpressionBuilderDlg dlg = new ExpressionBuilderDlg(msgCat.getMsg("Expression Builder"), options, sb);
				if (dlg != null) {
					WindowUtil.center(dlg);
					dlg.show();
					dlg.dispose();

					try {
						// An empty result from the builder leaves the current filter text
						// unchanged.
						if (sb.toString().length() > 0) {
							condTxtFld.setText(
								JScriptScanner.getRepresentation(sb.toString(), ""));
						}
					} catch (Exception ex) {
						Log.println(0,
									"EventTrigTab.actionPerformed(): " + ex);
						WindowUtil.errDlg(19000, ex);
					}
				}
			}
		});
		condTxtFld.setName("FilterExpression");
		JLabel explnFilterLbl = new JLabel(msgCat.getMsg("Only process events where:"));
		conditionPnl.add(explnFilterLbl,new GridBagConstraints(0,0,1,1,0.0,0.0,
				   GridBagConstraints.WEST,GridBagConstraints.NONE,
				   new Insets(0,5,0,0),0,0));
		conditionPnl.add(condTxtFld,new GridBagConstraints(0,1,1,1,0.0,0.0,
				   GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
				   new Insets(0,5,5,0),125,0));
		conditionPnl.add(exprBtn,new GridBagConstraints(1,1,1,1,0.0,0.0,
				   GridBagConstraints.CENTER,GridBagConstraints.NONE,
				   new Insets(0,10,5,106),0,0));
		add(conditionPnl);
	}

	/**
	 * Used to inject a trigger into the UI
	 *
	 * @param viewTrg the smart object to manipulate.
	 */
	public void setTrigger(TriggerDef viewTrg){
		// Extract preselected event source from hint
		viewingTrg = viewTrg;
		Document dom = null;

		try {
			String hintXml = viewingTrg.getHint();
			if ((hintXml != null) && (hintXml.length() > 0)) {
				// A missing or empty hint, or a failed parse, leaves dom null. Errors are shown
				// but do not stop the loop below, so every panel still gets the trigger with a
				// null DOM.
				dom = loadFromHintXml(hintXml);
			}
		} catch (ModelException mex) {
			Log.println(0,
						"EventTrigTab.setTrigger(): " + mex);
			WindowUtil.errDlg(mex.getErrorCode(), mex);
		}

		catch (Throwable t) {
			Log.println(0,
						"EventTrigTab.setTrigger(): " + t);
			WindowUtil.errDlg(21056, t);
		}

		//Pass the preloaded DOM on to every event panel.
		Iterator itr = eventTypePnls.values().iterator();
		while(itr.hasNext()) {
			((EventTypePanel) itr.next()).setTrigger(viewTrg, dom);
		}
	}

	/**
	 * Clear and reset UI DOM to a neutral state
	 */
	public void clear(){
		// The event type selection is not reset, only the filter text and each panel.
		condTxtFld.setText("");
		Iterator itr = eventTypePnls.values().iterator();
		while(itr.hasNext()) {
			((EventTypePanel) itr.next()).clear();
		}
	}

	/**
	 * Perform any operations before the UI is closed.
	 */
	public void close() {
		//close all event panels.
		Iterator itr = eventTypePnls.values().iterator();
		while(itr.hasNext()) {
			((EventTypePanel) itr.next()).close();
		}
	}

	/**
	 * Enables or disables the combo, filter and builder button, and passes the same state to every
	 * event panel.
	 */
	public void setEditable(boolean canEdit){
		evtTypeCombo.setEnabled(canEdit);
		condTxtFld.setEnabled(canEdit);
		exprBtn.setEnabled(canEdit);
		//need to propagate the change to all event panels.
		Iterator itr = eventTypePnls.values().iterator();
		while(itr.hasNext()) {
			((EventTypePanel) itr.next()).setEditable(canEdit);
		}
	}

	/**
	 * Return number of possible trigger-event sources.
	 *
	 * @return number of possible trigger-event sources.
	 */
	public int getEventTypeCount(){
		return eventTypePnls.size();
	}

    /**
	 * Apply the changes made in the UI to the trigger-object with which it was 'injected'.
	 *
	 */
	public void applyChanges(){
		// Nothing is written unless a trigger was injected and the plan is in edit mode.
		if ((viewingTrg != null) && (parent.getPlan().isInEditMode())) {
			try {
				// This removes all the control conditions set on the trigger object
				for (int i = (viewingTrg.getControlConditions().length - 1); i >= 0; i--) {
					viewingTrg.deleteControlCondition(i);
				}

				// Rebuild the xml representing all possible UI settings
				EventTypePanel activePnl = (EventTypePanel) eventTypePnls.get(evtTypeCombo.getSelectedItem());

				//invalid XML characters are escaped by createHintXml
				String condExpr = condTxtFld.getText().trim();
				StringBuffer hintXmlSb = createHintXml(condExpr);
				//append the event specific hint
				if(activePnl != null) {
					// The panel applies its own settings before its hint fragment is built.
					activePnl.applyChanges();
					hintXmlSb.append(activePnl.createHintXml());
				}
				// createHintXml leaves TriggerHint open, so the closing tag must come after the
				// panel's own fragment. The panel fragment then sits inside TriggerHint next to
				// EventTypeName and ConditionalExpr.
				hintXmlSb.append(END_OF_HINT_XML);

				// Set the new xml text into the trigger object
				viewingTrg.setHint(hintXmlSb.toString());

				// An empty filter adds no control condition, so after the delete loop the trigger
				// has none.
				if (condExpr.length() > 0) {
					// Add the new filter control condition
					viewingTrg.addControlCondition(condExpr);
				}

				// The injected trigger must be a CacheTriggerDefImpl. Any other TriggerDef fails
				// here with a ClassCastException, which the ModelException handler below does not
				// catch.
				CacheTriggerDefImpl cachedTrig = (CacheTriggerDefImpl)viewingTrg;
				// link the trigger to the event-panel for access to the actual
				// event definition.
				cachedTrig.setRelatedEventTypePnl(activePnl);

			} catch (ModelException mex) {
				Log.println(0,
							"EventTrigTab.applyChanges(): " + mex);
				WindowUtil.errDlg(mex.getErrorCode(), mex);
			}
		}
	}

    /**
	 * Validate changes: an event type must be available, the active event panel must
	 * accept its settings and the filter expression must parse.
	 *
	 * @return true if all the settings are valid.
	 */
	public boolean validateChanges(){
		boolean valid = true;

		// With no event types, this returns at once and skips the panel and filter checks.
		if (evtTypeCombo.getItemCount() == 0) {
			// There are no available evt sources...
			WindowUtil.errDlg(21051,
							  EVENT_TYPE_CONF_XML_TAG);
			return false;
		}

		//let the current event panel perform it's own validations.
		EventTypePanel activePnl = (EventTypePanel) eventTypePnls.get(evtTypeCombo.getSelectedItem());
		if(activePnl != null) {
			// A failing panel does not stop validation, so a bad filter is still reported in the
			// same pass.
			if(!activePnl.validateChanges())
				valid = false;
		}

		// Text fields are 'open' - we don't know what they may contain..
		String condexpr = condTxtFld.getText().trim();
		if (condexpr.length() > 0) {
			JSParser jsparse = new JSParser();
			jsparse.initContext();

			try {
				// The filter is only parsed, never evaluated. Any exception from the parser counts
				// as invalid.
				jsparse.getParseTree(new StringReader(condexpr), "");
			} catch (Exception ex) {
				WindowUtil.errDlg(21060,
								  condexpr);
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Set up UI fields based upon the attributes and settings obtained from the hint.
	 *
	 * @param hintXml the xml that contains the settings of this UI.
	 * @return the parsed Document representing the hint xml data..
	 */
	private Document loadFromHintXml(String hintXml) throws Exception{
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// the hint never carries a DTD, so refuse one to keep external entities out
		docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = docFactory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(hintXml)));
		String s = DOMUtils.textValueOf(doc.getDocumentElement(), "EventTypeName", true);
		// EventTypeName is required. Without it, 21056 is raised and no panel is selected.
		if (s == null) {
			throw new ModelException(21056L, s);
		}

		boolean unknownEvtType = true;
		Iterator itr = eventTypePnls.values().iterator();
	    while(itr.hasNext()) {
			EventTypePanel onePnl = (EventTypePanel) itr.next();
			// The hint stores the type Id, but the combo holds display names, so the matching
			// panel maps one to the other.
			if (onePnl.getTypeId().equals(s)) {
				evtTypeCombo.setSelectedItem(onePnl.getDisplayName());
				unknownEvtType = false;
				break;
			}
		}

		// An Id that no loaded panel has raises 21051, and the combo keeps its current selection.
		if (unknownEvtType) {
			throw new ModelException(21051L, s);
		}

		s = DOMUtils.textValueOf(doc.getDocumentElement(), "ConditionalExpr", true);
		// ConditionalExpr is optional. When it is absent, the text field keeps whatever it held
		// before.
		if (s != null) {
			condTxtFld.setText(s);
		}
		return doc;
	}

	/**
	 * Create the hint xml representing the current settings of this UI.
	 *
	 * @param conditionalExpression the condition expression xml attribute
	 * @return xml set from given properties.
	 */
	private StringBuffer createHintXml(String conditionalExpression){
		// For type id T and filter F this gives
		// "<TriggerHint><EventTypeName>T</EventTypeName><ConditionalExpr>F</ConditionalExpr>",
		// with T and F as XMLValidator.checkString returns them. The caller appends the closing
		// tag.
		StringBuffer sb = new StringBuffer(START_OF_HINT_XML);
		sb.append(HINT_START_EVT_TYPE_XML);
		EventTypePanel currPnl = (EventTypePanel) eventTypePnls.get(evtTypeCombo.getSelectedItem());
		sb.append(XMLValidator.checkString(currPnl.getTypeId()));
		sb.append(HINT_START_COND_EXPR_XML).append(XMLValidator.checkString(conditionalExpression));
		sb.append(HINT_END_COND_EXPR_XML);

		return sb;
	}

	/**
	 * Load the possible event types from config file building maping between
	 * label and hiden panel to show the settings for that panel
	 */
	private void loadEventTypePanels() {
		try {
			Document eventConfDoc = DataSourceConfParser.getXmlConfigFileDocument(parent.getWFApp().getDocRepository(),
									TRIG_EVT_TYPES_XML_CONF_FILE_NAME);
			// the config may not have been loaded,
			// e.g. when the docRepository doesnt exist.
			if (eventConfDoc != null) {
				// Collect the configured event types.
				NodeList evtDefs = eventConfDoc.getElementsByTagName(EVENT_TYPE_CONF_XML_TAG);
				for(int i=0; i<evtDefs.getLength(); i++) {
					// Each entry has its own try, so a broken entry is reported with 21052 and the
					// rest still load.
					try{
						Node n = evtDefs.item(i);
						String typeId = DOMUtils.textValueOf(n, ID_CONF_XML_TAG, true);
						if (typeId != null && typeId.length() != 0) {
							String clazzName = DOMUtils.textValueOf(n, UI_CLASS_CONF_XML_TAG, true);
							if(clazzName != null && clazzName.length() != 0) {
								Class clazz = Class.forName(clazzName);
								// now call constructor...
								Class[] types = new Class[] { TriggerTabPanel.class, Node.class, String.class };
								Object[] args = new Object[] {parent, n, typeId};
								// The panel class needs a public constructor taking
								// (TriggerTabPanel, Node, String). It receives this entry's config
								// node and its Id.
								EventTypePanel one = (EventTypePanel) clazz.getConstructor(types).newInstance(args);
								// Panels are keyed by display name. A later entry with the same
								// name replaces the earlier one, and the combo lists only one of
								// them.
								eventTypePnls.put(one.getDisplayName(), one);
							} else {
								WindowUtil.errDlg(21051, UI_CLASS_CONF_XML_TAG);
							}
						} else {
							WindowUtil.errDlg(21051, ID_CONF_XML_TAG);
						}
					} catch(Exception ex) {
						Log.println(0,
										"EventTrigTab.loadEventTypePanels(): " + ex);
						ex.printStackTrace();
						WindowUtil.errDlg(21052, ex);
					}
				}
			}
			// Add the xml schema panel, then fill evtTypeCombo.
			XmlSchemaEventPanel xmlP = new XmlSchemaEventPanel(parent, "xmlschema");
			eventTypePnls.put(xmlP.getDisplayName(), xmlP);
			// The combo is filled in TreeMap key order, so the items are sorted by display name.
			// Index 0 is the first name in that order.
			Iterator itr=eventTypePnls.keySet().iterator();
			while(itr.hasNext()) {
				EventTypePanel etp = (EventTypePanel)eventTypePnls.get(itr.next());
				evtTypeCombo.addItem(etp.getDisplayName());
			}
		} catch (Exception ex) {
			Log.println(0,
						"EventTrigTab.loadEventTypePanels(): " + ex);
			ex.printStackTrace();
			WindowUtil.errDlg(21052, ex);
		}
	}

    /**
     * Listeners are registered here and on every panel, so they hear changes from the combo and
     * from inside the panels. Panels exist from construction, so a listener added later still
     * reaches all of them.
     */
    public void addEventTypeChangeListener(EventTypeChangeListener lstnr) {
		lstnrs.add(lstnr);
		Iterator itr=eventTypePnls.values().iterator();
		while(itr.hasNext()) {
			((EventTypePanel)itr.next()).addEventTypeChangeListener(lstnr);
		}
	}

	/**
	 * This mirrors addEventTypeChangeListener, removing the listener here and from every panel.
	 */
	public void removeEventTypeChangeListener(EventTypeChangeListener lstnr) {
		lstnrs.remove(lstnr);
		Iterator itr=eventTypePnls.values().iterator();
		while(itr.hasNext()) {
			((EventTypePanel)itr.next()).removeEventTypeChangeListener(lstnr);
		}
	}

	public void fireEventChange(String propertyName){
		// The source name is fixed to "EventPanel". From the combo, propertyName is
		// "EventTypeCombo".
		EventTypeChangeEvent evt = new EventTypeChangeEvent(this, "EventPanel", propertyName);
		Iterator itr = lstnrs.iterator();
		while(itr.hasNext()) {
			((EventTypeChangeListener) itr.next()).eventTypeChanged(evt);
		}
	}

	/**
	 * Returns null when no event type is selected or no panel matches the selection.
	 */
	public EventBrowser getEventBrowser() {
		EventTypePanel currPnl = (EventTypePanel) eventTypePnls.get(evtTypeCombo.getSelectedItem());
		if(currPnl == null)
			return null;
		else
			return currPnl.getBrowser();
	}

	public String getTabTitle() {
		return msgCat.getMsg("Event");
	}
}
