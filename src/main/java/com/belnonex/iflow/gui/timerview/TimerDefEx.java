package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.model.workflow.*;
import java.util.*;

/**
 * A timer while it is edited: its type, the time value (type 0: seconds from now, others: ms since
 * 1970) that goes into the user-defined attribute the timer names, and its Java actions.
 */
public class TimerDefEx implements TimerDef {
	private String name, timeUda, timeValue = "";
	private int type;
	private Vector actions;

	/** An existing timer; its time value is read from d. */
	public TimerDefEx(int t, DataItemRef[] d, TimerDef td) {
		name = td.getName();
		type = td.getType();
		timeUda = td.getTime();
		actions = ActionUDAMapping.parseSet(td.getActionSet());
		for (int i = 0; d != null && i < d.length; i++)
			if (d[i].getName().equals(timeUda))
				timeValue = d[i].getValue();
	}

	/** A new timer of type t named n; its time goes into the attribute "n_time". */
	public TimerDefEx(int t, DataItemRef[] d, String n) {
		name = n;
		type = t;
		timeUda = UdaNameSanitizer.getSanitizedString(n) + "_time";
		actions = new Vector();
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setType(int t) {
		type = t;
	}

	public String getTimeValue() {
		return timeValue;
	}

	public void setTimeValue(String s) {
		timeValue = s;
	}

	public Vector getActions() {
		return actions;
	}

	/** The attributes the timer needs, by name: its time attribute (LONG). */
	public Hashtable getDataItems() {
		Hashtable h = new Hashtable();
		h.put(timeUda, new DataItemRef() {
			public String getName() { return timeUda; }
			public String getType() { return "LONG"; }
			public String getValue() { return timeValue; }
		});
		return h;
	}

	public TimerDef getTimerDef() {
		return this;
	}

	public String getTime() {
		return timeUda;
	}

	public void setTime(String u) {
		timeUda = u;
	}

	public String getActionSet() {
		return ActionUDAMapping.toSet(actions);
	}

	public void setActionSet(String a) {
		actions = ActionUDAMapping.parseSet(a);
	}

	/** Copies type, time attribute and actions into a timer of a node. */
	public void copyTo(TimerDef td) {
		td.setType(type);
		td.setTime(timeUda);
		td.setActionSet(getActionSet());
	}
}
