package com.belnonex.iflow.common;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Small helpers for reading DOM trees. */
public class DOMUtils
{
    /**
     * The text of the first element named tag below n (n a Document or Element), trimmed if asked;
     * null when there is no such element.
     */
    public static String textValueOf(Node n, String tag, boolean trim)
    {
        Element e = n instanceof Document ? ((Document)n).getDocumentElement() : (Element)n;
        NodeList l = e.getElementsByTagName(tag);
        if (l.getLength() == 0)
            return null;
        String s = l.item(0).getTextContent();
        return trim ? s.trim() : s;
    }
}
