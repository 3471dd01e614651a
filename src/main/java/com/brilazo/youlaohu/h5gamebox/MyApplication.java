/*
 * Sets up app-wide services at startup and exposes them through a static instance. onCreate stores
 * the instance, configures KFAPIs and creates the WeChat and Weibo APIs. It then picks a push
 * channel by device: Xiaomi push when the brand or manufacturer contains "xiaomi", Umeng push
 * otherwise. Last it creates the NavigationHelper. Push payloads from either channel are read as
 * JSON with "target" and "url" and forwarded to MainActivity as extras. checkLogin and
 * addDeviceToken are static and read the stored instance, so they only work after onCreate has
 * run.
 */
package com.brilazo.youlaohu.h5gamebox;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.appkefu.lib.interfaces.KFAPIs;
import com.util.DeviceInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.pay.NavigationHelper;
import com.brilazo.youlaohu.h5gamebox.pay.provider.NavigationCallback;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.SignedRequestParams;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.e;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate and null before then, so getInstance and the static helpers depend on
     * onCreate having run.
     */
    static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Uses the same lower-cased brand/manufacturer test as onCreate, so the token comes from the
     * channel set up there: on Xiaomi devices it is the value returned by MiPushClient.k plus
     * is_xiaomi=1, elsewhere the Umeng registration id. Lower-casing makes "Xiaomi" and "XIAOMI"
     * match alike.
     */
    public static void addDeviceToken(RequestParams params) {
        String k1 = Build.BRAND.toLowerCase();
        String k2 = Build.MANUFACTURER.toLowerCase();
        if (k1.contains("xiaomi") || k2.contains("xiaomi")) {
            params.put("device_token", MiPushClient.k(MyApplication.getInstance()));
            params.put("is_xiaomi", "1");
        } else {
            String regId = PushAgent.getInstance(MyApplication.getInstance()).getRegistrationId();
            params.put("device_token", regId);
        }
    }

    public static void checkLogin() {
        // The expired-check flag is reset to false before the request and set back to true only
        // after a response body parses; a network failure, empty body or malformed JSON leaves it
        // false.
        AccountManager.saveCheckExpired(instance, false);

        String url = ApiUrls.baseUrl + "app/login/islogin/";
        // The signed params are built from the device id, and addDeviceToken then adds the push
        // token to the same object.
        SignedRequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(instance));
        addDeviceToken(params);
        HttpClient.post(instance, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    String json = new String(responseBody);
                    try {
                        JSONObject job = new JSONObject(json);
                        // getBoolean, getInt and getString throw JSONException when status, code
                        // or msg is missing, so a response lacking any one of them skips both the
                        // logout and the flag update.
                        boolean status = job.getBoolean("status");
                        int code = job.getInt("code");
                        String msg = job.getString("msg");
                        // Code 10001 is the only value that clears HttpClient's cookies and logs
                        // the account out; any other code still marks the check as done. Example:
                        // {"status":false,"code":10001,"msg":""} logs out and then sets the flag
                        // to true.
                        if (code == 10001) {
                            HttpClient.clearCookie(instance);
                            AccountManager.logout(instance);
                        }
                        AccountManager.saveCheckExpired(instance, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        e.getMessage();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // 检测登录失败时不提示
            }
        });
    }

    /**
     * Holds the context it is built with and reacts only to messages whose obj is an e instance;
     * other messages are ignored.
     */
    public static class MessageHandler extends Handler {

        private Context context;

        public MessageHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg){
            // 处理接收到的小米透传推送
            if(msg.obj instanceof e){
                e miPushMsg = (e) msg.obj;
                String content = miPushMsg.c();
                if (!TextUtils.isEmpty(content)) {
                    try {
                        // The content must be JSON with "target" and "url"; if either key is
                        // missing, getString throws and no activity starts.
                        JSONObject obj = new JSONObject(content);
                        Intent intent = new Intent(context, MainActivity.class);
                        // initXiaomiPush builds this handler with the application context, and
                        // starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP removes activities above an existing
                        // MainActivity instead of stacking another.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("target", obj.getString("target"));
                        intent.putExtra("url", obj.getString("url"));
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only initXiaomiPush assigns this, so on devices that take the Umeng branch in onCreate,
     * getMessageHandler returns null.
     */
    private static MessageHandler messageHandler = null;

    public static MessageHandler getMessageHandler() {
        return messageHandler;
    }

    private IWXAPI wxApi;
    private IWeiboShareAPI weiboApi;
    private void initWxApi() {
        // The same app id is used both to create the API object and to register it.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    private void initWeiboApi() {
        weiboApi = WeiboShareSDK.createWeiboAPI(getApplicationContext(), "YOUR_WEIBO_APP_KEY");
    }

    private void initXiaomiPush() {
        // 以下用来做小米推送相关的初始化
        // 这里填写小米在开发者网站申请到的代码
        if (isMainProcess()) {
            // An accept window from 0:00 to 23:59 takes pushes all day; this and the
            // MiPushClient.a call run only in the main process, while b_2.a below runs in every
            // process that creates the application.
            MiPushClient.setAcceptTime(this, 0, 0, 23, 59, null);
            MiPushClient.a(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        }
        com.xiaomi.mipush.sdk.b_2.a(this);

        // The null check keeps a single handler across calls; it holds the application context
        // rather than an Activity.
        if (messageHandler == null) {
            messageHandler = new MessageHandler(getApplicationContext());
        }
    }

    // 当前是否运行在主进程中
    private boolean isMainProcess() {
        // Returns true only when some running process has this pid and a name equal to the package
        // name; a secondary process named, say, package plus ":remote" gets false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    //////// 导航帮助器，这里封装为一个对外提供的接口 ////////
    private NavigationHelper navigator;

    /**
     * Both navigate overloads forward to navigator, which is only created at the end of onCreate.
     */
    public void navigate(Activity activity, String url, int requestCode, NavigationCallback callback) {
        navigator.navigate(activity, url, requestCode, callback);
    }

    public void navigate(Activity activity, String url, NavigationCallback callback) {
        navigator.navigate(activity, url, callback);
    }

    void initUmengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);

        mPushAgent.setMessageHandler(new UmengMessageHandler() {
                /**
                 * 自定义消息的回调方法
                 */
                @Override
                public void dealWithCustomMessage(final Context context, final UMessage msg) {
                    // Custom messages are only counted as clicks through UTrack, posted to a
                    // Handler bound to the thread that delivers the callback; no UI is shown for
                    // them.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            //自定义消息的点击统计
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        }
                    });
                }

                /**
                 * 自定义通知栏样式的回调方法
                 */
                @Override
                public Notification getNotification(Context context, UMessage msg) {
                    // The same drawable serves as the small icon and, decoded to a Bitmap, as the
                    // large icon; title, text and ticker come from the message, and the
                    // notification is dismissed when tapped.
                    Notification.Builder builder = new Notification.Builder(context);
                    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.appkefu_notification_icon);
                    int smallIconId = R.drawable.appkefu_notification_icon;
                    builder.setSmallIcon(smallIconId)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(msg.title)
                            .setContentText(msg.text)
                            .setTicker(msg.ticker)
                            .setAutoCancel(true);

                    return builder.getNotification();
                }
            });
            mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {

                @Override
                public void dealWithCustomAction(Context context, UMessage msg) {
                    // msg.custom is read as JSON with the same "target" and "url" keys as
                    // MessageHandler and opens MainActivity with the same flags; a non-JSON
                    // payload or a missing key throws JSONException and nothing opens.
                    try{
                        JSONObject obj = new JSONObject(msg.custom);
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("target",obj.getString("target"));
                        intent.putExtra("url", obj.getString("url"));
                        context.startActivity(intent);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });

            //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {
                // Both registration callbacks are empty, so success or failure of registration has
                // no effect here.
                @Override
                public void onSuccess(String deviceToken) {
                    //注册推送服务成功
                }
                @Override
                public void onFailure(String s, String s1) {
                    //注册推送服务失败
            }
        });
    }

    public IWeiboShareAPI getWeiboApi() {
        return weiboApi;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public NavigationHelper getNavigator() {
        return navigator;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is assigned first so that everything below, and any callback it triggers,
        // sees a non-null getInstance.
        instance = this;

        KFAPIs.DEBUG = false;
        KFAPIs.enableIPServerMode(false, this);

        initWxApi();
        initWeiboApi();
        // This must match the test in addDeviceToken, so that the device token sent to the server
        // comes from the push channel set up here.
        String k1 = Build.BRAND.toLowerCase();
        String k2 = Build.MANUFACTURER.toLowerCase();
        if (k1.contains("xiaomi") || k2.contains("xiaomi")) {
            initXiaomiPush();
        } else {
            // On other devices MiPushClient.a is called with a null string before Umeng push is
            // initialised.
            MiPushClient.a(this, (String) null);
            initUmengPush();
        }
        // Created last; a navigate call made before this line would hit a null navigator.
        navigator = new NavigationHelper(this);
    }

}
