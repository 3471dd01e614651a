/*
 * Stores a single cached ad record in the private preference file "ad_cache" as five string
 * entries. loadAdInfo and the single-field getters read those keys and default to an empty string.
 * saveAdInfo writes all five in one commit, and clearAdInfo empties the file. GetAdService
 * compares a fresh server config against the cached target URL, image URL and type, clears the
 * cache before downloading a new image, and calls saveAdInfo only after the download succeeds.
 */
package com.brilazo.youlaohu.h5gamebox.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilazo.youlaohu.h5gamebox.ad.model.AdInfo;

public class AdPrefs {

    /**
     * Never returns null: missing keys come back as empty strings, so an empty cache yields an
     * AdInfo whose five fields are all "". Unlike saveAdInfo, there is no null check on context.
     */
    public static AdInfo loadAdInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
        AdInfo adInfo = new AdInfo();
        adInfo.setImagePath(sharedPreferences.getString("img_path", ""));
        adInfo.setImageUrl(sharedPreferences.getString("img_url", ""));
        adInfo.setTargetUrl(sharedPreferences.getString("target_url", ""));
        adInfo.setExpireDay(sharedPreferences.getString("expire_day", ""));
        adInfo.setTargetType(sharedPreferences.getString("target_type", ""));
        return adInfo;
    }

    /**
     * A null context or adInfo is ignored without any write. commit() writes synchronously, and
     * its boolean result is discarded.
     */
    public static void saveAdInfo(Context context, AdInfo adInfo) {
        if (context == null || adInfo == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("target_url", adInfo.getTargetUrl())
                .putString("img_path", adInfo.getImagePath())
                .putString("img_url", adInfo.getImageUrl())
                .putString("expire_day", adInfo.getExpireDay())
                .putString("target_type", adInfo.getTargetType())
                .commit();
    }

    public static String getTargetType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
        return sharedPreferences.getString("target_type", "");
    }

    public static String getTargetUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
        return sharedPreferences.getString("target_url", "");
    }

    public static String getImageUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
        return sharedPreferences.getString("img_url", "");
    }

    public static String getImagePath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
        return sharedPreferences.getString("img_path", "");
    }

    public static String getExpireDay(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
        return sharedPreferences.getString("expire_day", "");
    }

    /**
     * Removes every key in "ad_cache", not just the five ad keys. Afterwards each getter returns
     * "" until saveAdInfo runs again.
     */
    public static void clearAdInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }
}
