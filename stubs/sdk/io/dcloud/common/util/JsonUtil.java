package io.dcloud.common.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the io.dcloud runtime's JSON helper: parse a JSON text, read a key as text, and
 * merge one object's keys into another.
 */
public class JsonUtil {
    /** The object of a JSON text, or null when the text is not one. */
    public static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The value of key as text, or null when the object lacks it. */
    public static String getString(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) {
            return null;
        }
        return obj.optString(key);
    }

    /** Puts every key of source into target, replacing the values target had. */
    public static void merge(JSONObject target, JSONObject source) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
