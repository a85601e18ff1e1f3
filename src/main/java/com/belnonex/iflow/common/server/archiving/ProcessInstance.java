package com.belnonex.iflow.common.server.archiving;

import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

/** The archive XML of a process instance with its definition, history and timers. */
public class ProcessInstance
{
	public static String convertToXML(ArchivedProcInstStruct api) throws PrivateDataException
	{
		return Archive.toXML("ProcessInstance", api);
	}

	public static ArchivedProcInstStruct convertFromXML(String xml) throws PrivateDataException
	{
		return (ArchivedProcInstStruct)Archive.fromXML(xml, ArchivedProcInstStruct.class);
	}
}
