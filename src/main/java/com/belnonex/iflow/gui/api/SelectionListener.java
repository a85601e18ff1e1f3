package com.belnonex.iflow.gui.api;

import java.util.EventListener;

/** Told before and after a SelectionSource's selection changes. */
public interface SelectionListener extends EventListener
{
    /** Asked before the change; false keeps the old selection. */
    boolean selectionChanging(SelectionEvent event);

    void selectionChanged(SelectionEvent event);
}
