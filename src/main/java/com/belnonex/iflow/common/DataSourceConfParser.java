package com.belnonex.iflow.common;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads the XML configuration files of the client (event types, expression functions): the copy in
 * the document repository if there is one, else the one shipped under common/conf. A file with a
 * shipped schema (same name, .xsd) is checked against it.
 */
public class DataSourceConfParser
{
    private static final String CONF = "/com/belnonex/iflow/common/conf/";

    /** The parsed file, or null when neither the repository nor the shipped files have it. */
    public static Document getXmlConfigFileDocument(DocRepository r, String fileName) throws Exception
    {
        Log.println(2, "DataSourceConfParser.getXmlConfigFileDocument");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setNamespaceAware(true);
        Document doc = null;
        if (r != null)
        {
            try
            {
                File file = r.checkOut(fileName, false);
                doc = f.newDocumentBuilder().parse(file);
            }
            catch (Exception e)
            {
                Log.println(2, "DataSourceConfParser: no " + fileName + " in the repository: " + e);
            }
        }
        if (doc == null)
        {
            InputStream in = DataSourceConfParser.class.getResourceAsStream(CONF + fileName);
            if (in == null)
                return null;
            try
            {
                doc = f.newDocumentBuilder().parse(in);
            }
            finally
            {
                in.close();
            }
        }
        URL xsd = DataSourceConfParser.class.getResource(CONF + fileName.replaceFirst("\\.xml$", ".xsd"));
        if (xsd != null)
            XMLValidator.validate(doc, xsd);
        return doc;
    }
}
