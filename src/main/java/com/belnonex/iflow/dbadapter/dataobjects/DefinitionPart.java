package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;

/**
 * Base of the child structs of a process definition: equals, hashCode and toString over all public
 * fields, and a deep copy that also copies nested structs, their arrays and byte arrays.
 */
abstract class DefinitionPart implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		try {
			for (Field f : getClass().getFields())
				if (!Objects.deepEquals(f.get(this), f.get(o)))
					return false;
		} catch (IllegalAccessException e) {
			return false;
		}
		return true;
	}

	public int hashCode()
	{
		return Arrays.deepHashCode(values());
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer(getClass().getSimpleName()).append(" {");
		Field[] fields = getClass().getFields();
		Object[] vals = values();
		for (int i = 0; i < fields.length; i++) {
			// deepToString prints arrays and nested structs; the brackets of its one-element array are cut off.
			String s = Arrays.deepToString(new Object[] {vals[i] instanceof String ? "\"" + vals[i] + "\"" : vals[i]});
			buf.append(i == 0 ? "" : ", ").append(fields[i].getName()).append('=').append(s, 1, s.length() - 1);
		}
		return buf.append('}').toString();
	}

	private Object[] values()
	{
		Field[] fields = getClass().getFields();
		Object[] vals = new Object[fields.length];
		try {
			for (int i = 0; i < fields.length; i++)
				vals[i] = fields[i].get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return vals;
	}

	/** A copy sharing nothing mutable with this struct. */
	protected Object copy() throws Exception
	{
		Object c = super.clone();
		for (Field f : getClass().getFields()) {
			Object v = f.get(this);
			if (v instanceof DefinitionPart) {
				f.set(c, ((DefinitionPart)v).copy());
			} else if (v instanceof byte[]) {
				f.set(c, ((byte[])v).clone());
			} else if (v instanceof Object[]) {
				Object[] a = ((Object[])v).clone();
				for (int i = 0; i < a.length; i++)
					if (a[i] instanceof DefinitionPart)
						a[i] = ((DefinitionPart)a[i]).copy();
				f.set(c, a);
			}
		}
		return c;
	}
}
