package com.belnonex.iflow.gui.api;

import java.util.EventObject;

/**
 * A selection change of a SelectionSource. Types as AppLogic reads them: 1 work item selected,
 * 2 template selected (a graphical view: a template node double-clicked), 3 process instance
 * selected (a graphical view: an instance node double-clicked), 4 the organizer shows another
 * list, whose category is 1 work items, 2 templates, 3 process instances; 5 anything else.
 */
public class SelectionEvent extends EventObject
{
    private int type;
    private int category;

    public SelectionEvent(SelectionSource source, int type, int category)
    {
        super(source);
        this.type = type;
        this.category = category;
    }

    public int getType()
    {
        return type;
    }

    public int getCategory()
    {
        return category;
    }
}
