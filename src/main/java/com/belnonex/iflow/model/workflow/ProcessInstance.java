/*
 * Declares what the model offers for a running process on the server: its identity and state, its
 * plan and node instances, starting it, and managing its attachments and data items. Id, name,
 * state and template id are plain getters, while every other member declares ModelException, since
 * it may reach the server.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.model.util.ModelException;

/** A process instance on the server. Closed states are 8, 10 and 11. */
public interface ProcessInstance
{
    long getId();

    String getName();

    int getState();

    long getTemplateId();

    Plan getPlan() throws ModelException;

    void start() throws ModelException;

    NodeInstance[] getNodeInstances() throws ModelException;

    AttachmentRef[] getAttachments() throws ModelException;

    AttachmentRef addAttachment(String name, String path) throws ModelException;

    DataItem[] getDataItems() throws ModelException;

    DataItem getDataItem(String name) throws ModelException;

    DataItem addDataItem(String name, String type, String value) throws ModelException;

    void removeDataItem(String name) throws ModelException;

    HistoryStruct[] getHistory() throws ModelException;
}
