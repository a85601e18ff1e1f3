package com.belnonex.iflow.common;

import java.util.Properties;

/**
 * The server's settings, read once at start from server.properties and then read by the server
 * code as static fields.
 */
public class SystemEnvironment
{
    public static boolean vTWFServerProactiveNotification = true;
    public static int vTWFServerNotificationDispatcherThreads = 2;

    public static void load(Properties props)
    {
        vTWFServerProactiveNotification = Boolean.valueOf(props.getProperty(
            "TWFServerProactiveNotification", String.valueOf(vTWFServerProactiveNotification))).booleanValue();
        vTWFServerNotificationDispatcherThreads = Integer.parseInt(props.getProperty(
            "TWFServerNotificationDispatcherThreads", String.valueOf(vTWFServerNotificationDispatcherThreads)).trim());
    }
}
