/*
 * Integer codes for device-related messages: additions, removals, search responses, notifications,
 * a heartbeat and clearing all devices. The values are distinct, from 0 through 6.
 */
package com.galtarix.lapsule.constants;

public class MessageConstants {
    // device messages
    public static final int DEVICE_ADDED = 0;
    public static final int DEVICE_REMOVE = 1;
    public static final int DEVICE_SEARCH_RESPONSE = 2;
    public static final int DEVICE_NOTIFY_RECEIVED = 3;
    public static final int DEVICE_EVENT_NOTIFY = 4;

    public static final int HEART_PULSATE = 5;
    public static final int REMOVE_ALL_DEVICES = 6;
}
