package io.dcloud.common.core;

/*
 * Stand-in for the io.dcloud runtime's event list: the system events passed to windows and apps.
 */
public class Event {
    public enum EventType {
        onResume, onDeviceNetChanged, onSimStateChanged
    }
}
