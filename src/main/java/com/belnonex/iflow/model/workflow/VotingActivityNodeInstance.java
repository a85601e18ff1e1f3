package com.belnonex.iflow.model.workflow;

import java.util.Date;

/** A running voting activity. */
public interface VotingActivityNodeInstance extends NodeInstance
{
    /** The due date, or null. */
    Date getDueDate();
}
