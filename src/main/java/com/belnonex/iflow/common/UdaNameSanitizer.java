package com.belnonex.iflow.common;

/**
 * Turns a user defined attribute's name into the identifier that expressions use after
 * "uda.": every character that cannot stand in a JavaScript identifier becomes '_', and a name
 * that starts with a digit gets a leading '_'.
 */
public class UdaNameSanitizer
{
    public static String getSanitizedString(String name)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }
        if (sb.length() > 0 && Character.isDigit(sb.charAt(0)))
            sb.insert(0, '_');
        return sb.toString();
    }
}
