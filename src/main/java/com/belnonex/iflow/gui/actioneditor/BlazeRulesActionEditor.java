/*
 * Shows a modal Swing dialog that edits an action calling one entry point of a rules service. The
 * chosen server config file is parsed as XML from the document repository into root. Its
 * DeployRulesServiceConfig elements fill the service combo, and selecting a service fills the
 * entry point combo from that service's entry point configs. On OK, the checked fields are written
 * back to the action as a quoted, comma-separated argument string in the order file, service,
 * entry point, and populateValues reads that string back in the same order.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.apps.devclient.AppGui;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.server.impl.common.RulesParser;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements the user interface used to edit actions
 * that invoke a rules service entry point.  
 *
 */ 

public class BlazeRulesActionEditor extends ActionEditorImpl 
									implements ActionListener, ItemListener {
	
	private JPanel rulesPanel;
	private JLabel lblName;
	private JTextField txtName;
	private JLabel lblDesc;
	private JTextArea txtDesc;
	private JLabel lblFileName;
	private JLabel lblServiceName;
	private JLabel lblEntryPoint;
	
	private JTextField txtFileName;
	private JComboBox combBoxServiceName;
	private JComboBox combBoxEntryPoint;
	private JButton btnBrw;
	private JButton btnOk;
	private JButton btnCancel;
	private JButton btnHelp;
	private JScrollPane descSpane;
	
	/**
	 * A new dialog is built on each call to show; root holds the parsed config's document element,
	 * replaced by addServices, read by addEntryPoints, and null when no file is loaded or loading
	 * failed.
	 */
	private JDialog dlg;
	private Element root;
	
	/**
	 * buildUI must run first because populateValues and enableControls use the components it
	 * creates; dlg.show then blocks until the dialog closes, since buildUI made it modal.
	 */
	public void show() {
		buildUI();
		
		
		// Any failure while reading a stored argument string is swallowed, so the dialog still
		// opens with whatever fields were filled before the failure.
		try {
			populateValues();
		} 
		catch (Exception e) {
			//Ignore.
		}
		
		
		enableControls();
		dlg.show();
		
	}
	
	private void populateValues() throws Exception {
		
		txtName.setText(action.getActionName());
		txtDesc.setText(action.getActionDescription());
		
		//If it is a new action then don't populate following fields
		if(!brandNewAction){
			
			// Indexes 0 to 2 are read, so a string with fewer than three names throws here and the
			// exception is absorbed by show.
			String[] list = RulesParser.getUdaNames(action.getArgumentsUDANames());
			// Get server config file.
			String token = JSConversions.unquote4JS(list[0].trim());
			txtFileName.setText(token);
			// Loading services first replaces root and refills the service combo, so the following
			// entry point lookup and selection use the stored file.
			addServices(token);
			
			// Get service name.
			token = JSConversions.unquote4JS(list[1].trim());
			// Entry points are filled for the stored service before either combo is selected, so
			// the stored entry point id can be found in the list.
			addEntryPoints(token);
			combBoxServiceName.setSelectedItem(token.trim());
			
			// Get entrypoint Id.
			token = JSConversions.unquote4JS(list[2].trim());
			combBoxEntryPoint.setSelectedItem(token.trim());
			
		}
		
	}

	
	/**
	 * For file C:\rules\cfg.xml, service S and entry E, the result is the three quoted values
	 * joined by commas followed by ,__IEC, with the path stored as C:/rules/cfg.xml; quoting keeps
	 * a comma inside a value from splitting the list.
	 */
	private void updateAction(){
		
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDesc.getText());
		
		// For handling the comma in the arguments
		StringBuffer inputList = new StringBuffer();
		JSConversions.quote4JS(inputList, txtFileName.getText().trim().replace('\\','/'));
		inputList.append(",");
		// Neither selection is null here because actionPerformed checks both before calling this
		// method.
		JSConversions.quote4JS(inputList, combBoxServiceName.getSelectedItem().toString());
		inputList.append(",");
		JSConversions.quote4JS(inputList, combBoxEntryPoint.getSelectedItem().toString());
		inputList.append(",__IEC");
		action.setArgumentsUDANames(inputList.toString());
	}
	
	/**
	 * OK only updates the action when the name and file fields hold more than blanks and a service
	 * and an entry point are chosen. On a failed check it shows an error and focuses the field.
	 * Cancel leaves the action unchanged.
	 */
	public void actionPerformed(ActionEvent event){
		Object obj = event.getSource();
		if (obj == btnOk){
			ModelException me = null;
			// Checks run in field order and the first failure returns, leaving the dialog open so
			// the user can correct that field.
			if(txtName.getText().trim().length() == 0){
				me = new ModelException(21101);
				me.setParam(0, "Action name");
				WindowUtil.errDlg("Invalid Data", me);
				txtName.requestFocus();
				return;
			}
			if(txtFileName.getText().trim().length() == 0){
				me = new ModelException(21101);
				me.setParam(0, "Rules file name");
				WindowUtil.errDlg("Invalid Data", me);
				txtFileName.requestFocus();
				return;
			}
			if(combBoxServiceName.getSelectedItem() == null){
				me = new ModelException(21101);
				me.setParam(0, "Service Name");
				WindowUtil.errDlg("Invalid Data", me);
				combBoxServiceName.requestFocus();
				return;
			}
			if(combBoxEntryPoint.getSelectedItem() == null){
				me = new ModelException(21101);
				me.setParam(0, "Entry Point");
				WindowUtil.errDlg("Invalid Data", me);
				combBoxEntryPoint.requestFocus();
				return;
			}
			updateAction();
			dlg.dispose();
		}		                     
		else if (obj == btnCancel){
			dlg.dispose();
		}
		else if (obj == btnHelp){
			// Get AppGui object from AppletList
			AppGui ag = (AppGui) AppletList.getApplet("Toolbar");
			// call method to show help
			if (ag != null) {
				ag.showHelpSection("RulesActionEditor.html");
			}
		}
		else if (obj == btnBrw){
			// A cancelled browse keeps the current path and services; a chosen path replaces the
			// text and reloads the services, which also replaces root.
			DirectoryDialog dirDlg = new DirectoryDialog(null, true, docRepos, true);
			dirDlg.setTitle(msgCat.getMsg("Select Rule file"));
			WindowUtil.center(dirDlg); 
			
			dirDlg.hideTitleField();
			dirDlg.show();
			if (dirDlg.isCancelled()){
				return;
			}
			txtFileName.setText(dirDlg.getSelectedPath());
			addServices(dirDlg.getSelectedPath());
		}
	}

	/**
	 * The entry point combo, Cancel and Help are not switched here and stay enabled in view mode;
	 * black disabled text keeps read-only values readable.
	 */
	private void enableControls(){
		txtName.setEnabled(inEditMode);
		txtDesc.setEnabled(inEditMode);
		txtFileName.setEnabled(inEditMode);
		combBoxServiceName.setEnabled(inEditMode);
		txtName.setDisabledTextColor(Color.black);
		txtDesc.setDisabledTextColor(Color.black);
		txtFileName.setDisabledTextColor(Color.black);
		btnOk.setEnabled(inEditMode);
		btnBrw.setEnabled(inEditMode);
		
	}
	
	/* builds up the dialog */
	private void buildUI() {
		dlg = new JDialog();
		dlg.setTitle(new StringBuffer()
					.append(msgCat.getMsg("Action editor"))
					.append(" - ")
					 .append(msgCat.getMsg("Set Rules"))
					 	.toString());
		
		rulesPanel = new JPanel();
		lblName = new JLabel();
		txtName = new JTextField();
		lblDesc = new JLabel();
		txtDesc = new JTextArea();
		lblFileName = new JLabel();
		lblServiceName = new JLabel();
		lblEntryPoint = new JLabel();
		
		txtFileName = new JTextField();
		combBoxServiceName = new JComboBox();
		combBoxServiceName.addItemListener(this);
		combBoxEntryPoint = new JComboBox();
		combBoxEntryPoint.addItemListener(this);
		btnBrw = new JButton();
		btnOk = new JButton();
		btnCancel = new JButton();
		btnHelp = new JButton();
		descSpane = new JScrollPane();
		
		txtDesc.setLineWrap(true);
		txtDesc.setWrapStyleWord(true);
		
		// With no layout manager, every component is placed by the absolute bounds set below.
		dlg.getContentPane().setLayout(null);
		
		dlg.setSize(507,350);
		dlg.getContentPane().add(rulesPanel);
		rulesPanel.setLayout(null);
		 rulesPanel.setBounds(12, 12, 492, 330);
		lblName.setText(msgCat.getMsg("Action name"));
		rulesPanel.add(lblName);
		lblName.setBounds(10, 4, 100, 25);
		rulesPanel.add(txtName);
		txtName.setBounds(118, 9, 280, 25);
		lblDesc.setText(msgCat.getMsg("Notes"));
		rulesPanel.add(lblDesc);
		lblDesc.setBounds(10, 39, 100, 25);
		
		rulesPanel.add(descSpane);
		descSpane.getViewport().setView(txtDesc);
		descSpane.setBounds(118, 44, 280, 75);
		
		lblFileName.setText(msgCat.getMsg("Server Config file"));
		rulesPanel.add(lblFileName);
		lblFileName.setBounds(10, 127, 100, 22);
		rulesPanel.add(txtFileName);
		txtFileName.setBounds(118, 129, 280, 25);
		btnBrw.setText(msgCat.getMsg("..."));
		rulesPanel.add(btnBrw);
		btnBrw.setBounds(408, 129, 48, 27);
		rulesPanel.add(combBoxServiceName);
		combBoxServiceName.setBounds(118, 165, 280, 25);
		lblServiceName.setText(msgCat.getMsg("Service Name"));
		rulesPanel.add(lblServiceName);
		lblServiceName.setBounds(10, 163, 100, 22);
		rulesPanel.add(combBoxEntryPoint);
		combBoxEntryPoint.setBounds(118, 200, 280, 25);
		
		lblEntryPoint.setText(msgCat.getMsg("Entry Point"));
		rulesPanel.add(lblEntryPoint);
		lblEntryPoint.setBounds(10, 198, 100, 22);
		btnOk.setText(msgCat.getMsg("OK"));
		rulesPanel.add(btnOk);
		btnOk.setBounds(133, 234, 74, 25);
		btnCancel.setText(msgCat.getMsg("Cancel"));
		rulesPanel.add(btnCancel);
		btnCancel.setBounds(218, 234, 74, 25);
		btnHelp.setText(msgCat.getMsg("Help"));
		rulesPanel.add(btnHelp);
		btnHelp.setBounds(303, 234, 74, 25);
		btnBrw.addActionListener(this);
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		btnHelp.addActionListener(this);
		dlg.setVisible(false);
		dlg.setResizable(false);
		dlg.setModal(true);
		WindowUtil.center(dlg);
	}
	
	/**
	 * Build DOM tree for the given file path and return the document Element.
	 * @param filePath
	 * @return Document Element.
	 */
	private Element getDocRoot(String filePath){
		// Returns null after showing an error dialog when checkout or parsing fails; addServices
		// treats null as an empty service list.
		Element element = null;
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities while parsing the config file
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setXIncludeAware(false);
			docFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = docFactory.newDocumentBuilder();
			String newFileName = filePath;
			// A path with a colon, such as C:/rules/cfg.xml stored by updateAction, is turned back
			// into C:\rules\cfg.xml before checkout.
			if(filePath.indexOf(":") != -1) {
				newFileName = filePath.replace('/','\\');
			}
			File chkOutFile = docRepos.checkOut(newFileName, false);
			Document doc = builder.parse(chkOutFile);
			element = doc.getDocumentElement();
		}
		catch(Exception ex){
			ModelException me = null;
			// Repository and internal model errors are wrapped as they are; any other failure,
			// such as a parse error, is reported as error 21104 naming the path.
			if (ex instanceof DMSException || ex instanceof ModelInternalException){
				me = new ModelException(ex);
			} 
			else {
				me = new ModelException(21104);
				me.setParam(0, filePath);
			}
			WindowUtil.errDlg(filePath, me);
		}
		
		return element;
	}
	
	/**
	 * Give list of service names from the server configuration file.
	 * @param root
	 * @return List of service names.
	 */
	private String[] getServiceNames(Element root){
		// getElementsByTagName searches all descendants in document order, so the names line up
		// with the service elements; a service with no Name text gives an empty string.
		NodeList serviceList = root.getElementsByTagName("DeployRulesServiceConfig");
		String[] serviceNames = new String[serviceList.getLength()];
		for (int j = 0; j < serviceList.getLength(); j++) {
			Element element = (Element) serviceList.item(j);
			serviceNames[j] = getChildNodeValue("Name", element);					
		}
		return serviceNames;
	}
	
	/**
	 * Give list of Entry point Id from the server configuration file.
	 * @param root
	 * @param serviceName
	 * @return List of entry point Id.
	 */
	private String[] getEntryPointIds(Element root, String serviceName){
		// Returns null when no service matches, which addEntryPoints takes as a reason to leave
		// the combo unchanged; with duplicate names the first match wins, and a match with no
		// entry points gives an empty array that clears the combo.
		String[] entryPointIds = null;
		NodeList serviceList = root.getElementsByTagName("DeployRulesServiceConfig");
		for (int i = 0; i < serviceList.getLength(); i++) {
			Element element = (Element) serviceList.item(i);
			if(serviceName.equals(getChildNodeValue("Name", element))){
				NodeList entryPointList = element.getElementsByTagName("DeployRulesServiceEntryPointConfig");
				entryPointIds = new String[entryPointList.getLength()];
				for (int m = 0; m < entryPointList.getLength(); m++) {
					Element entryPointElement = (Element) entryPointList.item(m);
					entryPointIds[m] = getChildNodeValue("EntryPointId", entryPointElement);
				}
				return entryPointIds;
			}
		}
		return entryPointIds;
	}
	
	/**
	 * Return node value from the given tag name and Element.
	 * @param tagName
	 * @param element
	 * @return Node string value.
	 */
	private String getChildNodeValue(String tagName, Element element) {
		// The value is the trimmed text of the last text child of the last matching descendant, so
		// <Name> S1 </Name> gives S1; with no match or no text the result is an empty string.
		String strValue = "";
		
		NodeList tagNodes = element.getElementsByTagName(tagName);
		for (int k = 0; k < tagNodes.getLength(); k++) {
			Node tagNode = tagNodes.item(k);
			NodeList childList = tagNode.getChildNodes();
			for (int m = 0; m < childList.getLength(); m++) {
				Node child = childList.item(m);
				if (Node.TEXT_NODE == child.getNodeType() && child.getNodeValue() != null){
					strValue = child.getNodeValue().trim();
				}
			}
		}
		
		return strValue;
	}
	
	public void itemStateChanged(ItemEvent event){
		
		// Only a selection in the service combo is handled; deselection events and events from the
		// entry point combo, which also has this listener, are ignored.
		if(event.getStateChange() == ItemEvent.SELECTED && event.getSource().equals(combBoxServiceName)){
			addEntryPoints(event.getItem().toString());
		}
		
	}
	
	/**
	 * Replaces root, so later entry point lookups use the newly loaded file. A file that could not
	 * be loaded leaves the service list empty.
	 */
	private void addServices(String filepath){
		root = getDocRoot(filepath);
		String[] sNames = root == null ? new String[0] : getServiceNames(root);
		// The combo is cleared before refilling, so services from an earlier file never remain.
		combBoxServiceName.removeAllItems();
		for(int i = 0; i < sNames.length; ++i)
			combBoxServiceName.addItem(sNames[i]);
	}
	
	/**
	 * A service that is not in the loaded file, or no loaded file, leaves the entry points shown.
	 */
	private void addEntryPoints(String sName){
		String[] ids = root == null ? null : getEntryPointIds(root, sName);
		if (ids == null)
			return;
		combBoxEntryPoint.removeAllItems();
		for(int i = 0; i < ids.length; ++i)
			combBoxEntryPoint.addItem(ids[i]);
	}
    
}
