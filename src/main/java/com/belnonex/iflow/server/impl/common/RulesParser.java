package com.belnonex.iflow.server.impl.common;

import java.util.Vector;

/**
 * Splits the argument list of an action (UDA names and JavaScript string literals separated by
 * commas) into its entries; commas inside a quoted literal do not split.
 */
public class RulesParser
{
	/** The entries of the list as written, quotes kept; null or blank gives none. */
	public static String[] getUdaNames(String args)
	{
		Vector v = new Vector();
		if (args != null && args.trim().length() > 0)
		{
			StringBuffer cur = new StringBuffer();
			boolean quoted = false;
			for (int i = 0; i < args.length(); i++)
			{
				char c = args.charAt(i);
				if (c == ',' && !quoted)
				{
					v.addElement(cur.toString().trim());
					cur.setLength(0);
					continue;
				}
				cur.append(c);
				if (c == '\\' && quoted && i + 1 < args.length())
					cur.append(args.charAt(++i));
				else if (c == '"')
					quoted = !quoted;
			}
			v.addElement(cur.toString().trim());
		}
		return (String[])v.toArray(new String[v.size()]);
	}
}
