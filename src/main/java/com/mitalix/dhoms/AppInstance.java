/*
 * Holds one process-wide AppInstance, created on the first getInstance call, carrying a flag for
 * ringing on unactioned orders that starts false and changes only through its setter.
 */
package com.mitalix.dhoms;

public class AppInstance {
    // Static
    //*********************************************************************************************
    private static AppInstance _instance;

    /**
     * The first call creates the instance, and every later call returns that same object, so the
     * flag set through it is shared by all callers.
     */
    public static AppInstance getInstance() {
        if (_instance == null) {
            _instance = new AppInstance();
        }
        return _instance;
    }

    // Variables
    //*********************************************************************************************
    private boolean ringNoiseForUnactionedOrders = false;

    // Getter and setter
    //*********************************************************************************************
    public boolean isRingNoiseForUnactionedOrders() {
        return ringNoiseForUnactionedOrders;
    }

    public void setRingNoiseForUnactionedOrders(boolean ringNoiseForUnactionedOrders) {
        this.ringNoiseForUnactionedOrders = ringNoiseForUnactionedOrders;
    }
}
