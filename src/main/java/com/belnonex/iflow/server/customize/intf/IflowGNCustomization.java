package com.belnonex.iflow.server.customize.intf;

/**
 * Customization code that the server setting CustomizationClass names (a public class with a
 * no-argument constructor); the server calls it once per assignee when an activity is assigned.
 */
public interface IflowGNCustomization
{
	void activityAssigned(IflowGNContextInterface context) throws GNContextException;
}
