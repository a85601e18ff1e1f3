package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.util.ModelException;

/** The organizer: lists of work items, templates and process instances. */
public interface Organizer extends SelectionSource
{
    /** Fills the lists once the session is set. */
    void open() throws ModelException;

    void close();

    /** Shows a list: 1 templates, 2 process instances, 3 work items (AppLogic's list codes). */
    void displayList(int list);

    /** Reloads the list shown. */
    void updateList() throws ModelException;

    void setSelection(Object[] selection);
}
