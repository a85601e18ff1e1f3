package com.belnonex.iflow.model.workflow;

/** A Java action of an action set: the class and method to call, its editor and its UDA arguments. */
public interface JavaAction
{
    String getActionName();
    void setActionName(String name);
    String getActionDescription();
    void setActionDescription(String desc);
    String getClassName();
    void setClassName(String name);
    String getClassPath();
    void setClassPath(String path);
    String getMethodName();
    void setMethodName(String name);
    String getEditorClassName();
    void setEditorClassName(String name);
    String getArgumentsUDANames();
    void setArgumentsUDANames(String names);
}
