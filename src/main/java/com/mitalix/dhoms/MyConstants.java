/*
 * Gathers the constants shared by the receiver and the activities: broker settings, local
 * broadcast keys, the shared preferences file name and its keys, and the server API endpoints.
 */
package com.mitalix.dhoms;

public class MyConstants {
    // Message broker
    public static final String HOST = "mqtt.vendor.example";
    public static final int PORT = 1883;
    public static final String CHANNEL_PUB = "poolside/orders/[restaurant_id]";

    // Topic
    public static final String MESSAGE_RECEIVED_ACTION = "MESSAGE_RECEIVED_ACTION";
    /**
     * sendLocalBroadcast uses MESSAGE_RECEIVED_ACTION as the action, puts the setting name under
     * MESSAGE_EXTRA and puts its new value under MESSAGE_UPDATE.
     */
    public static final String MESSAGE_UPDATE = "MESSAGE_UPDATE";
    public static final String MESSAGE_EXTRA = "MESSAGE_EXTRA";

    public static final String HOST_URL = "https://app.vendor.example/";
    public static final String SERVER_URL = "https://app.vendor.example/admin/PoolSideOMS/";


    public static final String POOLSIDE_OMS_PREFS = "PoolSideOMSPrefs";

    public static final String PREF_AUTOMATICALLY_EXPAND_ORDERS = "automaticallyExpandOrders";
    public static final String PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS = "bellNoiseForUnactionedOrders";
    public static final String PREF_VIBRATE_ON_NEW_ORDERS = "vibrateOnNewOrders";

    /**
     * Stores the full login response JSON, and an empty string marks a logged-out user.
     */
    public static final String PREF_USER_INFO = "PrefUserInfo";


    // API CONS
    public static final String API_POOLSIDE_LOGIN = SERVER_URL + "poolSideLogin";
    /**
     * Each endpoint is SERVER_URL with the action name appended.
     */
    public static final String API_POOLSIDE_ACCEPT_ORDER = SERVER_URL + "poolSideAcceptOrder";
    public static final String API_POOLSIDE_SEE_GUEST = SERVER_URL + "poolSideSetNextStep";
    public static final String API_POOLSIDE_GET_ORDERS = SERVER_URL + "poolSideGetOrders";

    //  Log
    public static final String TAG = "PoolSideOMS";
}
