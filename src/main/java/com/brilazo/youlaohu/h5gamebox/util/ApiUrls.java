/*
 * Server endpoint addresses, all built by string concatenation from one host when the class loads.
 * The host comes from the api.host system property, falling back to the release or development
 * host chosen by releaseMode. Static fields initialise in textual order, so each field must stay
 * below the fields it is built from. If baseUrl were moved below a field that uses it, that field
 * would start with "null".
 */
package com.brilazo.youlaohu.h5gamebox.util;

import android.os.Environment;

public class ApiUrls {
    /**
     * Read once, while host initialises; changing it later does not change host.
     */
    static boolean releaseMode = true;
    public static final String host = System.getProperty("api.host", (releaseMode) ? "http://h.gamebox.example" : "http://h.dev.gamebox.example");
    /**
     * Ends in a slash, so the paths below are appended without a leading one.
     */
    public static final String baseUrl = host + "/";
    public static final String updateUrl = baseUrl + "appinfo/update/xiangmaita.json";

    /**
     * Evaluated once at class load: the external storage root path plus a fixed subdirectory,
     * ending in a slash.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory() + "/brilazo/youlaohu/";

    public static final String oneDetailUrl = baseUrl + "app/one/detail/";

    /**
     * The fields in this group are not final, so they can be reassigned at run time; the final
     * fields keep their load-time value.
     */
    public static String oneUrl = baseUrl + "app/one/";
    public static String rechargeRecordUrl = baseUrl + "app/record/recharge/";
    /**
     * Unlike most entries, this one has no trailing slash.
     */
    public static final String goldBalanceUrl = baseUrl + "app/record/goldbalance";
    public static String payResultUrl = baseUrl + "app/pay/result/";
    public static String oneSearchUrl = baseUrl + "app/one/search/";
    public static  String oneCategoryUrl = baseUrl + "app/one/getcategory/";
    public static String oneListUrl = baseUrl + "app/one/list/";
    public static String searchRecommendUrl = baseUrl + "app/one/getsearchrecommend/";

    public static final String apkGameIndexUrl = baseUrl + "app/apkgame/index/";
    public static final String gameRecordUrl = baseUrl + "app/record/game/";
    public static final String collectionUrl = baseUrl + "app/collection/i/";
    public static final String giftRecordUrl = baseUrl + "app/record/gift/";
    public static final String giftIndexUrl = baseUrl + "app/gift/index/";
    /**
     * Same path as giftIndexUrl, so both reach one endpoint.
     */
    public static final String giftListUrl = baseUrl + "app/gift/index/";
    public static final String giftDetailUrl = baseUrl + "app/gift/detail/";
    public static final String helpQuestionUrl = baseUrl + "app/help/question/";
    public static final String noticeDetailUrl = baseUrl + "app/notice/i/";
    public static final String indexUrl = baseUrl + "app/index/index/";

    public static final String categoryIndexUrl = baseUrl + "app/category/i";
    public static final String categoryDetailUrl = baseUrl + "app/category/detail/";
    public static final String rankUrl = baseUrl + "app/rank/i/";
    public static final String searchUrl = baseUrl + "app/search/s/";
    /**
     * Same path as searchUrl.
     */
    public static final String searchResultUrl = baseUrl + "app/search/s/";

    public static final String giftReceiveUrl = baseUrl + "app/gift/receive/";
    public static final String giftPickupUrl = baseUrl + "app/gift/pickup/";
    public static final String signIndexUrl = baseUrl + "app/sign/index/";
    public static final String userSignUrl = baseUrl + "app/sign/usersign/";

    public static final String smallGameIndexUrl = baseUrl + "app/smallgame/index/";
    public static final String smallGameNewUrl = baseUrl + "app/smallgame/new/";

    public static final String gameDetailUrl = baseUrl + "app/game/detail/";


    public static final String collectionAddUrl = baseUrl + "app/collection/add/";
    public static final String collectionDelUrl = baseUrl + "app/collection/del/";
    public static final String collectionBatchDelUrl = baseUrl + "app/collection/batchdel/";

    public static final String redPackageIndexUrl = baseUrl + "app/redpackage/index/";
}
