package com.belnonex.iflow.gui.trigger;

import java.util.EventObject;

/** Tells that the event type of a trigger, or a setting of its event panel, was changed. */
public class EventTypeChangeEvent extends EventObject
{
	private String sourceName, propertyName;

	public EventTypeChangeEvent(Object source, String sourceName, String propertyName)
	{
		super(source);
		this.sourceName = sourceName;
		this.propertyName = propertyName;
	}

	public String getSourceName() { return sourceName; }

	public String getPropertyName() { return propertyName; }
}
