package com.belnonex.iflow.gui.api;

/** A view whose selection others follow: organizer, graphical view, thumbnail. */
public interface SelectionSource
{
    /** The selected model objects; empty, never null, when nothing is selected. */
    Object[] getSelection();

    void addSelectionListener(SelectionListener listener);

    void removeSelectionListener(SelectionListener listener);
}
