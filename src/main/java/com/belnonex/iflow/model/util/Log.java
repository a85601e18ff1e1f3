package com.belnonex.iflow.model.util;

/**
 * Client-side log. Messages at or below the current level are written to standard error.
 */
public class Log
{
    /** 0 errors only, 1 information, 2 method entries. */
    public static int level = Integer.getInteger("iflow.log.level", 0).intValue();

    public static void println(int lvl, String msg)
    {
        if (lvl <= level)
            System.err.println("[" + lvl + "] " + msg);
    }

    public static void println(int lvl, Throwable t)
    {
        println(lvl, String.valueOf(t));
    }

    public static void printStack(int lvl, Throwable t)
    {
        if (lvl <= level)
            t.printStackTrace();
    }
}
