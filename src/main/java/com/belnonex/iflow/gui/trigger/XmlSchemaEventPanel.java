/*
 * An event type panel whose settings are a schema file path in the document repository and a root
 * element name, in place of the base class's data source and listener. validateChanges checks out
 * the schema and loads it, and applyChanges captures the trimmed fields. createHintXml writes
 * those values as SchemaFile and RootElement tags. getBrowser reads the schema on each call and
 * offers every declared element as a data field.
 */
package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.XMLValidator;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.io.File;

import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An event that is an XML document following a schema kept in the document repository; the
 * elements the schema declares are the event's data fields.
 */
public class XmlSchemaEventPanel extends EventTypePanel
{
	/**
	 * The XML Schema namespace; elements are matched by it and their local name, whatever prefix
	 * the schema uses.
	 */
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";
	private JTextField schemaFld = new JTextField(20), rootFld = new JTextField(20);
	private String schema, root;

	public XmlSchemaEventPanel(TriggerTabPanel p, String typeId)
	{
		// The protected constructor adds no listener combo, so rows 0 and 1 belong to this panel's
		// own fields.
		super(p, typeId, p.getMsgCat().getMsg("XML Schema Event"));
		schemaFld.setName("SchemaFile");
		rootFld.setName("RootElement");
		addRow(0, "Schema file:", schemaFld);
		addRow(1, "Root element:", rootFld);
	}

	public void setTrigger(TriggerDef t, Document d)
	{
		clear();
		if (isOwnHint(d))
		{
			// Missing tags show as empty fields.
			String s = DOMUtils.textValueOf(d, "SchemaFile", true), r = DOMUtils.textValueOf(d, "RootElement", true);
			schemaFld.setText(s == null ? "" : s);
			rootFld.setText(r == null ? "" : r);
		}
	}

	public void clear()
	{
		schemaFld.setText("");
		rootFld.setText("");
	}

	public void setEditable(boolean b)
	{
		schemaFld.setEnabled(b);
		rootFld.setEnabled(b);
	}

	private File checkOutSchema() throws Exception
	{
		// Uses the trimmed path as typed; the repository hands back a local File.
		return parent.getWFApp().getDocRepository().checkOut(schemaFld.getText().trim(), false);
	}

	/** The schema file must be given and be a valid XML schema. */
	public boolean validateChanges()
	{
		String path = schemaFld.getText().trim();
		// An empty path fails before any checkout.
		if (path.length() == 0)
		{
			WindowUtil.errDlg(21101, msgCat.getMsg("Schema file:"));
			return false;
		}
		try
		{
			// Any checkout or schema load failure lands in the catch and refuses the change.
			XMLValidator.loadSchema(checkOutSchema().toURI().toURL());
			return true;
		}
		catch (Exception e)
		{
			Log.println(0, "XmlSchemaEventPanel.validateChanges(): " + e);
			WindowUtil.errDlg(21063, path, e);
			return false;
		}
	}

	public void applyChanges()
	{
		schema = schemaFld.getText().trim();
		root = rootFld.getText().trim();
	}

	public StringBuffer createHintXml()
	{
		StringBuffer sb = new StringBuffer();
		// Both tags are always written, even when their values are empty.
		tag(sb, "SchemaFile", schema);
		tag(sb, "RootElement", root);
		return sb;
	}

	/** A browser of the elements the schema declares; null when no schema can be read. */
	public EventBrowser getBrowser()
	{
		// An empty path gives null without an error dialog.
		if (schemaFld.getText().trim().length() == 0)
			return null;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// Schemas with a DOCTYPE declaration fail to parse and end in the catch.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Matches every element declaration at any depth, nested ones included.
			NodeList l = f.newDocumentBuilder().parse(checkOutSchema()).getElementsByTagNameNS(XSD, "element");
			DataItemRef[] fields = new DataItemRef[l.getLength()];
			for (int i = 0; i < fields.length; i++)
			{
				Element e = (Element)l.item(i);
				// Drops everything up to the last colon, so "xs:int" becomes "int".
				String t = e.getAttribute("type").replaceFirst(".*:", "");
				// Types int, integer, long and short map to INTEGER, and decimal, double and float
				// map to BIGDECIMAL. Anything else, such as "xs:date" or a missing type, maps to
				// STRING.
				fields[i] = new EventBrowser.Field(e.getAttribute("name"), t.matches("int|integer|long|short")
					? "INTEGER" : t.matches("decimal|double|float") ? "BIGDECIMAL" : "STRING");
			}
			// Unlike the base class, a new browser is built on every call.
			return new EventBrowser(msgCat.getMsg("Event Data"), fields);
		}
		catch (Exception e)
		{
			Log.println(0, "XmlSchemaEventPanel.getBrowser(): " + e);
			WindowUtil.errDlg(21063, schemaFld.getText(), e);
			return null;
		}
	}
}
