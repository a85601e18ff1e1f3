/*
 * Holds one version entry of a plan: values set once in the constructor and only read afterwards.
 * It is Serializable, so it can be passed across a serialization boundary.
 */
package com.belnonex.iflow.model.workflow;

import java.io.Serializable;

/** One version of a plan in its version history. */
public class PlanVersionHistoryElement implements Serializable
{
    private long planId;
    private String owner;
    /**
     * The version is kept as two numbers; Plan.getVersion shows the same pair as "major.minor".
     */
    private int state, majorVersion, minorVersion;
    private String versionComment;

    /**
     * Arguments are taken in field order and stored without any check.
     */
    public PlanVersionHistoryElement(long planId, String owner, int state, int major, int minor, String comment)
    {
        this.planId = planId;
        this.owner = owner;
        this.state = state;
        majorVersion = major;
        minorVersion = minor;
        versionComment = comment;
    }

    public long getPlanId() { return planId; }
    public String getOwner() { return owner; }
    public int getState() { return state; }
    public int getMajorVersion() { return majorVersion; }
    public int getMinorVersion() { return minorVersion; }
    public String getVersionComment() { return versionComment; }
}
