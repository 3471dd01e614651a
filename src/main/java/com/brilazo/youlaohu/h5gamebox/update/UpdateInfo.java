/*
 * Holds one update-check response, parsed from JSON: the version string, the download URL and the
 * forced-update flag. It is Serializable so it can travel as an intent extra.
 */
package com.brilazo.youlaohu.h5gamebox.update;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo implements Serializable {

    /**
     * 检测更新版本
     */
    public String version;

    /**
     * 下载URL地址
     */
    public String url;

    /**
     * 是否强制更新
     */
    public boolean forceUpdate;

    /**
     * Returns null for null input. Any missing key throws JSONException, and forceupdate counts as
     * true only when it is exactly "1".
     */
    public static UpdateInfo fromJson(JSONObject js) throws JSONException {
        if (js == null)
            return null;
        UpdateInfo info = new UpdateInfo();
        info.version = js.getString("version");
        info.forceUpdate = "1".equals(js.getString("forceupdate"));
        info.url = js.getString("url");
        return info;
    }
}
