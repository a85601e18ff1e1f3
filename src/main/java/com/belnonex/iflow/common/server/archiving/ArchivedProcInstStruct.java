/*
 * Holds everything the archive of one process instance carries: the instance struct, its
 * definition, its history entries and its timed events. ProcessInstance.convertToXML hands it to
 * Document, which writes each public field as an element, and convertFromXML rebuilds it from
 * those elements.
 */
package com.belnonex.iflow.common.server.archiving;

import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;

import java.io.Serializable;

/** What the archive of a process instance holds: the instance, its definition, history and timers. */
public class ArchivedProcInstStruct implements Serializable
{
	public ProcessInstanceStruct processInstance;
	public ProcessDefinitionStruct processDefinition;
	public HistoryStruct[] history;
	public TimedEvent[] timedEvents;

	/**
	 * Document.read builds the struct through this no-argument constructor before it sets the
	 * fields, so reading the archive XML needs it.
	 */
	public ArchivedProcInstStruct() {}

	public ArchivedProcInstStruct(ProcessInstanceStruct pis, ProcessDefinitionStruct pds, HistoryStruct[] history, TimedEvent[] timedEvents)
	{
		this.processInstance = pis;
		this.processDefinition = pds;
		this.history = history;
		this.timedEvents = timedEvents;
	}

	public ProcessInstanceStruct getProcessInstanceStruct()
	{
		return processInstance;
	}
}
