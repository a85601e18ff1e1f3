package com.belnonex.iflow.common;

/** Conversions between plain text and JavaScript string literals. */
public class JSConversions
{
    private static final String CHARS = "\\\"\n\r\t\b", ESC = "\\\"nrtb";

    /** Appends s as a double-quoted JavaScript string literal. */
    public static void quote4JS(StringBuffer b, String s)
    {
        b.append('"');
        for (int i = 0; i < s.length(); i++)
        {
            int k = CHARS.indexOf(s.charAt(i));
            if (k < 0)
                b.append(s.charAt(i));
            else
                b.append('\\').append(ESC.charAt(k));
        }
        b.append('"');
    }

    /** The text of a double-quoted literal made by quote4JS; other text is returned as it is. */
    public static String unquote4JS(String s)
    {
        if (s.length() < 2 || s.charAt(0) != '"' || s.charAt(s.length() - 1) != '"')
            return s;
        StringBuffer b = new StringBuffer();
        for (int i = 1; i < s.length() - 1; i++)
        {
            char c = s.charAt(i);
            if (c == '\\' && i < s.length() - 2)
            {
                int k = ESC.indexOf(s.charAt(++i));
                b.append(k < 0 ? s.charAt(i) : CHARS.charAt(k));
            }
            else
                b.append(c);
        }
        return b.toString();
    }
}
