/*
 * Keeps one static list of AvailabilityListeners for the whole program. Code in this package calls
 * available to tell every listener that an object has come up or gone away.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.util.AvailabilityListener;

import java.util.Vector;

/** Tells AvailabilityListeners when the graphical view applet (GVApplet) comes and goes. */
public class TWFAGP {
    /**
     * Static and shared by all callers; Vector's methods are synchronized.
     */
    private static Vector listeners = new Vector();

    public static void addListener(AvailabilityListener l) {
        listeners.addElement(l);
    }

    public static void removeListener(AvailabilityListener l) {
        listeners.removeElement(l);
    }

    static void available(Object o, boolean up) {
        // Iterating a snapshot lets a listener add or remove listeners during its callback without
        // disturbing the loop; a listener removed meanwhile still receives this call.
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++)
            if (up)
                ((AvailabilityListener) ls[i]).objectAvailable(o);
            else
                ((AvailabilityListener) ls[i]).objectNotAvailable(o);
    }
}
