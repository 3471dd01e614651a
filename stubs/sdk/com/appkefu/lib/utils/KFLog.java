package com.appkefu.lib.utils;

/*
 * Stand-in for the appkefu customer-service SDK class com.appkefu.lib.utils.KFLog: keeps nothing.
 */
public class KFLog {
    public static void d(String message) {
    }
}
