package com.belnonex.iflow.gui.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

/** Loads the client's images (src/main/resources/com/belnonex/iflow/gui/images) for a component. */
public class Resources
{
    private Component owner;

    public Resources(Component owner)
    {
        this.owner = owner;
    }

    /** The image fully loaded, or null if there is no image of that name. */
    public Image loadImage(String name)
    {
        URL url = Resources.class.getResource("/com/belnonex/iflow/gui/images/" + name);
        if (url == null)
            return null;
        Image img = Toolkit.getDefaultToolkit().getImage(url);
        MediaTracker mt = new MediaTracker(owner);
        mt.addImage(img, 0);
        try
        {
            mt.waitForID(0);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return img;
    }
}
