package com.belnonex.iflow.common;

/**
 * Server-side trace of one class. Messages at or below the level set by the system property
 * iflow.debug.level are written to standard error.
 */
public class DebugLog
{
    public static boolean TRACE_INF = Boolean.getBoolean("iflow.trace");
    public static int level = Integer.getInteger("iflow.debug.level", 0).intValue();

    private String name;

    public DebugLog(String name)
    {
        this.name = name;
    }

    /** A trace message, written only while TRACE_INF is on. */
    public void prn(String msg)
    {
        if (TRACE_INF)
            System.err.println(name + ": " + msg);
    }

    public void prn(int lvl, Object msg)
    {
        if (lvl <= level)
            System.err.println(name + " [" + lvl + "]: " + msg);
    }

    /** An error code's text at the given level. */
    public void prn(int lvl, int code)
    {
        prn(lvl, ErrorMessage.format(code, new Object[0]));
    }

    public void prnEx(Throwable e, String method)
    {
        System.err.println(name + "." + method + ": " + e);
        if (TRACE_INF)
            e.printStackTrace();
    }
}
