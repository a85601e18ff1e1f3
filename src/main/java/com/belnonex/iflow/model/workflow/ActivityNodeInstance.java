package com.belnonex.iflow.model.workflow;

import java.util.Date;

/** A running activity. */
public interface ActivityNodeInstance extends NodeInstance
{
    /** The due date, or null. */
    Date getDueDate();
}
