/*
 * Loads the device identity once from DeviceFileStore and keeps it in a static field for later
 * calls. loadDeviceInfo builds a DeviceInfo from the stored text plus the current time and device
 * values read through com.util.DeviceInfo. computeChecksum adds an Adler32 value over those
 * fields.
 */
package com.velraria.identity;

import android.content.Context;

import android.text.TextUtils;

import java.util.zip.Adler32;

public class DeviceInfoCache {
    private static DeviceInfo cachedInfo;
    static String defaultValue;
    static final Object LOCK = new Object();

    static {
        defaultValue = "";
        DeviceInfoCache.cachedInfo = null;
    }

    /**
     * Concatenates the stored id, Android id, timestamp digits, serial and device id, then takes
     * the Adler32 of their bytes in the platform's default charset. Because the timestamp is the
     * load time, two loads of the same data give different checksums. A null argument gives 0.
     */
    static long computeChecksum(DeviceInfo device_info) {
        long result = 0;
        if(device_info != null) {
            String combined = String.format("%s%s%d%s%s", device_info.getStoredId(), device_info.getAndroidId(), Long.valueOf(device_info.getTimestamp()), device_info.getSerial(), device_info.getDeviceId());
            if(!TextUtils.isEmpty(combined)) {
                Adler32 checksum = new Adler32();
                checksum.reset();
                checksum.update(combined.getBytes());
                result = checksum.getValue();
            }
            return result;
        }
        return result;
    }

    /**
     * Synchronized on the class, so concurrent first calls load only once. A null load result is
     * stored, but the null check means the next call tries to load again; a null context returns
     * null without touching the cache.
     */
    public static synchronized DeviceInfo getInstance(Context ctx) {
        DeviceInfo instance;
        if(DeviceInfoCache.cachedInfo != null) {
            instance = DeviceInfoCache.cachedInfo;
        }
        else if(ctx != null) {
            instance = DeviceInfoCache.loadDeviceInfo(ctx);
            DeviceInfoCache.cachedInfo = instance;
        }
        else {
            instance = null;
        }
        return instance;
    }

    private static DeviceInfo loadDeviceInfo(Context ctx) {
        if(ctx != null) {
            new DeviceInfo();
            synchronized(DeviceInfoCache.LOCK) {
                // The file read runs under LOCK, so it is serialized with any other code that
                // holds that lock.
                String raw_data = DeviceFileStore.getInstance(ctx).read();
                if(!TextUtils.isEmpty(raw_data)) {
                    // Only one trailing newline is removed; other whitespace is kept as part of
                    // the stored id.
                    if(raw_data.endsWith("\n")) {
                        raw_data = raw_data.substring(0, raw_data.length() - 1);
                    }
                    DeviceInfo device_info = new DeviceInfo();
                    long now = System.currentTimeMillis();
                    String device_id = com.util.DeviceInfo.getDeviceId(ctx);
                    String serial = com.util.DeviceInfo.getSerialNumber(ctx);
                    device_info.setAndroidId(device_id);
                    device_info.setDeviceId(device_id);
                    device_info.setTimestamp(now);
                    device_info.setSerial(serial);
                    device_info.setStoredId(raw_data);
                    device_info.setChecksum(DeviceInfoCache.computeChecksum(device_info));
                    return device_info;
                }
            }
        }

        return null;
    }
}
