package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.server.dataobjects.WorkItemStruct;

import java.io.Serializable;

/**
 * Stored data of a running or closed process instance, with its whole runtime state: node
 * instances, open work items, user-defined attributes and attachments.
 */
public class ProcessInstanceStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long processInstanceId;

	public long processDefinitionId;

	public String label = "";

	public int state;

	public long createdTime;

	public String title = "";

	public String initiator = "";

	public int priority;

	/** The instance and node that started this one as a sub-process, 0 if none. */
	public long parentProcessInstanceId;

	public long parentActivityInstanceId;

	public ActivityInstanceStruct[] activityInstances = new ActivityInstanceStruct[0];

	public WorkItemStruct[] workItems = new WorkItemStruct[0];

	public DataSetElementStruct[] udas = new DataSetElementStruct[0];

	/** name = title, value = DMS path. */
	public NameValueStruct[] attachments = new NameValueStruct[0];
}
