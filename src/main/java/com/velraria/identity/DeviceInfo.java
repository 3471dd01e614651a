/*
 * Holds one device's identity values, filled in by DeviceInfoCache when it loads them.
 */
package com.velraria.identity;

/**
 * Setters are package-private, so only classes in this package can fill an instance; outside code
 * can read the getters only.
 */
public class DeviceInfo {
    private String deviceId;
    private String serial;
    private String androidId;
    private String storedId;
    private long timestamp;
    private long checksum;

    /**
     * All strings start empty and both numbers start at zero, so getters return non-null values
     * unless a setter was given null.
     */
    public DeviceInfo() {
        this.deviceId = "";
        this.serial = "";
        this.androidId = "";
        this.storedId = "";
        this.timestamp = 0L;
        this.checksum = 0L;
    }

    long getTimestamp() {
        return this.timestamp;
    }

    void setChecksum(long checksum) {
        this.checksum = checksum;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return this.serial;
    }

    void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidId() {
        return this.androidId;
    }

    void setStoredId(String storedId) {
        this.storedId = storedId;
    }

    public String getStoredId() {
        return this.storedId;
    }
}
