package com.velraria.identity;

import android.content.Context;

import com.velraria.identity.base.util.StringUtils;

public class DeviceIdProvider {
    public DeviceIdProvider() {
        super();
    }

    public static String getDeviceId(Context ctx) {
        DeviceInfo info = DeviceInfoCache.getInstance(ctx);
        String type = info != null && (!StringUtils.isEmpty(info.getStoredId())) ? info.getStoredId() : "ffffffffffffffffffffffff";
        return type;
    }
}
