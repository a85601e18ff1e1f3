package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.wfcore.JavaActionImpl;
import com.belnonex.iflow.model.workflow.JavaAction;
import java.util.*;

/**
 * The user-defined attributes whose values a Java action gets as its arguments, in order; and the
 * action set text the server runs: one "pkg.Class.method(udaA, udaB)" per line.
 */
public class ActionUDAMapping {
	private Vector udaNames = new Vector();

	public Vector getUdaNames() {
		return udaNames;
	}

	public void read(JavaAction a) {
		udaNames = split(a.getArgumentsUDANames(), ",");
	}

	public void write(JavaAction a) {
		a.setArgumentsUDANames(join(udaNames, ", "));
	}

	public static String toLine(JavaAction a) {
		return a.getClassName() + "." + a.getMethodName() + "(" + a.getArgumentsUDANames() + ")";
	}

	/** The action of one action set line, named by its call. */
	public static JavaAction parse(String line) {
		JavaAction a = new JavaActionImpl();
		int p = line.indexOf('(');
		String call = p < 0 ? line : line.substring(0, p).trim();
		int dot = call.lastIndexOf('.');
		a.setClassName(call.substring(0, Math.max(dot, 0)));
		a.setMethodName(call.substring(dot + 1));
		a.setActionName(call);
		if (p >= 0)
			a.setArgumentsUDANames(join(split(line.substring(p + 1, Math.max(line.lastIndexOf(')'), p + 1)), ","), ", "));
		return a;
	}

	/** The JavaActions of an action set. */
	public static Vector parseSet(String set) {
		Vector lines = split(set, "\n;"), v = new Vector();
		for (int i = 0; i < lines.size(); i++)
			v.addElement(parse((String)lines.elementAt(i)));
		return v;
	}

	public static String toSet(Vector actions) {
		Vector lines = new Vector();
		for (int i = 0; i < actions.size(); i++)
			lines.addElement(toLine((JavaAction)actions.elementAt(i)));
		return join(lines, "\n");
	}

	private static Vector split(String s, String delims) {
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(s == null ? "" : s, delims);
		while (st.hasMoreTokens()) {
			String t = st.nextToken().trim();
			if (t.length() > 0)
				v.addElement(t);
		}
		return v;
	}

	private static String join(Vector v, String sep) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < v.size(); i++)
			b.append(i > 0 ? sep : "").append(v.elementAt(i));
		return b.toString();
	}
}
