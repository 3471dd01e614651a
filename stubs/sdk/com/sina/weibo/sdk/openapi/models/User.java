package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the Sina Weibo SDK demo class com.sina.weibo.sdk.openapi.models.User:
 * the users/show fields the app reads.
 */
public class User {
    /**
     * Only these five users/show fields are kept here, unlike the SDK demo User, which also parses
     * id, counts and more.
     */
    public String idstr;
    public String screen_name;
    public String gender;
    public String profile_image_url;
    public String avatar_large;

    public static User parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            User user = new User();
            user.idstr = obj.optString("idstr", "");
            user.screen_name = obj.optString("screen_name", "");
            user.gender = obj.optString("gender", "");
            user.profile_image_url = obj.optString("profile_image_url", "");
            user.avatar_large = obj.optString("avatar_large", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
