package com.belnonex.iflow.gui.trigger;

import java.util.EventListener;

/** Hears changes of a trigger's event type or event settings. */
public interface EventTypeChangeListener extends EventListener
{
	void eventTypeChanged(EventTypeChangeEvent e);
}
