/*
 * Converts a ProcessDefinitionStruct to an XPDL document and back. write builds the visible XPDL
 * elements with el and also uses attrs to copy every public field, recursively, into
 * ExtendedAttributes. read parses with DOCTYPE declarations rejected, takes the first
 * WorkflowProcess and rebuilds the definition only from ExtendedAttributes through read(Element,
 * Object) and readAll, so values that exist only in standard elements, such as coordinates or
 * conditions, are not read back. Every failure is wrapped in a ModelException, and a document
 * without Package or WorkflowProcess fails with 19663.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.ModelException;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a plan as an XPDL 2.1 package and reads one back. Activities, transitions and data fields
 * are XPDL elements; every field of the definition's structs is also kept in ExtendedAttributes
 * (nested structs as nested attributes), from which the reader rebuilds the definition.
 */
class XPDL
{
    /**
     * Every element is written in this namespace, but the reader compares local names only.
     */
    private static final String NS = "http://www.wfmc.org/2008/XPDL2.1";

    static void write(ProcessDefinitionStruct pds, OutputStream out) throws ModelException
    {
        try
        {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // Both Package and WorkflowProcess carry the definition's label as their Name.
            Element pkg = el(d, d, "Package", pds.label);
            pkg.setAttribute("Id", "P" + pds.processDefinitionId);
            el(d, el(d, pkg, "PackageHeader", null), "XPDLVersion", null).setTextContent("2.1");
            Element wp = el(d, el(d, pkg, "WorkflowProcesses", null), "WorkflowProcess", pds.label);
            wp.setAttribute("Id", String.valueOf(pds.processDefinitionId));
            el(d, el(d, wp, "ProcessHeader", null), "Description", null).setTextContent(pds.description);
            Element list = el(d, wp, "DataFields", null);
            for (int i = 0; i < pds.dataset.elements.length; i++)
            {
                DataSetElementStruct e = pds.dataset.elements[i];
                Element df = el(d, list, "DataField", e.name);
                df.setAttribute("Id", e.name);
                // The model's type name is mapped to an XPDL basic type: LONG to INTEGER,
                // BIGDECIMAL to FLOAT and DATE to DATETIME, while any other name is written
                // unchanged.
                String t = new DataItemImpl(e, null).getType();
                t = t.equals("LONG") ? "INTEGER" : t.equals("BIGDECIMAL") ? "FLOAT" : t.equals("DATE") ? "DATETIME" : t;
                el(d, el(d, df, "DataType", null), "BasicType", null).setAttribute("Type", t);
                el(d, df, "InitialValue", null).setTextContent(e.value);
                // An empty skip list keeps every field of the element, including the name and
                // value already written above.
                attrs(d, df, e, "");
            }
            list = el(d, wp, "Activities", null);
            for (int i = 0; i < pds.activityDefinitions.length; i++)
            {
                ActivityDefinitionStruct a = pds.activityDefinitions[i];
                Element ae = el(d, list, "Activity", a.label);
                ae.setAttribute("Id", String.valueOf(a.activityDefinitionId));
                el(d, ae, "Description", null).setTextContent(a.description);
                Element c = el(d, el(d, el(d, ae, "NodeGraphicsInfos", null), "NodeGraphicsInfo", null), "Coordinates", null);
                c.setAttribute("XCoordinate", String.valueOf(a.posX));
                c.setAttribute("YCoordinate", String.valueOf(a.posY));
                attrs(d, ae, a, "");
            }
            list = el(d, wp, "Transitions", null);
            for (int i = 0; i < pds.arrowDefinitions.length; i++)
            {
                ArrowDefinitionStruct a = pds.arrowDefinitions[i];
                Element te = el(d, list, "Transition", a.label);
                te.setAttribute("Id", String.valueOf(a.arrowDefinitionId));
                te.setAttribute("From", String.valueOf(a.srcActivityDefinitionId));
                te.setAttribute("To", String.valueOf(a.targetActivityDefinitionId));
                if (a.serverScript.length() > 0)
                    el(d, te, "Condition", null).setTextContent(a.serverScript);
                attrs(d, te, a, "");
            }
            // The three lists are left out here because they were written as their own elements
            // above and are rebuilt from those by readAll; each name in skip needs a space on both
            // sides.
            attrs(d, wp, pds, " activityDefinitions arrowDefinitions dataset ");
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            // Indentation adds whitespace text nodes, which child ignores because it only counts
            // Elements.
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.transform(new DOMSource(d), new StreamResult(out));
        }
        catch (Exception e)
        {
            throw new ModelException(e);
        }
    }

    static ProcessDefinitionStruct read(InputStream in) throws ModelException
    {
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            // Entity expansion is off and any DOCTYPE makes parsing fail; if the parser does not
            // support this feature name, setFeature throws and the error is wrapped in a
            // ModelException.
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element pkg = f.newDocumentBuilder().parse(in).getDocumentElement();
            // child returns null for a null parent, so a missing WorkflowProcesses gives wp ==
            // null instead of an exception.
            Element wp = child(child(pkg, "WorkflowProcesses", 0), "WorkflowProcess", 0);
            // Only the root's local name is checked, not its namespace.
            if (!"Package".equals(pkg.getLocalName()) || wp == null)
                throw new ModelException(19663);
            ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
            // The dataset was never written to the file, so a new ProcessDefinitionStruct must
            // already hold a non-null dataset for the next line to work.
            read(wp, pds);
            pds.dataset.elements = (DataSetElementStruct[])readAll(child(wp, "DataFields", 0), "DataField", DataSetElementStruct.class);
            // Links the dataset to the definition id just read from the attributes.
            pds.dataset.definitionId = pds.processDefinitionId;
            pds.activityDefinitions = (ActivityDefinitionStruct[])readAll(child(wp, "Activities", 0), "Activity", ActivityDefinitionStruct.class);
            pds.arrowDefinitions = (ArrowDefinitionStruct[])readAll(child(wp, "Transitions", 0), "Transition", ArrowDefinitionStruct.class);
            return pds;
        }
        catch (ModelException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ModelException(e);
        }
    }

    private static Element el(Document d, Node parent, String name, String nameAttr)
    {
        // A null nameAttr writes no Name attribute.
        Element e = d.createElementNS(NS, name);
        if (nameAttr != null)
            e.setAttribute("Name", nameAttr);
        parent.appendChild(e);
        return e;
    }

    /** The i-th child element of parent with the given local name, or null. */
    private static Element child(Element parent, String name, int i)
    {
        // i counts down only on matching elements and is compared before it is decremented, so i =
        // 1 returns the second match.
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getLocalName()) && i-- == 0)
                return (Element)n;
        return null;
    }

    /** Writes the public fields of struct s (less those named in skip) as ExtendedAttributes of parent. */
    private static void attrs(Document d, Element parent, Object s, String skip) throws Exception
    {
        Element eas = el(d, parent, "ExtendedAttributes", null);
        // getFields returns public fields, including inherited ones, in no guaranteed order.
        Field[] fs = s.getClass().getFields();
        for (int i = 0; i < fs.length; i++)
        {
            // Matching " name " with its spaces keeps a skip entry such as "dataset" from matching
            // a longer field name that begins with it.
            if (Modifier.isStatic(fs[i].getModifiers()) || skip.indexOf(" " + fs[i].getName() + " ") >= 0)
                continue;
            Object v = fs[i].get(s);
            // Null fields are left out, so on reading they keep whatever the constructor gives
            // them.
            if (v == null)
                continue;
            // Each array element becomes its own ExtendedAttribute named after the field, with the
            // element's fields nested inside; an empty array writes nothing.
            if (v instanceof Object[])
                for (int j = 0; j < ((Object[])v).length; j++)
                    attrs(d, el(d, eas, "ExtendedAttribute", fs[i].getName()), ((Object[])v)[j], "");
            else if (v instanceof byte[])
                el(d, eas, "ExtendedAttribute", fs[i].getName()).setAttribute("Value", Base64.getEncoder().encodeToString((byte[])v));
            else if (v instanceof String || v instanceof Number || v instanceof Boolean)
                el(d, eas, "ExtendedAttribute", fs[i].getName()).setAttribute("Value", String.valueOf(v));
            else
                attrs(d, el(d, eas, "ExtendedAttribute", fs[i].getName()), v, "");
        }
    }

    /** Sets the fields of s from the ExtendedAttributes of e; attributes without a field are skipped. */
    private static void read(Element e, Object s) throws Exception
    {
        // Gathers the elements of array-typed fields, keyed by field, so each array is assigned
        // once after every attribute has been seen.
        Hashtable lists = new Hashtable();
        for (int i = 0; ; i++)
        {
            // Only the first ExtendedAttributes child is read, walked by index until there is none
            // left.
            Element a = child(child(e, "ExtendedAttributes", 0), "ExtendedAttribute", i);
            if (a == null)
                break;
            Field f;
            try
            {
                // Attribute names with no matching public field are skipped, so extra attributes
                // in a file do not stop the load.
                f = s.getClass().getField(a.getAttribute("Name"));
            }
            catch (NoSuchFieldException ex)
            {
                continue;
            }
            Class t = f.getType();
            String v = a.getAttribute("Value");
            // Only String, int, long, boolean and byte[] are parsed as plain values; any other
            // type is built as a struct, or an array of structs, through its public no-argument
            // constructor.
            if (t == String.class)
                f.set(s, v);
            else if (t == int.class)
                f.setInt(s, Integer.parseInt(v));
            else if (t == long.class)
                f.setLong(s, Long.parseLong(v));
            else if (t == boolean.class)
                f.setBoolean(s, Boolean.parseBoolean(v));
            else if (t == byte[].class)
                f.set(s, Base64.getDecoder().decode(v));
            else
            {
                Object o = (t.isArray() ? t.getComponentType() : t).getConstructor().newInstance();
                read(a, o);
                if (!t.isArray())
                    f.set(s, o);
                else
                {
                    // Attributes with the same name are appended in document order, e.g. two
                    // attributes for one array field give an array of two.
                    if (lists.get(f) == null)
                        lists.put(f, new Vector());
                    ((Vector)lists.get(f)).addElement(o);
                }
            }
        }
        for (java.util.Enumeration en = lists.keys(); en.hasMoreElements(); )
        {
            Field f = (Field)en.nextElement();
            Vector v = (Vector)lists.get(f);
            // Builds an array of the field's component type sized to the count; array fields with
            // no attributes keep their constructed value.
            f.set(s, v.toArray((Object[])Array.newInstance(f.getType().getComponentType(), v.size())));
        }
    }

    private static Object[] readAll(Element list, String name, Class c) throws Exception
    {
        Vector v = new Vector();
        // Passing v.size() as the index fetches the next match on each pass; a null list gives an
        // empty array.
        for (Element e; (e = child(list, name, v.size())) != null; )
        {
            Object o = c.getConstructor().newInstance();
            read(e, o);
            v.addElement(o);
        }
        // The array has c as its component type, so the caller's cast to the specific struct array
        // succeeds.
        return v.toArray((Object[])Array.newInstance(c, v.size()));
    }
}
