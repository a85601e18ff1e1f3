package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.model.util.*;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import java.util.Vector;

/**
 * The names an activity's role may hold: the directory's groups and users, read once per session.
 * A role is one name or several separated by ','.
 */
public class TWFRoleManager {
	private DirectoryServices dirServices;
	private Vector roles;

	public TWFRoleManager(DirectoryServices d) {
		dirServices = d;
	}

	/** Groups first, then users. */
	public Vector getRoles() throws ModelException
	{
		Log.println(2, "TWFRoleManager.getRoles");
		if (roles == null) {
			Vector v = new Vector(java.util.Arrays.asList(dirServices.getGroups()));
			v.addAll(java.util.Arrays.asList(dirServices.getUsers()));
			roles = v;
		}
		return roles;
	}
}
