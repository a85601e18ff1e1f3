package com.belnonex.iflow.gui.util;

/** Told when an applet or panel that loads late comes and goes. */
public interface AvailabilityListener
{
    void objectAvailable(Object object);

    void objectNotAvailable(Object object);
}
