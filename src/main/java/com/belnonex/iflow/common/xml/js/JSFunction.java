package com.belnonex.iflow.common.xml.js;

import java.util.Vector;

/** A function that expressions may call: its name, its parameter list and its return type. */
public class JSFunction
{
    private String name;
    private Vector parameters;
    private String type;

    public JSFunction(String name, Vector parameters, String type)
    {
        this.name = name;
        this.parameters = parameters;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public Vector getParameters()
    {
        return parameters;
    }

    public String getType()
    {
        return type;
    }
}
