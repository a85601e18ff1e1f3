package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.model.util.*;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import java.io.ByteArrayInputStream;
import javax.xml.parsers.*;
import org.w3c.dom.Element;

/**
 * Reads the catalog of Java action types, "JavaActions.xml" in the server's document store:
 * ActionGroup elements (attribute name) holding Action elements (attribute name; children
 * Description, ClassName, ClassPath, MethodName, EditorClassName).
 */
public class JAXmlParser {
	/** The catalog's root element; an empty catalog if the store has none. */
	public static Element getJavaActionDOM(DocRepository r) throws Exception
	{
		Log.println(2, "JAXmlParser.getJavaActionDOM");
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		f.setExpandEntityReferences(false);
		DocumentBuilder b = f.newDocumentBuilder();
		byte[] doc;
		try {
			doc = r.getDMS().getDocument("JavaActions.xml");
		} catch (DMSException e) {
			Log.println(0, "JAXmlParser.getJavaActionDOM: no catalog, " + e.getMessage());
			return b.newDocument().createElement("JavaActions");
		}
		return b.parse(new ByteArrayInputStream(doc)).getDocumentElement();
	}
}
