package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A process definition (template). States: 0 Draft, 1 Published, 2 Private, 3 Obsolete, 4 Deleted.
 * Changes are made between startEdit and commitEdit (or cancelEdit).
 */
public interface Plan
{
    long getId();

    String getName();

    void setName(String name) throws ModelException;

    String getDesc();

    void setDesc(String desc) throws ModelException;

    /** "major.minor" */
    String getVersion();

    int getState();

    String getOwner();

    void setWFSession(WFSession session);

    Node[] getNodes();

    Node getNode(long nodeId) throws ModelException;

    Node addNode(int type, String name, int x, int y) throws ModelException;

    void removeNode(Node node) throws ModelException;

    Arrow[] getArrows();

    Arrow addArrow(Node from, Node to, String name) throws ModelException;

    void removeArrow(Arrow arrow) throws ModelException;

    DataItemRef[] getDataItemRefs();

    DataItemRef getDataItemRef(String name);

    DataItemRef addDataItemRef(String name, String type, String value) throws ModelException;

    void removeDataItemRef(String name) throws ModelException;

    boolean isInEditMode();

    void startEdit() throws ModelException;

    void commitEdit() throws ModelException;

    void cancelEdit() throws ModelException;

    /** What makes the definition incomplete, one line each; "" when it is complete. */
    String validateProcessDef();

    /** Whether the definition differs in content from when the edit started. */
    boolean isPlanChanged();

    /** Stores a copy of this plan under a new name and returns it. */
    Plan saveAs(String name) throws ModelException;

    /** Stores this new plan on the server and returns the stored plan. */
    Plan createProcessDef() throws ModelException;

    ProcessInstance createProcessInstance() throws ModelException;

    void convertToXPDL(OutputStream out) throws ModelException;

    void convertFromXPDL(InputStream in) throws ModelException;
}
