package com.tencent.tauth;

/*
 * Stand-in for the QQ open SDK class com.tencent.tauth.UiError (the stand-in never reports one).
 */
public class UiError {
}
