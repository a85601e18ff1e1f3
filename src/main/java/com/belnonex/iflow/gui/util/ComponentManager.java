package com.belnonex.iflow.gui.util;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.swing.JDialog;

/** Disables the registered applets while a modal dialog is up, so they take no input meanwhile. */
public class ComponentManager
{
    private Hashtable<String, Component> components = new Hashtable<String, Component>();

    /** Registers a component under a name; null drops the name. */
    public void setComponent(String name, Component comp)
    {
        if (comp == null)
            components.remove(name);
        else
            components.put(name, comp);
    }

    /** Shows the dialog modally with the registered components disabled. */
    public void displayModal(JDialog dialog)
    {
        setEnabled(false);
        try
        {
            dialog.setModal(true);
            dialog.setVisible(true);
        }
        finally
        {
            setEnabled(true);
        }
    }

    void setEnabled(boolean enabled)
    {
        for (Enumeration<Component> e = components.elements(); e.hasMoreElements();)
            e.nextElement().setEnabled(enabled);
    }
}
