package com.belnonex.iflow.common;

import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Node;

/** Escapes text for XML content and checks documents against an XML schema. */
public class XMLValidator
{
    /** The text with the XML markup characters replaced by their entities; null gives "". */
    public static String checkString(String s)
    {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Compiles the schema; throws if it is not a valid XML schema. */
    public static Schema loadSchema(URL schema) throws Exception
    {
        return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema);
    }

    /** Throws a SAXException naming the first fault if the document does not follow the schema. */
    public static void validate(Node doc, URL schema) throws Exception
    {
        loadSchema(schema).newValidator().validate(new DOMSource(doc));
    }
}
