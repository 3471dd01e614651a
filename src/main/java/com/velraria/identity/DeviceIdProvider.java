/*
 * Gives a device identifier by reading the cached DeviceInfo, with a fixed fallback string when
 * none is stored.
 */
package com.velraria.identity;

import android.content.Context;

import android.text.TextUtils;

public class DeviceIdProvider {
    public DeviceIdProvider() {
        super();
    }

    public static String getDeviceId(Context ctx) {
        DeviceInfo info = DeviceInfoCache.getInstance(ctx);
        // A null DeviceInfo, from a null context or an empty store, and an empty stored id both
        // give the same constant string, so callers never receive null or an empty value.
        String type = info != null && (!TextUtils.isEmpty(info.getStoredId())) ? info.getStoredId() : "ffffffffffffffffffffffff";
        return type;
    }
}
