/*
 * Looks up the text of an error code and fills in its parameters, falling back to "Error <code>"
 * when the bundle has no entry.
 */
package com.belnonex.iflow.common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the error codes, kept in the bundle com.belnonex.iflow.common.ErrorMessages.
 */
public class ErrorMessage
{
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.belnonex.iflow.common.ErrorMessages");

    public static String getErrorString(long code)
    {
        try
        {
            return bundle.getString(String.valueOf(code));
        }
        catch (MissingResourceException e)
        {
            return "Error " + code;
        }
    }

    /** The code's text with {0}, {1}, ... replaced by the parameters. */
    public static String format(long code, Object[] params)
    {
        String text = getErrorString(code);
        try
        {
            // Apostrophes are doubled so MessageFormat prints them instead of treating them as
            // quotes. For example, code 12 with text "can't open {0}" and parameter "x" gives "12:
            // can't open x". A malformed pattern returns the unfilled text.
            return code + ": " + MessageFormat.format(text.replace("'", "''"), params);
        }
        catch (IllegalArgumentException e)
        {
            return code + ": " + text;
        }
    }
}
