package com.belnonex.iflow.common.locale;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** User-facing texts by key from a resource bundle; a missing key returns the key itself. */
public class MessageCatalog
{
    private ResourceBundle bundle;

    public MessageCatalog(String bundleName)
    {
        bundle = ResourceBundle.getBundle(bundleName);
    }

    public String getMsg(String key)
    {
        try
        {
            return bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }
}
