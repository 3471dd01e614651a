package com.tencent.mm.sdk.modelmsg;

/*
 * Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.WXWebpageObject:
 * a web page to share.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
