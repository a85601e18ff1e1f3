package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/** An administrator's session: plan versions and plan states. */
public interface WFAdminSession extends WFSession
{
    PlanVersionHistoryElement[] getPlanVersionHistory(String planName) throws ModelException;

    /** Creates a new version of the named plan from its version "major.minor"; returns the new plan id. */
    long createPlanVersion(String planName, String comment, String version) throws ModelException;

    void publishPlan(long planId) throws ModelException;

    void obsoletePlan(long planId) throws ModelException;
}
