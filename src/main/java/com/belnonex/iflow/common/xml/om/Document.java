/*
 * Turns one struct into an XML DOM and back by reflection over its public fields. For writing,
 * callers create an empty Document, call setRoot once and take toString. For reading, they parse a
 * string with the String constructor and call getRoot with the expected class. The write and read
 * methods recurse in step: leaf values become element text, arrays become "i" children and structs
 * become one child per field. The two sides match elements by name, not by position.
 */
package com.belnonex.iflow.common.xml.om;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Base64;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document holding one struct: each public field (not static or transient) becomes an
 * element of its name, arrays hold one "i" element per item, byte arrays are base64 text and a
 * null value is marked null="1". Reading builds the struct back from the same elements.
 */
public class Document
{
	private org.w3c.dom.Document dom;

	public Document()
	{
		try {
			// The checked parser-configuration failure is rethrown unchecked, so this constructor
			// declares no exception.
			dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public Document(String xml) throws Exception
	{
		// Malformed XML throws here, and Archive wraps that as PrivateDataException.
		dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public void setRoot(String name, Object struct) throws Exception
	{
		Element root = dom.createElement(name);
		dom.appendChild(root);
		// The root is written with the struct's runtime class, while reading uses whatever class
		// getRoot is given.
		write(root, struct.getClass(), struct);
	}

	public Object getRoot(Class type) throws Exception
	{
		return read(dom.getDocumentElement(), type);
	}

	public String toString()
	{
		try {
			// A Transformer with no stylesheet copies the DOM unchanged into the string.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(dom), new StreamResult(sw));
			return sw.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	private static boolean stored(Field f)
	{
		// getFields lists only public fields, so a private serialVersionUID never reaches this
		// test. A public static or transient field is skipped both when writing and when reading.
		return (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0;
	}

	private void write(Element e, Class type, Object v) throws Exception
	{
		// The null test comes first, so a null String, array or struct all end up as an empty
		// element marked null="1", and read tests for that mark before anything else.
		if (v == null) {
			e.setAttribute("null", "1");
		} else if (type.isPrimitive() || type == String.class) {
			e.setTextContent(v.toString());
		} else if (type == byte[].class) {
			// byte[] is tested before the general array case, so the bytes become one base64 text
			// rather than one "i" per byte; for example {1, 2, 3} becomes "AQID".
			e.setTextContent(Base64.getEncoder().encodeToString((byte[])v));
		} else if (type.isArray()) {
			for (int i = 0; i < Array.getLength(v); i++) {
				Element item = dom.createElement("i");
				e.appendChild(item);
				// An empty array leaves the element with no children, which read returns as a
				// zero-length array, not null.
				write(item, type.getComponentType(), Array.get(v, i));
			}
		} else {
			Field[] fields = type.getFields();
			for (int i = 0; i < fields.length; i++) {
				if (!stored(fields[i]))
					continue;
				Element child = dom.createElement(fields[i].getName());
				e.appendChild(child);
				// The field's declared type is passed down, so a value of a subclass is written
				// with the declared type's fields only.
				write(child, fields[i].getType(), fields[i].get(v));
			}
		}
	}

	private Object read(Element e, Class type) throws Exception
	{
		if (e.hasAttribute("null"))
			return null;
		String text = e.getTextContent();
		if (type == String.class)
			return text;
		// Array.newInstance(type, 1) yields, say, an int[1]. Its element 0 comes back as an
		// Integer, whose static valueOf(String) parses the text; "42" becomes 42.
		if (type.isPrimitive())
			return Array.get(Array.newInstance(type, 1), 0).getClass().getMethod("valueOf", String.class).invoke(null, text);
		if (type == byte[].class)
			return Base64.getDecoder().decode(text.trim());
		if (type.isArray()) {
			// Only direct "i" children count, so the items of a nested array stay with their own
			// element.
			Node[] items = children(e, "i");
			Object a = Array.newInstance(type.getComponentType(), items.length);
			for (int i = 0; i < items.length; i++)
				Array.set(a, i, read((Element)items[i], type.getComponentType()));
			return a;
		}
		// The class needs a no-argument constructor that reflection can call.
		Object o = type.getDeclaredConstructor().newInstance();
		Field[] fields = type.getFields();
		for (int i = 0; i < fields.length; i++) {
			Node[] c = children(e, fields[i].getName());
			// A field with no matching element keeps the value its constructor set, such as "" or
			// an empty array. When several elements share the name, only the first is read.
			if (stored(fields[i]) && c.length > 0)
				fields[i].set(o, read((Element)c[0], fields[i].getType()));
		}
		return o;
	}

	private static Node[] children(Element e, String name)
	{
		java.util.Vector v = new java.util.Vector();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				v.addElement(n);
		Node[] a = new Node[v.size()];
		v.copyInto(a);
		return a;
	}
}
