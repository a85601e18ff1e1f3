/*
 * A plain holder of seven text properties for a Java action, each with a getter and setter and
 * with no checks or links between them.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.JavaAction;

/** A Java action as the action list and the action editors fill it in. */
public class JavaActionImpl implements JavaAction
{
    /**
     * Every field starts as an empty string, so the getters return "" rather than null until set;
     * a setter given null stores null.
     */
    private String actionName = "", description = "", className = "", classPath = "",
        methodName = "", editorClassName = "", argumentsUDANames = "";

    public String getActionName() { return actionName; }
    public void setActionName(String s) { actionName = s; }
    public String getActionDescription() { return description; }
    public void setActionDescription(String s) { description = s; }
    public String getClassName() { return className; }
    public void setClassName(String s) { className = s; }
    public String getClassPath() { return classPath; }
    public void setClassPath(String s) { classPath = s; }
    public String getMethodName() { return methodName; }
    public void setMethodName(String s) { methodName = s; }
    public String getEditorClassName() { return editorClassName; }
    public void setEditorClassName(String s) { editorClassName = s; }
    /**
     * The argument attribute names are kept as a single string, and nothing here splits or checks
     * them.
     */
    public String getArgumentsUDANames() { return argumentsUDANames; }
    public void setArgumentsUDANames(String s) { argumentsUDANames = s; }
}
