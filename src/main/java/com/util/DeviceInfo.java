/*
 * Static helpers that read device, build and package facts through Android system services and a
 * Context. getDeviceId chains through getMacAddress2, then getSerialNumber, then a UUID stored in
 * shared preferences, so the first non-empty source wins. calculateScaledSize calls scaleDimension
 * twice with the width and height arguments swapped, fitting a video into a target box while
 * keeping its aspect ratio. The other methods are independent lookups.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("设备型号: ").append(Build.MODEL).append(" ; ");
        sb.append("系统版本: ").append(Build.VERSION.RELEASE).append(" ; ");
        sb.append("BRAND: ").append(Build.BRAND).append(" ; ");
        sb.append("MANUFACTURER: ").append(Build.MANUFACTURER).append(" ; ");
        sb.append("DISPLAY: ").append(Build.DISPLAY).append(" ; ");
        sb.append("PRODUCT: ").append(Build.PRODUCT).append(" ; ");
        // Used as the reported version when the package lookup below throws.
        String versionName = "1.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append("游老虎版本: ").append(versionName).append(" ; ");
        sb.append("]");
        return sb.toString();
    }

    /**
     * 判断一个包是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        boolean installed;
        try {
            // Any NameNotFoundException means not installed; no other outcome returns false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * The height call swaps every pair, so one routine serves both axes. Example: video 1920x1080
     * into 1000x1000 gives width 1000 (scale 0.5625, 562.5 fits) and height 1000/1.777 = 562, so
     * the result is 1000x562.
     */
    public static int[] calculateScaledSize(int videoWidth, int videoHeight, int dstWidth, int dstHeight) {
        int finalWidth = scaleDimension(dstWidth, dstHeight, videoWidth, videoHeight);
        int finalHeight = scaleDimension(dstHeight, dstWidth, videoHeight, videoWidth);
        return new int[]{finalWidth, finalHeight};
    }

    /**
     * 计算缩放大小
     */
    private static int scaleDimension(int dstWidth, int dstHeight, int videoWidth, int videoHeight) {
        // Zero means no constraint on that side. Both zero keeps the native size; only dstWidth
        // zero derives it from dstHeight proportionally; only dstHeight zero takes dstWidth
        // unchanged.
        if (dstWidth == 0 && dstHeight == 0)
            return videoWidth;

        if (dstWidth == 0)
            return (int) ((double) dstHeight / videoHeight * videoWidth);
        if (dstHeight == 0)
            return dstWidth;
        // If filling the full width would overflow the height, the height becomes the limit and
        // the width shrinks to match, so the result always fits inside the box.
        double scale = (double) videoHeight / videoWidth;
        // 最大程度的填充满dstWidth x dstHeight 充满宽度
        if (dstWidth * scale > dstHeight)
            return (int) (dstHeight / scale);

        return dstWidth;
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // From Android M onward the telephony ID is skipped, so the chain starts at the MAC
        // address.
        String deviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "" : tm.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) deviceId = getMacAddress2(context);
        if (TextUtils.isEmpty(deviceId)) deviceId = getSerialNumber(context);
        // Only reached when the MAC and serial lookups are both empty. The UUID is generated once
        // and read back on later calls, so the ID stays stable across calls.
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferences share = context.getSharedPreferences("my_device_id", Context.MODE_PRIVATE);
            deviceId = share.getString("device_id", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                // commit writes synchronously, so a call made right after this one already reads
                // the stored value.
                share.edit().putString("device_id", deviceId).commit();
            }
        }
        return deviceId;
    }

    /**
     * 获取 设备的MAC 地址
     */
    public static String getMacAddress2(Context context) {
        String macAddress = null;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    // Only the interface named wlan0 is used; if several match, the last one read
                    // wins.
                    if (!nif.getDisplayName().equals("wlan0")) continue;
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) continue;
                    StringBuilder res1 = new StringBuilder();
                    for (int i = 0; i < macBytes.length; i++) {
                        // Each byte becomes two uppercase hex digits, joined by colons with none
                        // after the last byte.
                        res1.append(String.format("%02X%s", macBytes[i], (i < macBytes.length - 1) ? ":" : ""));
                    }
                    macAddress = res1.toString();
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }

        } else {
            // Before API 23 the address comes from the current Wi-Fi connection info instead.
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            macAddress = wifi.getConnectionInfo().getMacAddress();
        }
        return macAddress;
    }

    /**
     * 获取系列号
     */
    @SuppressLint("NewApi")
    public static String getSerialNumber(Context context) {
        int version = Build.VERSION.SDK_INT;
        // An unknown serial gives an empty string, so getDeviceId moves on to its stored UUID.
        return version >= Build.VERSION_CODES.GINGERBREAD && !Build.UNKNOWN.equals(Build.SERIAL) ? Build.SERIAL : "";
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }
}
