/*
 * Holds the application id in a public, non-final static string.
 */
package com.brilazo.youlaohu.h5gamebox.account;

public class AppConfig {
    public static String appId = "YOUR_APP_ID";
}
