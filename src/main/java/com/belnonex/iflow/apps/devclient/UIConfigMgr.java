/*
 * Reads the properties file once, on first use, and answers each setting as a string, which is
 * empty when unset.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.model.util.Log;

import java.io.InputStream;
import java.util.Properties;

/** The client's UI settings (UIConfig.properties beside this class): which tabs the activity dialogs show. */
public class UIConfigMgr
{
	private static Properties props;

	private static synchronized String get(String key)
	{
		// Loaded lazily under the class lock, so concurrent first calls load only once; a failed
		// load is logged, leaves the set empty and is not retried.
		if (props == null)
		{
			props = new Properties();
			try (InputStream in = UIConfigMgr.class.getResourceAsStream("UIConfig.properties"))
			{
				props.load(in);
			}
			catch (Exception e)
			{
				Log.println(0, "UIConfigMgr.get: " + e);
			}
		}
		return props.getProperty(key, "");
	}

	public static String getActivityNodePropertiesTabs()
	{
		return get("ActivityNodePropertiesTabs");
	}

	public static String getActivityInstancePropertiesTabs()
	{
		return get("ActivityInstancePropertiesTabs");
	}
}
