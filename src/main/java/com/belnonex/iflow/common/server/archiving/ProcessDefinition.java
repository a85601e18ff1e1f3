package com.belnonex.iflow.common.server.archiving;

import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.xml.om.Document;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

/** The archive XML of a process definition: the whole struct, read back equal. */
public class ProcessDefinition
{
	public static String convertToXML(ProcessDefinitionStruct pds) throws PrivateDataException
	{
		return Archive.toXML("ProcessDefinition", pds);
	}

	public static ProcessDefinitionStruct convertFromXML(String xml) throws PrivateDataException
	{
		return (ProcessDefinitionStruct)Archive.fromXML(xml, ProcessDefinitionStruct.class);
	}
}

/** Struct to XML and back through Document, failures as PrivateDataException. */
class Archive
{
	static String toXML(String root, Object struct) throws PrivateDataException
	{
		try {
			Document doc = new Document();
			doc.setRoot(root, struct);
			return doc.toString();
		} catch (Exception e) {
			throw new PrivateDataException(e);
		}
	}

	static Object fromXML(String xml, Class type) throws PrivateDataException
	{
		try {
			return new Document(xml).getRoot(type);
		} catch (Exception e) {
			throw new PrivateDataException(e);
		}
	}
}
