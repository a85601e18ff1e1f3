package com.belnonex.iflow.server.impl.enactment;

import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetElementStruct;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Runs a plan's JavaScript (Rhino) and Java action sets over an instance's user-defined
 * attributes. Scripts see the attributes as variables and as properties of "uda" (numbers and
 * booleans typed, names as UdaNameSanitizer makes them) and may change them. An action set holds
 * one action per line or ';': "pkg.Class.method(udaA, udaB)", the method (static, or on a new
 * object) gets the attributes' values as Strings.
 */
class Scripts
{
	/** The script's result, null for an empty script; fails with 10607. */
	static Object eval(String script, DataSetElementStruct[] udas, String where) throws ServerOperationFailed
	{
		if (script == null || script.trim().length() == 0)
			return null;
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects(null);
			Scriptable uda = cx.newObject(scope);
			scope.put("uda", scope, uda);
			for (int i = 0; i < udas.length; i++) {
				String n = UdaNameSanitizer.getSanitizedString(udas[i].name);
				uda.put(n, uda, toJS(udas[i]));
				scope.put(n, scope, toJS(udas[i]));
			}
			Object r = cx.evaluateString(scope, script, where, 1, null);
			for (int i = 0; i < udas.length; i++) {
				String n = UdaNameSanitizer.getSanitizedString(udas[i].name), v = fromJS(scope.get(n, scope));
				udas[i].value = !v.equals(fromJS(toJS(udas[i]))) ? v : fromJS(uda.get(n, uda));
			}
			return r;
		} catch (Exception e) {
			// Rhino's exceptions hold its scope, which cannot cross RMI; only their text is kept.
			ServerOperationFailed sof = new ServerOperationFailed(10607, e.getMessage());
			sof.setParam(0, where);
			sof.setParam(1, e.getMessage());
			throw sof;
		} finally {
			Context.exit();
		}
	}

	static boolean test(String condition, DataSetElementStruct[] udas, String where) throws ServerOperationFailed
	{
		return Context.toBoolean(eval(condition, udas, where));
	}

	/** Types 1-4 are numbers, 6 boolean, the others text. */
	private static Object toJS(DataSetElementStruct u)
	{
		try {
			if (u.type >= 1 && u.type <= 4)
				return Double.valueOf(u.value.trim());
		} catch (NumberFormatException e) {
			return u.value;
		}
		return u.type == 6 ? Boolean.valueOf(u.value.trim()) : u.value;
	}

	private static String fromJS(Object v)
	{
		if (v instanceof Number) {
			double d = ((Number)v).doubleValue();
			return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long)d) : String.valueOf(d);
		}
		return Context.toString(v);
	}

	static void runActions(String set, DataSetElementStruct[] udas) throws ServerOperationFailed
	{
		StringTokenizer st = new StringTokenizer(set == null ? "" : set, "\n;");
		while (st.hasMoreTokens()) {
			String a = st.nextToken().trim();
			if (a.length() == 0)
				continue;
			try {
				int p = a.indexOf('(');
				String call = p < 0 ? a : a.substring(0, p).trim();
				String[] names = p < 0 ? new String[0] : list(a.substring(p + 1, a.lastIndexOf(')')));
				Object[] args = new Object[names.length];
				Class[] types = new Class[names.length];
				for (int i = 0; i < names.length; i++) {
					types[i] = String.class;
					args[i] = value(udas, names[i]);
				}
				Class c = Class.forName(call.substring(0, call.lastIndexOf('.')));
				Method m = c.getMethod(call.substring(call.lastIndexOf('.') + 1), types);
				m.invoke(Modifier.isStatic(m.getModifiers()) ? null : c.getDeclaredConstructor().newInstance(), args);
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10608, String.valueOf(e.getCause() != null ? e.getCause() : e));
				sof.setParam(0, a);
				throw sof;
			}
		}
	}

	/** The attribute's value, null if there is none of that name. */
	static String value(DataSetElementStruct[] udas, String name)
	{
		for (int i = 0; i < udas.length; i++)
			if (udas[i].name.equals(name))
				return udas[i].value;
		return null;
	}

	/** The trimmed, non-empty parts of a comma-separated list. */
	static String[] list(String s)
	{
		StringTokenizer st = new StringTokenizer(s == null ? "" : s, ",");
		java.util.Vector v = new java.util.Vector();
		while (st.hasMoreTokens()) {
			String t = st.nextToken().trim();
			if (t.length() > 0)
				v.addElement(t);
		}
		return (String[])v.toArray(new String[v.size()]);
	}
}
