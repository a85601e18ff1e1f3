package com.belnonex.iflow.gui.util;

import java.applet.Applet;
import java.util.Hashtable;

/** The running applets by name ("Toolbar", "Organizer", "GPUI", "Thumbnail", "DocviewResp"). */
public class AppletList
{
    private static Hashtable<String, Applet> applets = new Hashtable<String, Applet>();

    public static void addApplet(String name, Applet applet)
    {
        applets.put(name, applet);
    }

    public static void removeApplet(String name)
    {
        applets.remove(name);
    }

    /** The applet of that name, or null while it is not loaded. */
    public static Applet getApplet(String name)
    {
        return applets.get(name);
    }
}
