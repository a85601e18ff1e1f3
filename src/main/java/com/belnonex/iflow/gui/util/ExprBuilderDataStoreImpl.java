/*
 * Holds the builder's settings in plain fields and parses JSFunctions.xml afresh on each
 * getFunctions call, turning every Function element into a JSFunction with its parameter names and
 * type. Nothing is cached, so the functions always reflect the repository last given to
 * setDocRepos.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.xml.js.JSFunction;
import com.belnonex.iflow.gui.trigger.EventBrowser;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The expression builder's data; the functions come from JSFunctions.xml (repository or shipped). */
public class ExprBuilderDataStoreImpl implements ExprBuilderDataStore
{
	private DocRepository docRepos;
	private int mask;
	private EventBrowser browser;
	/**
	 * Starts as an empty array, so getDataItemRefs gives no attributes rather than null before
	 * setDataItemRefs; a later setDataItemRefs(null) stores null as is.
	 */
	private DataItemRef[] udas = new DataItemRef[0];

	public void setDocRepos(DocRepository r) { docRepos = r; }
	public void setDisableMask(int m) { mask = m; }
	public int getDisableMask() { return mask; }
	public void setEventBrowser(EventBrowser b) { browser = b; }
	public EventBrowser getEventBrowser() { return browser; }
	public void setDataItemRefs(DataItemRef[] d) { udas = d; }
	public DataItemRef[] getDataItemRefs() { return udas; }

	public Vector getFunctions()
	{
		Vector v = new Vector();
		try
		{
			Document doc = DataSourceConfParser.getXmlConfigFileDocument(docRepos, "JSFunctions.xml");
			// If the parser returns null, l stays null and the loop never runs, so the result is
			// an empty Vector.
			NodeList l = doc == null ? null : doc.getElementsByTagName("Function");
			for (int i = 0; l != null && i < l.getLength(); i++)
			{
				Element f = (Element)l.item(i);
				// getElementsByTagName searches all descendants, so Param elements nested deeper
				// inside a Function are gathered too, in document order.
				NodeList p = f.getElementsByTagName("Param");
				Vector params = new Vector();
				for (int j = 0; j < p.getLength(); j++)
					params.addElement(((Element)p.item(j)).getAttribute("name"));
				v.addElement(new JSFunction(f.getAttribute("name"), params, f.getAttribute("type")));
			}
		}
		catch (Exception e)
		{
			// The failure is only logged at level 0, and the functions already added are still
			// returned, so a bad entry halfway through shortens the list instead of emptying it.
			Log.println(0, "ExprBuilderDataStoreImpl.getFunctions(): " + e);
		}
		return v;
	}
}
